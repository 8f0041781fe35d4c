/*
 * Binds a list of Audio items to RecyclerView rows, showing each name and formatted length. A tap
 * reports the item, its current adapter position and the backing list. The adapter holds the
 * caller's list itself, not a copy, so changes to that list must be followed by the adapter's
 * notify calls.
 */
package com.synerex.livecam.apk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synerex.livecam.apk.convert.Convert;
import com.synerex.livecam.apk.object.Audio;
import com.synerex.livecam.gp.R;

import java.util.List;

/**
 * Rows of the album's recordings: name and length; a tap hands the row and the whole list on.
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Audio item, int position, List<Audio> songsList);
    }

    private final Context context;
    /**
     * The caller's own list; the adapter reads it live and also hands it to the listener.
     */
    private final List<Audio> songsList;
    private final OnItemClickListener listener;

    public AudioAdapter(Context context, List<Audio> songsList, OnItemClickListener listener) {
        this.context = context;
        this.songsList = songsList;
        this.listener = listener;
    }

    public class AudioViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title, tv_time;

        public AudioViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
        }
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioViewHolder(LayoutInflater.from(context).inflate(R.layout.item_audio, parent, false));
    }

    @Override
    public void onBindViewHolder(final AudioViewHolder holder, int position) {
        final Audio audio = songsList.get(position);
        holder.tv_title.setText(audio.getName());
        // The stored duration is divided by 1000 before Convert.convertDuration formats it; for
        // example, 125000 becomes 125.
        holder.tv_time.setText(Convert.convertDuration(audio.getDuration() / 1000));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it stays correct after rows above move; it
                // is RecyclerView.NO_POSITION (-1) if the row no longer has data bound.
                listener.onItemClick(audio, holder.getAdapterPosition(), songsList);
            }
        });
    }

    @Override
    public int getItemCount() {
        return songsList.size();
    }
}

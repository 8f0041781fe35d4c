/*
 * Shows Phone records as RecyclerView rows with name, last-online date, and an icon and name
 * colour chosen by the online flag. Tapping an online phone stores its device id and password in
 * PlayViewerActivity's static fields and starts that activity; tapping an offline one shows a
 * warning. A long press asks for confirmation, then deletes the phone from the database, the
 * backing list and the view together.
 */
package com.synerex.livecam.apk.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.synerex.livecam.apk.activity.PlayViewerActivity;
import com.synerex.livecam.apk.database.DataBase;
import com.synerex.livecam.apk.object.Phone;
import com.synerex.livecam.gp.R;

import java.util.List;

public class PhoneAdapter extends RecyclerView.Adapter<PhoneAdapter.MyViewHolder> {

    private static final String TAG = PhoneAdapter.class.getCanonicalName();

    private Context context;
    private List<Phone> phoneList;
    /**
     * Created only by the two-argument constructor; used by the delete confirmation.
     */
    private DataBase db;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name_phone,tv_date_phone;
        public ImageView iv_image_phone;

        public LinearLayout ll_btn_phone;

        public MyViewHolder(View view) {
            super(view);
            tv_name_phone = (TextView) view.findViewById(R.id.tv_name_phone);
            tv_date_phone = (TextView) view.findViewById(R.id.tv_date_phone);

            iv_image_phone = (ImageView) view.findViewById(R.id.iv_image_phone);

            ll_btn_phone = (LinearLayout) view.findViewById(R.id.ll_btn_phone);
        }
    }


    public PhoneAdapter(Context context, List<Phone> phoneList) {
        this.context = context;
        this.phoneList = phoneList;
        db = new DataBase(this.context);

    }
    /**
     * Leaves context and db unset, while onBindViewHolder reads context and the delete path reads
     * db.
     */
    public PhoneAdapter(List<Phone> phoneList) {
        this.phoneList = phoneList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_phone, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Holders are reused, so each bind installs fresh listeners capturing this row's phone.
        final Phone phone = phoneList.get(position);


        // Offline rows get the plain icon and background colour; online rows get the online icon
        // and header_right colour.
        if(!phone.online){
            holder.iv_image_phone.setImageResource(R.drawable.ic_phone);
            holder.tv_name_phone.setTextColor(context.getResources().getColor(R.color.background));
        }else{
            holder.iv_image_phone.setImageResource(R.drawable.ic_phone_online);
            holder.tv_name_phone.setTextColor(context.getResources().getColor(R.color.header_right));

        }

        holder.tv_name_phone.setText(phone.getName_phone());
        holder.tv_date_phone.setText("Last online:"+phone.getDate());

        holder.ll_btn_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(phone.online){

                    // The target activity reads these static fields because the intent carries no
                    // extras.
                    PlayViewerActivity.IDCAMERA = phone.getIdDeivce();
                    PlayViewerActivity.PINCODE = phone.getPassword();

                    Intent i = new Intent(context, PlayViewerActivity.class);
                    context.startActivity(i);

                }else{
                    SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                    dialog.setTitleText("Camera not online!");
                    dialog.showConfirmButton(true);
                    dialog.show();
                }

            }
        });



        holder.ll_btn_phone.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Deletion happens only after the user confirms in this dialog.
                final SweetAlertDialog dialogDelete = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                dialogDelete.setHeadingText("Delete device");
                dialogDelete.setTitleText("Are your sure delete this device ?");
                dialogDelete.showConfirmButton(true);
                dialogDelete.showCancelButton(true);
                dialogDelete.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // the bound position goes stale once earlier rows are removed
                        int currentPosition = holder.getAdapterPosition();
                        // NO_POSITION means the holder no longer stands for a row, so nothing is
                        // deleted. Database, list and notification go in that order so the list
                        // size matches what the adapter announces.
                        if (currentPosition != RecyclerView.NO_POSITION) {
                            db.deletePhones(phoneList.get(currentPosition));
                            phoneList.remove(currentPosition);
                            notifyItemRemoved(currentPosition);
                        }
                        dialogDelete.dismiss();

                    }
                });
                dialogDelete.show();

                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });



    }

    @Override
    public int getItemCount() {
        // The count is the list size, so every list change must be paired with a notify call, as
        // in the delete path.
        return phoneList.size();
    }


}

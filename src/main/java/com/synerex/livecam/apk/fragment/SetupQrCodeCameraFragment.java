/*
 * A setup step whose back button pops the back stack and whose next button puts a new
 * ShowQRCodeFragment in the rl_fragment_move container.
 */
package com.synerex.livecam.apk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synerex.livecam.gp.R;

public class SetupQrCodeCameraFragment extends Fragment implements View.OnClickListener {

    private ImageView btn_next_id_camera;
    private ImageView btn_back_white;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setup_qrcode_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        btn_back_white = (ImageView) view.findViewById(R.id.btn_back_white);
        btn_next_id_camera = (ImageView) view.findViewById(R.id.btn_next_id_camera);
        btn_next_id_camera.setOnClickListener(this);
        btn_back_white.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_white:
                getFragmentManager().popBackStack();
                break;
            case R.id.btn_next_id_camera:
                Fragment mFragment = new ShowQRCodeFragment();
                // Replacing the fragment takes this one's view out of the container, and
                // addToBackStack lets the back button on the QR screen return here.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.rl_fragment_move, mFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                break;
        }
    }
}

/*
 * Fragment screen with two ways to add a device: entering an id in AddNewEnterIDActivity or
 * scanning a QR code in SimpleScannerActivity. Both activities are started for a result with the
 * same request code. When either one returns, whatever its result code, the fragment removes
 * itself and pops the back stack. The back button instead swaps HomeFragment into the
 * rl_fragment_move container and pushes that transaction onto the back stack.
 */
package com.synerex.livecam.apk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.synerex.livecam.apk.activity.AddNewEnterIDActivity;
import com.synerex.livecam.apk.activity.SimpleScannerActivity;
import com.synerex.livecam.gp.R;

public class AddNewDeviceFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout btn_id_deivce;
    private RelativeLayout btn_qr_code;
    private ImageView btn_back_white;
    /**
     * Both launched activities share this request code, so onActivityResult cannot tell which one
     * returned.
     */
    public static int ADD_SUCCESS_DEVICE = 6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.addnewdevice_fragment, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        xml(view);
    }
    public void xml(View v){
        btn_id_deivce = (RelativeLayout) v.findViewById(R.id.btn_id_deivce);
        btn_qr_code = (RelativeLayout) v.findViewById(R.id.btn_qr_code);
        btn_back_white = (ImageView) v.findViewById(R.id.btn_back_white);
        btn_back_white.setOnClickListener(this);
        btn_qr_code.setOnClickListener(this);
        btn_id_deivce.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_white:
                Fragment fragment = new HomeFragment();
                // Using replace rather than add takes this fragment out of the container, and
                // addToBackStack lets Back restore it.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.rl_fragment_move, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.btn_id_deivce:
                Intent myIntent = new Intent(getContext(), AddNewEnterIDActivity.class);
                startActivityForResult(myIntent,ADD_SUCCESS_DEVICE);
                break;
            case R.id.btn_qr_code:
                Intent myIntent2 = new Intent(getContext(), SimpleScannerActivity.class);
                startActivityForResult(myIntent2,ADD_SUCCESS_DEVICE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so cancelling the entry screen or the scan screen also closes
        // this fragment.
        if(requestCode == ADD_SUCCESS_DEVICE){
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(this);
            transaction.commit();
            // Like the commit before it, popBackStack is queued rather than run immediately.
            fragmentManager.popBackStack();
        }
    }

}

/*
 * Shows a screen with two image buttons that shrink while pressed and open either a viewer screen
 * or the camera screen when clicked. Both buttons feed one queue of scale animations, played one
 * at a time under a shared busy flag, so a press and its release always run in order. The camera
 * button opens a setup fragment unless a camera ID of 8 characters and a PIN of 4 characters are
 * already held by PlayCamActivity. While the camera screen returns any result other than 2, it is
 * launched again.
 */
package com.synerex.livecam.apk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.synerex.livecam.apk.activity.HomeActivity;
import com.synerex.livecam.apk.activity.PlayCamActivity;
import com.synerex.livecam.apk.activity.ViewerActivity;
import com.synerex.livecam.gp.R;

import java.util.ArrayList;
import java.util.List;

public class ViewerFragment extends Fragment implements View.OnClickListener{

    private ImageView btn_viewer;
    private ImageView btn_camera;
    /**
     * Pending scale animations in FIFO order, shared by both buttons; mIsAnimating marks whether
     * one is running.
     */
    private List<Animation> mAnimationBuffer = new ArrayList<Animation>();
    private boolean mIsAnimating;

    public ViewerFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstancesState){
        return inflater.inflate(R.layout.viewer_fragment,container, false);
    }

    @Override
    public void onViewCreated(final View v, Bundle savedInstanceState){
        // Setup any handles to view objects here


        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        // An empty title keeps the toolbar from showing any text.
        toolbar.setTitle("");

        btn_viewer = (ImageView) v.findViewById(R.id.btn_viewer);

        btn_camera = (ImageView) v.findViewById(R.id.btn_camera);

        btn_camera.setOnClickListener(this);

        btn_viewer.setOnClickListener(this);

        // Returning false leaves the event unconsumed, so onClick still fires after the press
        // effect.
        btn_viewer.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // A quick tap queues 1.0→0.9 (200 ms) and starts it; the release queues
                    // 0.9→1.0 (50 ms), which waits until the first ends.
                    generateAnimation(1.0f, 0.9f, btn_viewer, 200);
                    triggerNextAnimation(btn_viewer);

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    generateAnimation(0.9f, 1.0f, btn_viewer, 50);
                    triggerNextAnimation(btn_viewer);
                }
                return false;
            }
        });

        btn_camera.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    generateAnimation(1.0f, 0.9f, btn_camera, 200);
                    triggerNextAnimation(btn_camera);

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    generateAnimation(0.9f, 1.0f, btn_camera, 50);
                    triggerNextAnimation(btn_camera);
                }
                return false;
            }
        });
    }

    /**
     * Builds a scale around the view's centre and only appends it to the queue; setFillAfter holds
     * the end scale, so the button stays at 0.9 while held. When it ends, its listener clears the
     * busy flag and starts the next queued animation on the view captured here.
     */
    private void generateAnimation(final float fromScale, final float toScale, final View v, int duration){
        final ScaleAnimation scaleAnimation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(duration);
        Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {}

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {
                mIsAnimating = false;
                triggerNextAnimation(v);
            }
        };
        scaleAnimation.setAnimationListener(mAnimationListener);
        mAnimationBuffer.add(scaleAnimation);
    }

    private void triggerNextAnimation(View v){
        // Starts the head of the queue only when nothing is running; otherwise it stays queued
        // until the running animation's end listener calls this again.
        if (mAnimationBuffer.size() > 0 && !mIsAnimating) {
            mIsAnimating = true;
            Animation currAnimation = mAnimationBuffer.get(0);
            mAnimationBuffer.remove(0);
            v.startAnimation(currAnimation);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_viewer:
                Intent i = new Intent(getActivity(), HomeActivity.class);
                startActivity(i);
                break;
            case R.id.btn_camera:
                // A camera ID of any length other than 8, or a PIN of any length other than 4,
                // swaps in the setup fragment through the host ViewerActivity.
                if (PlayCamActivity.IDCAMERA.length() != 8 || PlayCamActivity.PINCODE.length() != 4) {
                    SetupCameraFragment fragment = new SetupCameraFragment();
                    ((ViewerActivity) this.getActivity()).reFragment(fragment);
                } else {
                    if (PlayCamActivity.IDCAMERA != null && PlayCamActivity.PINCODE != null) {
                        Intent myIntent = new Intent(getContext(), PlayCamActivity.class);
                        // Request code 1; the outcome is handled in onActivityResult.
                        startActivityForResult(myIntent, 1);
                    }
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code except 2 relaunches PlayCamActivity, so the camera screen keeps
        // reopening until it finishes with 2.
        if (resultCode != 2) {
            Intent myIntent = new Intent(getContext(), PlayCamActivity.class);
            startActivityForResult(myIntent, 1);
        }
    }


}

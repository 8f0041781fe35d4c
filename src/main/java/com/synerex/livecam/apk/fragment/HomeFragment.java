/*
 * Hosts the app's main screen: a title bar, an add-device button, a back button and a four-tab bar
 * whose selection swaps a child fragment into the rl_fragment container. onViewCreated binds every
 * view, wires the click and press handlers, opens on the Cameras tab with a new CameraFragment,
 * and then runs Conduct to show a one-time hint on the add button. Tab taps go through onClick,
 * which sets each tab's icon pair and label color so that one tab looks selected, then replaces
 * the container content. Press feedback on the buttons and tabs is a shrink-then-grow scale that
 * goes through one shared queue, so the animations in this fragment run one after another instead
 * of overlapping.
 */
package com.synerex.livecam.apk.fragment;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.synerex.livecam.apk.activity.HomeActivity;
import com.synerex.livecam.apk.util.ApplicationConstants;
import com.synerex.livecam.gp.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class HomeFragment extends Fragment implements OnClickListener {
    private static final String TAG = HomeFragment.class.getCanonicalName();
    /**
     * Each tab has a pair of icons, a highlighted one and a plain one; onClick shows one of each
     * pair and hides the other.
     */
    private ImageView iv_tab_camera_selected, iv_tab_camera;
    private ImageView iv_tab_more_focused, iv_tab_more;
    private ImageView iv_tab_album_focused, iv_tab_album;
    private ImageView iv_tab_settings_focused, iv_tab_settings;
    private RelativeLayout rl_camera, rl_more, rl_album, rl_setting, rl_fragment;
    private ImageView btn_back;
    private TextView tv_title, tv_camera, tv_more, tv_album, tv_settings;
    /**
     * When true, the next onResume switches the content to a new AlbumFragment and resets this
     * flag to false.
     */
    private boolean isAlbum = false;

    private RippleView btn_add_device;

    public HomeFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the transaction, so the album switch happens once each time
        // the flag is set, not on every later resume.
        if (isAlbum) {
            isAlbum = false;
            Fragment fragment = new AlbumFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.rl_fragment, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    /**
     * Left empty, so this fragment adds nothing to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Locks the host activity to portrait; nothing here resets it, so the setting stays on the
        // activity after this fragment goes.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        btn_add_device = (RippleView) view.findViewById(R.id.btn_add_device);
        rl_camera = (RelativeLayout) view.findViewById(R.id.rl_camera);
        rl_more = (RelativeLayout) view.findViewById(R.id.rl_more);
        rl_album = (RelativeLayout) view.findViewById(R.id.rl_album);
        rl_setting = (RelativeLayout) view.findViewById(R.id.rl_setting);

        iv_tab_camera_selected = (ImageView) view.findViewById(R.id.iv_tab_camera_selected);
        iv_tab_camera = (ImageView) view.findViewById(R.id.iv_tab_camera);

        iv_tab_more_focused = (ImageView) view.findViewById(R.id.iv_tab_more_focused);
        iv_tab_more = (ImageView) view.findViewById(R.id.iv_tab_more);

        iv_tab_album_focused = (ImageView) view.findViewById(R.id.iv_tab_album_focused);
        iv_tab_album = (ImageView) view.findViewById(R.id.iv_tab_album);

        iv_tab_settings_focused = (ImageView) view.findViewById(R.id.iv_tab_settings_focused);
        iv_tab_settings = (ImageView) view.findViewById(R.id.iv_tab_settings);

        rl_fragment = (RelativeLayout) view.findViewById(R.id.rl_fragment);
        btn_back = (ImageView) view.findViewById(R.id.btn_back);

        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_camera = (TextView) view.findViewById(R.id.tv_camera);
        tv_more = (TextView) view.findViewById(R.id.tv_more);
        tv_album = (TextView) view.findViewById(R.id.tv_album);
        tv_settings = (TextView) view.findViewById(R.id.tv_settings);


        // These listeners route tab taps to onClick. The ones set on btn_back and btn_add_device
        // are replaced further down, because a View keeps only its latest OnClickListener, so taps
        // on those two never reach onClick.
        rl_setting.setOnClickListener(this);
        rl_album.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        rl_camera.setOnClickListener(this);
        rl_more.setOnClickListener(this);
        btn_add_device.setOnClickListener(this);

        // ACTION_DOWN queues a shrink to 85% over 200 ms, and UP or CANCEL queues a grow back over
        // 100 ms. Returning false leaves the event unconsumed, so the view still handles the touch
        // and its click listener still fires.
        btn_add_device.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    generateAnimation(1.0f, 0.85f, btn_add_device, 200);
                    triggerNextAnimation(btn_add_device);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    generateAnimation(0.85f, 1.0f, btn_add_device, 100);
                    triggerNextAnimation(btn_add_device);
                }
                return false;
            }
        });
        btn_back.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    generateAnimation(1.0f, 0.85f, btn_back, 200);
                    triggerNextAnimation(btn_back);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    generateAnimation(0.85f, 1.0f, btn_back, 100);
                    triggerNextAnimation(btn_back);
                }
                return false;
            }
        });
        // The tabs use a lighter press (90% scale) and a faster 50 ms release than the two
        // buttons.
        rl_setting.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    generateAnimation(1.0f, 0.9f, rl_setting, 200);
                    triggerNextAnimation(rl_setting);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    generateAnimation(0.9f, 1.0f, rl_setting, 50);
                    triggerNextAnimation(rl_setting);
                }
                return false;
            }
        });
        rl_more.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    generateAnimation(1.0f, 0.9f, rl_more, 200);
                    triggerNextAnimation(rl_more);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    generateAnimation(0.9f, 1.0f, rl_more, 50);
                    triggerNextAnimation(rl_more);
                }
                return false;
            }
        });
        rl_album.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    generateAnimation(1.0f, 0.9f, rl_album, 200);
                    triggerNextAnimation(rl_album);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    generateAnimation(0.9f, 1.0f, rl_album, 50);
                    triggerNextAnimation(rl_album);
                }
                return false;
            }
        });
        rl_camera.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    generateAnimation(1.0f, 0.9f, rl_camera, 200);
                    triggerNextAnimation(rl_camera);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    generateAnimation(0.9f, 1.0f, rl_camera, 50);
                    triggerNextAnimation(rl_camera);
                }
                return false;
            }
        });

        // The screen starts on the Cameras tab: among the highlight icons only the camera one is
        // shown, and the content area gets a new CameraFragment.
        tv_title.setText(R.string.Cameras);
        iv_tab_camera_selected.setVisibility(View.VISIBLE);
        iv_tab_more_focused.setVisibility(View.GONE);
        iv_tab_album_focused.setVisibility(View.GONE);
        iv_tab_settings_focused.setVisibility(View.GONE);

        final Fragment fragment = new CameraFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.rl_fragment, fragment);
        fragmentTransaction.commit();

        // Opening the add-device screen is left to HomeActivity.reFragment; the cast throws
        // ClassCastException if the host is any other activity.
        btn_add_device.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Fragment fragment = new AddNewDeviceFragment();
                ((HomeActivity) getActivity()).reFragment(fragment);
            }
        });

        btn_back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Back closes the whole host activity rather than popping a fragment.
                getActivity().finish();
            }
        });
        // This runs after every view is bound, because Conduct targets btn_add_device.
        Conduct();
    }

    /**
     * Key shared by the single-use hint and the sequence; the showcase library records shown hints
     * under this id, so the hint appears only once for it.
     */
    private String SHOWCASE_ID = "HomActivity";

    public void Conduct() {
        // Builds the hint over btn_add_device: white text on the background_camera mask, dismissed
        // by any touch, and marked single use under SHOWCASE_ID so later calls do not show it
        // again.
        new MaterialShowcaseView.Builder(getActivity())
                .setTarget(btn_add_device)
                .setShapePadding(3)
                .setContentTextColor(getResources().getColor(R.color.white))
                .setMaskColour(getResources().getColor(R.color.background_camera))
                .setDismissOnTouch(true)
                .setContentText("Click to add a camera")
                .singleUse(SHOWCASE_ID)
                .show();

        // A 100 ms delay config is attached to a sequence under the same id; no items are added to
        // the sequence here before start is called.
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(100);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), SHOWCASE_ID);
        sequence.setConfig(config);
        sequence.start();
    }

    /**
     * Handles tab taps. The switch only restyles the bar and picks which fragment to load. The
     * replace after it always runs, so an id outside the switch still swaps in the CameraFragment
     * created up front.
     */
    public void onClick(View v) {
        Fragment fragment = new CameraFragment();
        switch (v.getId()) {
            case R.id.rl_camera:
                tv_title.setText(R.string.Cameras);
                btn_add_device.setVisibility(View.VISIBLE);

                // The chosen tab gets its highlight icon shown and its plain twin hidden, every
                // other tab gets the reverse, and only the chosen tab's label is colored
                // header_right.
                iv_tab_camera_selected.setVisibility(View.VISIBLE);
                iv_tab_camera.setVisibility(View.GONE);

                iv_tab_more_focused.setVisibility(View.GONE);
                iv_tab_more.setVisibility(View.VISIBLE);

                iv_tab_album_focused.setVisibility(View.GONE);
                iv_tab_album.setVisibility(View.VISIBLE);

                iv_tab_settings_focused.setVisibility(View.GONE);
                iv_tab_settings.setVisibility(View.VISIBLE);

                tv_camera.setTextColor(getActivity().getResources().getColor(R.color.header_right));
                tv_album.setTextColor(getActivity().getResources().getColor(R.color.custiontab));
                tv_more.setTextColor(getActivity().getResources().getColor(R.color.custiontab));
                tv_settings.setTextColor(getActivity().getResources().getColor(R.color.custiontab));
                fragment = new CameraFragment();
                break;
            case R.id.rl_album:
                // The add-device button shows only on the Cameras tab; every other tab hides it.
                btn_add_device.setVisibility(View.GONE);

                tv_title.setText(R.string.Album);

                iv_tab_camera_selected.setVisibility(View.GONE);
                iv_tab_camera.setVisibility(View.VISIBLE);

                iv_tab_more_focused.setVisibility(View.GONE);
                iv_tab_more.setVisibility(View.VISIBLE);

                iv_tab_album_focused.setVisibility(View.VISIBLE);
                iv_tab_album.setVisibility(View.GONE);

                iv_tab_settings_focused.setVisibility(View.GONE);
                iv_tab_settings.setVisibility(View.VISIBLE);

                tv_camera.setTextColor(getActivity().getResources().getColor(R.color.custiontab));
                tv_album.setTextColor(getActivity().getResources().getColor(R.color.header_right));
                tv_more.setTextColor(getActivity().getResources().getColor(R.color.custiontab));
                tv_settings.setTextColor(getActivity().getResources().getColor(R.color.custiontab));
                fragment = new AlbumFragment();
                break;
            case R.id.rl_setting:
                tv_title.setText(R.string.Settings);
                btn_add_device.setVisibility(View.GONE);


                iv_tab_camera_selected.setVisibility(View.GONE);
                iv_tab_camera.setVisibility(View.VISIBLE);

                iv_tab_more_focused.setVisibility(View.GONE);
                iv_tab_more.setVisibility(View.VISIBLE);

                iv_tab_album_focused.setVisibility(View.GONE);
                iv_tab_album.setVisibility(View.VISIBLE);

                iv_tab_settings_focused.setVisibility(View.VISIBLE);
                iv_tab_settings.setVisibility(View.GONE);

                tv_camera.setTextColor(getActivity().getResources().getColor(R.color.custiontab));
                tv_album.setTextColor(getActivity().getResources().getColor(R.color.custiontab));
                tv_more.setTextColor(getActivity().getResources().getColor(R.color.custiontab));
                tv_settings.setTextColor(getActivity().getResources().getColor(R.color.header_right));
                // Settings and More both load a MoreFragment; they differ only in the title and in
                // which tab is highlighted.
                fragment = new MoreFragment();
                break;
            case R.id.rl_more:
                btn_add_device.setVisibility(View.GONE);

                tv_title.setText(R.string.More);

                iv_tab_camera_selected.setVisibility(View.GONE);
                iv_tab_camera.setVisibility(View.VISIBLE);

                iv_tab_more_focused.setVisibility(View.VISIBLE);
                iv_tab_more.setVisibility(View.GONE);

                iv_tab_album_focused.setVisibility(View.GONE);
                iv_tab_album.setVisibility(View.VISIBLE);

                iv_tab_settings_focused.setVisibility(View.GONE);
                iv_tab_settings.setVisibility(View.VISIBLE);

                tv_camera.setTextColor(getActivity().getResources().getColor(R.color.custiontab));
                tv_album.setTextColor(getActivity().getResources().getColor(R.color.custiontab));
                tv_more.setTextColor(getActivity().getResources().getColor(R.color.header_right));
                tv_settings.setTextColor(getActivity().getResources().getColor(R.color.custiontab));
                fragment = new MoreFragment();
                break;

            default:
                break;
        }
        // replace drops whatever child is in rl_fragment and adds the new one. No back stack entry
        // is added, so Back does not step between tabs.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.rl_fragment, fragment);
        fragmentTransaction.commit();
    }

    /**
     * The background step returns at once. The task's effect is onPostExecute, which runs on the
     * UI thread and calls updateGiaodien to put the bar into the Album state.
     */
    public class updated extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            updateGiaodien();
        }

        @Override
        protected Void doInBackground(Void... params) {


            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Puts the tab bar into the Album state without replacing the content fragment. The icon
     * changes are posted through runOnUiThread on the object from
     * ApplicationConstants.getContext(), while the label colors are set directly on the calling
     * thread and need getActivity() to be non-null.
     */
    public void updateGiaodien() {
        ApplicationConstants.getContext().runOnUiThread(new Runnable() {
            public void run() {
                btn_add_device.setVisibility(View.GONE);

                tv_title.setText(R.string.Album);

                iv_tab_camera_selected.setVisibility(View.GONE);
                iv_tab_camera.setVisibility(View.VISIBLE);

                iv_tab_more_focused.setVisibility(View.GONE);
                iv_tab_more.setVisibility(View.VISIBLE);

                iv_tab_album_focused.setVisibility(View.VISIBLE);
                iv_tab_album.setVisibility(View.GONE);

                iv_tab_settings_focused.setVisibility(View.GONE);
                iv_tab_settings.setVisibility(View.VISIBLE);
            }
        });
        tv_camera.setTextColor(getActivity().getResources().getColor(R.color.custiontab));
        tv_album.setTextColor(getActivity().getResources().getColor(R.color.header_right));
        tv_more.setTextColor(getActivity().getResources().getColor(R.color.custiontab));
        tv_settings.setTextColor(getActivity().getResources().getColor(R.color.custiontab));
    }

    /**
     * Queues, but does not start, a scale from startScale to endScale around the view's center;
     * triggerNextAnimation does the starting. Example: a press queues 1.0 to 0.85 over 200 ms and
     * a release queues 0.85 to 1.0 over 100 ms, so even a 50 ms tap plays the full 200 ms shrink
     * and then the 100 ms grow, 300 ms in all.
     */
    private void generateAnimation(float startScale, float endScale, final View v, int duration) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(startScale, endScale, startScale, endScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // setFillAfter keeps the end scale once the animation finishes, so a shrunk view stays at
        // 0.85 until the grow starts from that same size, with no snap back in between.
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(duration);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag must be cleared before triggerNextAnimation is called, or the call
                // would see a running animation and the queue would stall.
                mIsAnimating = false;
                triggerNextAnimation(v);
            }
        });

        // The two lists are appended and removed from together, so index i of mViewBuffer is the
        // view for animation i.
        mAnimationBuffer.add(scaleAnimation);
        mViewBuffer.add(v);
    }

    /**
     * First-in, first-out queue of animations not yet started, shared by every animated view in
     * this fragment.
     */
    private List<Animation> mAnimationBuffer = new ArrayList<>();
    // the view each queued animation was made for
    private List<View> mViewBuffer = new ArrayList<>();
    /**
     * True from the moment an animation starts until its onAnimationEnd; it keeps two queued
     * animations from running at once.
     */
    private boolean mIsAnimating;

    /**
     * Starts the head of the queue on the view queued with it, if one is waiting and none is
     * running; the v argument does not choose the view.
     */
    private void triggerNextAnimation(View v) {
        if (mAnimationBuffer.size() > 0 && !mIsAnimating) {
            mIsAnimating = true;
            Animation currAnimation = mAnimationBuffer.get(0);
            mAnimationBuffer.remove(0);
            mViewBuffer.remove(0).startAnimation(currAnimation);
        }
    }
}

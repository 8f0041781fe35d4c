/*
 * Shows the camera preview in a SurfaceView with a view finder drawn over it, and scans preview
 * frames for QR codes. startCamera and surfaceCreated can arrive in either order, and
 * mSurfaceReady lets the preview start once both the camera and the surface exist. Frames are
 * asked for one at a time with one-shot callbacks. A failed decode asks for the next frame; a
 * success clears the handler and stops asking until resumeCameraPreview supplies a handler again.
 * stopCamera releases the camera, after which frames are ignored.
 */
package com.synerex.livecam.apk.QRcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * The back camera's preview under a view finder. Each preview frame is decoded inside the framing
 * rect until a QR code is read; its result goes to the handler, and scanning then waits for
 * resumeCameraPreview.
 */
public class ZXingScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final String TAG = "ZXingScannerView";

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final SurfaceView mPreview;
    private final ViewFinderView mViewFinderView;
    /**
     * The same reader is reused for every frame, and decode resets it after each attempt.
     */
    private final QRCodeReader mReader = new QRCodeReader();
    /**
     * Null while no result is wanted: it is null before a handler is set and again right after a
     * result is handed on, so each handler gets at most one result.
     */
    private ResultHandler mResultHandler;
    private Camera mCamera;
    /**
     * Read once when the camera opens; decode takes it as the size of every NV21 frame.
     */
    private Camera.Size mPreviewSize;
    /**
     * Clockwise degrees the preview is turned to match the screen; 90 or 270 means the frame's
     * axes are swapped against the view's.
     */
    private int mDisplayOrientation;
    /**
     * True between surfaceCreated and surfaceDestroyed; it tells startCamera whether to start the
     * preview now or leave that to surfaceCreated.
     */
    private boolean mSurfaceReady;

    public ZXingScannerView(Context context) {
        super(context);
        mPreview = new SurfaceView(context);
        mPreview.getHolder().addCallback(this);
        addView(mPreview);
        // The view finder is added after the preview, so it is drawn on top of it.
        mViewFinderView = new ViewFinderView(context);
        addView(mViewFinderView);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    /** Opens the first back camera, turned to the screen; nothing happens when there is none. */
    public void startCamera() {
        // The loop stops at the first back camera that opens, because mCamera is then no longer
        // null; if a camera is already held, the loop does not run at all.
        for (int id = 0; id < Camera.getNumberOfCameras() && mCamera == null; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_BACK) {
                continue;
            }
            try {
                mCamera = Camera.open(id);
            } catch (RuntimeException e) {
                Log.e(TAG, "camera not available", e);
                // Giving up here leaves mCamera null, so no other back camera is tried and later
                // calls behave as if there were no camera.
                return;
            }
            int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation();
            int degrees = rotation == Surface.ROTATION_90 ? 90
                    : rotation == Surface.ROTATION_180 ? 180
                    : rotation == Surface.ROTATION_270 ? 270 : 0;
            // Example: a sensor mounted at 90 with the screen turned 90 gives (90 - 90 + 360) %
            // 360 = 0, and with the screen upright it gives 90. Adding 360 keeps the result
            // non-negative when degrees exceeds the sensor orientation.
            mDisplayOrientation = (info.orientation - degrees + 360) % 360;
            mCamera.setDisplayOrientation(mDisplayOrientation);
            mPreviewSize = mCamera.getParameters().getPreviewSize();
            // Only one frame is requested; onPreviewFrame asks for the next one, so decoding never
            // queues up frames behind itself.
            mCamera.setOneShotPreviewCallback(this);
            if (mSurfaceReady) {
                showPreview();
            }
        }
    }

    public void stopCamera() {
        if (mCamera != null) {
            // Clearing the callback drops any pending one-shot request, so no frame arrives for
            // the released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        // The new handler replaces the one cleared after the last result, and re-arming the
        // one-shot callback restarts decoding.
        mResultHandler = resultHandler;
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    private void showPreview() {
        try {
            // setPreviewDisplay can throw IOException and startPreview a RuntimeException; either
            // is only logged, and the view then shows no preview.
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "no preview", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) {
            showPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) {
            // The preview must stop before the surface goes away; the camera stays open, so the
            // next surfaceCreated restarts the preview on it.
            mCamera.stopPreview();
        }
    }

    /** Frames come on the main thread, which opened the camera. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A frame can still arrive after a result was handed on or after stopCamera. It is dropped
        // without asking for another, which ends the frame loop.
        if (mResultHandler == null || mCamera == null) {
            return;
        }
        Result result = decode(data);
        if (result == null) {
            // No code found in this frame, so one more frame is requested to keep the loop going.
            camera.setOneShotPreviewCallback(this);
        } else {
            ResultHandler handler = mResultHandler;
            // The handler is cleared before it is called. If handleResult calls
            // resumeCameraPreview, the handler set there then survives instead of being wiped out
            // afterwards.
            mResultHandler = null;
            handler.handleResult(result);
        }
    }

    /** The QR code inside the framing rect of an NV21 frame, or null. */
    private Result decode(byte[] data) {
        Rect frame = mViewFinderView.getFramingRect();
        // Until the view finder has a non-zero size there is no rect, and every frame yields
        // nothing.
        if (frame == null) {
            return null;
        }
        int width = mPreviewSize.width;
        int height = mPreviewSize.height;
        boolean turned = mDisplayOrientation % 180 != 0;
        // The framing rect in the frame as shown (turned a quarter when the camera is), then in the
        // frame itself: the rect is centred, so turning it a quarter is swapping its axes.
        int shownWidth = turned ? height : width;
        int shownHeight = turned ? width : height;
        int viewWidth = mViewFinderView.getWidth();
        int viewHeight = mViewFinderView.getHeight();
        // Scales view pixels to frame pixels. Example: a 1080x1920 view over a 1280x720 frame
        // turned 90 degrees has shownWidth 720 and shownHeight 1280. The framing rect (135, 555,
        // 945, 1365) maps to (90, 370, 630, 910).
        Rect rect = new Rect(frame.left * shownWidth / viewWidth, frame.top * shownHeight / viewHeight,
                frame.right * shownWidth / viewWidth, frame.bottom * shownHeight / viewHeight);
        if (turned) {
            // Continuing the example, (90, 370, 630, 910) becomes (370, 90, 910, 630), a 540-pixel
            // square inside the 1280x720 frame.
            rect = new Rect(rect.top, rect.left, rect.bottom, rect.right);
        }
        try {
            // Only the luminance plane at the start of the NV21 data is read, cropped to rect;
            // false means the image is not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    rect.left, rect.top, rect.width(), rect.height(), false);
            return mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // ReaderException covers not-found, checksum and format failures, and each of them
            // simply means no code in this frame.
            return null;
        } finally {
            // Runs whether or not a code was found, so the reader starts clean for the next frame.
            mReader.reset();
        }
    }

    /** Draws a frame around the framing rect, a centred square. */
    private static class ViewFinderView extends View implements IViewFinder {
        private final Paint mBorder = new Paint();
        private Rect mFramingRect;

        ViewFinderView(Context context) {
            super(context);
            mBorder.setColor(Color.WHITE);
            mBorder.setStyle(Paint.Style.STROKE);
            mBorder.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public void setupViewFinder() {
            // Example: a 1080x1920 view gives a side of 810, a left of 135 and a top of 555.
            int side = Math.min(getWidth(), getHeight()) * 3 / 4;
            int left = (getWidth() - side) / 2;
            int top = (getHeight() - side) / 2;
            // A zero-sized view yields no rect, which decode treats as nothing to scan.
            mFramingRect = side > 0 ? new Rect(left, top, left + side, top + side) : null;
            invalidate();
        }

        @Override
        public Rect getFramingRect() {
            return mFramingRect;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Sizes arrive here at the first layout and on every resize, so the framing rect
            // always matches the current view size.
            setupViewFinder();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mFramingRect != null) {
                canvas.drawRect(mFramingRect, mBorder);
            }
        }
    }
}

package com.synerex.livecam.apk.QRcode;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.zxing.Result;

// SKELETON (issue 5): compiles only.
public class ZXingScannerView extends FrameLayout {
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
    }

    public void startCamera() {
    }

    public void stopCamera() {
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
    }
}

/*
 * Replacement for cn.pedant.SweetAlert.SweetAlertDialog, written for LiveCam from its callers: the
 * served 1.3 has no heading, edit-text or web-view dialog. A plain Dialog whose views are built in
 * code: a heading, a coloured bar telling the type, the title, an edit text (type 8) or a web view
 * (type 9), and a cancel and a confirm button. A button with no listener dismisses the dialog.
 */
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog implements View.OnClickListener {
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;
    /** Types the app passes as numbers. */
    public static final int EDIT_TEXT_TYPE = 8;
    public static final int WEB_VIEW_TYPE = 9;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final TextView headingView;
    private final TextView titleView;
    private final Button cancelButton;
    private final Button confirmButton;
    private EditText editText;
    private WebView webView;
    private OnSweetClickListener cancelListener;
    private OnSweetClickListener confirmListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(32, 32, 32, 32);

        headingView = text(context, root, 22);
        headingView.setTypeface(Typeface.DEFAULT_BOLD);
        headingView.setVisibility(View.GONE);
        if (alertType == PROGRESS_TYPE) {
            root.addView(new ProgressBar(context));
        } else {
            View bar = new View(context);
            bar.setBackgroundColor(typeColor(alertType));
            root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 12));
        }
        titleView = text(context, root, 18);
        if (alertType == EDIT_TEXT_TYPE) {
            editText = new EditText(context);
            root.addView(editText);
        } else if (alertType == WEB_VIEW_TYPE) {
            webView = new WebView(context);
            root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(android.view.Gravity.END);
        cancelButton = button(context, buttons, "Cancel", Color.GRAY);
        confirmButton = button(context, buttons, "OK", typeColor(alertType));
        cancelButton.setVisibility(View.GONE);
        confirmButton.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
        root.addView(buttons);
        setContentView(root);
    }

    private static int typeColor(int type) {
        switch (type) {
            case ERROR_TYPE:
                return Color.rgb(0xC6, 0x28, 0x28);
            case WARNING_TYPE:
                return Color.rgb(0xEF, 0x6C, 0x00);
            default:
                return Color.rgb(0x02, 0x77, 0xBD);
        }
    }

    private static TextView text(Context context, LinearLayout parent, int size) {
        TextView view = new TextView(context);
        view.setTextColor(Color.rgb(0x37, 0x47, 0x4F));
        view.setTextSize(size);
        view.setPadding(0, 12, 0, 12);
        parent.addView(view);
        return view;
    }

    private Button button(Context context, LinearLayout parent, String label, int color) {
        Button button = new Button(context);
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(color);
        button.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 16;
        parent.addView(button, params);
        return button;
    }

    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    public SweetAlertDialog setHeadingText(String text) {
        headingView.setText(text);
        headingView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        return showCancelButton(true);
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog showConfirmButton(boolean show) {
        confirmButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setTextEdt(String text) {
        editText.setText(text);
        return this;
    }

    public String getTextFromEditText() {
        return editText.getText().toString();
    }

    public EditText getEdittext() {
        return editText;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onClick(View v) {
        OnSweetClickListener listener = v == confirmButton ? confirmListener : cancelListener;
        if (listener != null) {
            listener.onClick(this);
        } else {
            // Closes at once here, where the library's dialog runs its closing animation before it
            // dismisses.
            dismiss();
        }
    }
}

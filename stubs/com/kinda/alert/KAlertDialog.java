/*
 * An AlertDialog with the library's chainable setters but none of its custom layout, progress
 * types or animations. Only WARNING_TYPE changes the look, and only by adding the platform alert
 * icon.
 */
package com.kinda.alert;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the KAlertDialog library (not served here): a plain AlertDialog with a title, content
 * text, a confirm button and, when showCancelButton(true), a cancel button. A button calls its
 * listener, then closes the dialog.
 */
public class KAlertDialog extends AlertDialog {

    public static final int WARNING_TYPE = 3;

    private String confirmText;
    private String cancelText;
    private boolean showCancel;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    public interface OnSweetClickListener {
        void onClick(KAlertDialog kAlertDialog);
    }

    public KAlertDialog(Context context, int alertType) {
        super(context);
        if (alertType == WARNING_TYPE) {
            setIcon(android.R.drawable.ic_dialog_alert);
        }
    }

    public KAlertDialog setTitleText(String text) {
        setTitle(text);
        return this;
    }

    public KAlertDialog setContentText(String text) {
        setMessage(text);
        return this;
    }

    public KAlertDialog setConfirmText(String text) {
        confirmText = text;
        return this;
    }

    public KAlertDialog setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public KAlertDialog showCancelButton(boolean show) {
        showCancel = show;
        return this;
    }

    public KAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public KAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    @Override
    public void show() {
        // The buttons are made only inside show, so text, listeners or showCancelButton set after
        // show change nothing on screen.
        setButton(BUTTON_POSITIVE, confirmText, (dialog, which) -> click(confirmListener));
        if (showCancel) {
            setButton(BUTTON_NEGATIVE, cancelText, (dialog, which) -> click(cancelListener));
        }
        super.show();
    }

    private void click(OnSweetClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        }
    }

    /**
     * Closes at once, with no animation.
     */
    public void dismissWithAnimation() {
        dismiss();
    }
}

package com.cyvadex.dning.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyvadex.dning.R;

/**
 * The app's plain dialogs: the loading spinner and a message with two buttons.
 */
public class DialogFactory {

    /**
     * A dialog with title, message and two buttons. Its view is inflated here, so the buttons can
     * be had before show; an empty label hides its button.
     */
    public static LoadingDialog createMessageDialog(Context context, String title, String message,
                                                    String positive, String negative) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(message);
        setLabel((Button) view.findViewById(R.id.dialog_positive), positive);
        setLabel((Button) view.findViewById(R.id.dialog_negative), negative);
        return new LoadingDialog(context, view);
    }

    private static void setLabel(Button button, String label) {
        if (TextUtils.isEmpty(label)) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(label);
        }
    }

    public static class LoadingDialog extends Dialog {

        private final View content;

        LoadingDialog(Context context, View content) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(content);
            this.content = content;
        }

        /**
         * The loading spinner with text below it.
         */
        public static LoadingDialog create(Context context, String text, boolean cancelable) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            ((TextView) view.findViewById(R.id.dialog_loading_text)).setText(text);
            LoadingDialog dialog = new LoadingDialog(context, view);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * The positive button of a createMessageDialog dialog; null for the loading spinner.
         */
        public Button getPositiveButton() {
            return content.findViewById(R.id.dialog_positive);
        }

        /**
         * The negative button of a createMessageDialog dialog; null for the loading spinner.
         */
        public Button getNegativeButton() {
            return content.findViewById(R.id.dialog_negative);
        }
    }
}

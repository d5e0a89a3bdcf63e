// Stand-in for the toast library's com.hjq.toast.ToastUtils (not served on Maven Central): shows
// an android.widget.Toast whose view is a TextView drawn in the IToastStyle given to init, always
// on the main thread.
package com.hjq.toast;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a short Toast built around a centred TextView styled from the IToastStyle given to init,
 * posting to the main looper when called from another thread. init must run first, because showNow
 * reads both static fields.
 */
public class ToastUtils {

    private static Application application;
    private static IToastStyle style;

    public static void init(Application app, IToastStyle toastStyle) {
        application = app;
        style = toastStyle;
    }

    public static void show(final CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showNow(text);
                }
            });
        }
    }

    private static void showNow(CharSequence text) {
        TextView view = new TextView(application);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(style.getTextColor());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.getTextSize());
        view.setMaxLines(style.getMaxLines());
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setPaddingRelative(dp(style.getPaddingStart()), dp(style.getPaddingTop()),
                dp(style.getPaddingEnd()), dp(style.getPaddingBottom()));
        GradientDrawable background = new GradientDrawable();
        background.setColor(style.getBackgroundColor());
        background.setCornerRadius(dp(style.getCornerRadius()));
        view.setBackground(background);
        view.setZ(dp(style.getZ()));

        Toast toast = new Toast(application);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(style.getGravity(), style.getXOffset(), style.getYOffset());
        toast.show();
    }

    private static int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                application.getResources().getDisplayMetrics());
    }
}

// Stand-in for the toast library's com.hjq.toast.IToastStyle (not served on Maven Central): the
// style ToastUtils draws its toasts in. Sizes: text size in sp; corner radius, paddings and z in
// dp; x and y offsets in pixels (the app's ThemeConfig converts its offset to pixels itself).
package com.hjq.toast;

public interface IToastStyle {

    int getGravity();

    int getXOffset();

    int getYOffset();

    int getZ();

    int getCornerRadius();

    int getBackgroundColor();

    int getTextColor();

    float getTextSize();

    int getMaxLines();

    int getPaddingStart();

    int getPaddingTop();

    int getPaddingEnd();

    int getPaddingBottom();
}

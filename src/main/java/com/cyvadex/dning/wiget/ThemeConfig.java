/*
 * Toast style placed at the bottom, 90dp up, with no horizontal offset. Text is near-opaque white
 * at size 14 and wraps to at most three lines, on a semi-transparent black background with corner
 * radius 10. Padding is 16 at the sides and 9 at top and bottom.
 */
package com.cyvadex.dning.wiget;

import android.view.Gravity;

import com.cyvadex.dning.App;
import com.cyvadex.dning.util.DisplayUtil;
import com.hjq.toast.IToastStyle;

public class ThemeConfig implements IToastStyle {
    @Override
    public int getPaddingEnd() {
        // getPaddingEnd() and getPaddingBottom() return getPaddingStart() and getPaddingTop(), so
        // changing 16 or 9 also changes what they return.
        return getPaddingStart();
    }

    @Override
    public int getPaddingBottom() {
        return getPaddingTop();
    }

    @Override
    public int getYOffset() {
        // Converts with App.instance as the context, so App.instance must be set before a toast is
        // styled.
        return DisplayUtil.getInstance(App.instance).dp2px(90);
    }

    @Override
    public int getMaxLines() {
        return 3;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public float getTextSize() {
        return 14;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getTextColor() {
        // ARGB: alpha 0xee over white.
        return 0xeeffffff;
    }

    @Override
    public int getCornerRadius() {
        return 10;
    }

    @Override
    public int getPaddingTop() {
        return 9;
    }

    @Override
    public int getPaddingStart() {
        return 16;
    }

    @Override
    public int getBackgroundColor() {
        // ARGB: alpha 0x99 over black.
        return 0x99000000;
    }

    @Override
    public int getZ() {
        return 0;
    }


}

package com.cyvadex.dning.util;

import android.content.Context;

public class DisplayUtil {

    private final float density;

    private DisplayUtil(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * A converter for the display of context (read on each call, so never a stale context).
     */
    public static DisplayUtil getInstance(Context context) {
        return new DisplayUtil(context);
    }

    public int dp2px(float dp) {
        return (int) (dp * density + 0.5f);
    }
}

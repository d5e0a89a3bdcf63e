// Stand-in for com.jaeger.library.StatusBarUtil (the StatusBarUtil library, not served on Maven
// Central): the four calls the app makes, doing the window work on the activity's window.
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public class StatusBarUtil {

    private static final int LAYOUT_UNDER_STATUS_BAR =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    /** Views moved down by the status bar's height, with the height they were moved by. */
    private static final Map<View, Integer> offsetViews = new WeakHashMap<>();

    /**
     * Lays the content out under a status bar that is black at the given alpha (0 = fully
     * transparent) and moves needOffsetView (may be null) down by the status bar's height, once.
     */
    public static void setTranslucentForImageView(Activity activity, int alpha, View needOffsetView) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | LAYOUT_UNDER_STATUS_BAR);
        window.setStatusBarColor(Color.argb(alpha, 0, 0, 0));
        if (needOffsetView != null && !offsetViews.containsKey(needOffsetView)) {
            int height = getStatusBarHeight(activity);
            needOffsetView.setPadding(needOffsetView.getPaddingLeft(), needOffsetView.getPaddingTop() + height,
                    needOffsetView.getPaddingRight(), needOffsetView.getPaddingBottom());
            ViewGroup.LayoutParams params = needOffsetView.getLayoutParams();
            if (params != null && params.height > 0) {
                params.height += height;
                needOffsetView.setLayoutParams(params);
            }
            offsetViews.put(needOffsetView, height);
        }
    }

    /**
     * Gives the status bar the colour darkened by alpha (0 = the colour itself, 255 = black) and
     * lays the content out below it again, taking back the offsets given for this window.
     */
    public static void setColor(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(blend(color, alpha));
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~LAYOUT_UNDER_STATUS_BAR);
        for (View view : new ArrayList<>(offsetViews.keySet())) {
            if (view.getRootView() != decor) {
                continue;
            }
            int height = offsetViews.remove(view);
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() - height,
                    view.getPaddingRight(), view.getPaddingBottom());
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null && params.height > 0) {
                params.height -= height;
                view.setLayoutParams(params);
            }
        }
    }

    public static void setColorNoTranslucent(Activity activity, int color) {
        setColor(activity, color, 0);
    }

    /** Dark status bar icons and text, for a light status bar. */
    public static void setLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private static int blend(int color, int alpha) {
        float keep = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * keep + 0.5f);
        int green = (int) (Color.green(color) * keep + 0.5f);
        int blue = (int) (Color.blue(color) * keep + 0.5f);
        return Color.rgb(red, green, blue);
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
    }
}

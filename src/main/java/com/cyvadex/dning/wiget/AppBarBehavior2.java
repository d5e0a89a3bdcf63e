/*
 * AppBarLayout behaviour that limits how far the bar scrolls up. On each layout, updateMaxScroll
 * recomputes maxScroll from the parent's height and the bar's total scroll range.
 * setTopAndBottomOffset then clamps every offset to it. The nested-scroll, touch and measure
 * overrides only delegate to the base behaviour.
 */
package com.cyvadex.dning.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.cyvadex.dning.util.DisplayUtil;

public class AppBarBehavior2 extends AppBarLayout.Behavior {

    private Context context;
    /**
     * Zero until the first layout, and never negative.
     */
    private int maxScroll = 0;

    public AppBarBehavior2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /* 限制偏移量：向上最多偏移 maxScroll */
    @Override
    public boolean setTopAndBottomOffset(int newScroll) {
        // Any offset whose magnitude reaches maxScroll becomes -maxScroll, positive ones included.
        // With maxScroll 300, -500 becomes -300 and -200 passes unchanged. With maxScroll 0, every
        // offset becomes 0, which pins the bar.
        int scroll = maxScroll <= Math.abs(newScroll) ? -maxScroll : newScroll;
        return super.setTopAndBottomOffset(scroll);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View
            directTargetChild, View target, int nestedScrollAxes, int type) {
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        return super.onTouchEvent(parent, child, ev);
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, AppBarLayout child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        return super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, AppBarLayout child, int layoutDirection) {
        updateMaxScroll(parent, child);
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    private void updateMaxScroll(CoordinatorLayout parent, AppBarLayout child) {
        int parentHeight = parent.getMeasuredHeight();
        int expectHeight = parentHeight - DisplayUtil.getInstance(context).dp2px(80.0F);
        // The range minus the parent height less 80dp. For example, a 1000px parent with 80dp at
        // 240px leaves 760, so a 900px range gives 140; a result below zero is floored to 0.
        maxScroll = child.getTotalScrollRange() - expectHeight;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
    }

    public AppBarBehavior2() {
    }
}

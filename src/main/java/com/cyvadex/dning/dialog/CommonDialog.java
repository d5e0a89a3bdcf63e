/*
 * Shows a dialog whose layout, fill-in callback, dim amount and gravity are set through the
 * setters before show. onCreateView inflates the layout and passes a ViewHolder over it to the
 * callback. onStart then applies the dim amount and gravity to the dialog window. The settings
 * live only in fields, not in arguments, so an instance the system recreates has layoutRes 0 and
 * removes itself.
 */
package com.cyvadex.dning.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog of any layout: the layout is inflated when shown and handed to the callback to fill in.
 */
public class CommonDialog extends DialogFragment {

    private int layoutRes;
    private DialogViewCallback callback;
    /**
     * 0.5 dims the screen behind by half; it takes effect in onStart together with
     * FLAG_DIM_BEHIND.
     */
    private float dimAmount = 0.5f;
    private int gravity = Gravity.CENTER;

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setCallback(DialogViewCallback callback) {
        this.callback = callback;
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void show(FragmentManager manager) {
        // Every CommonDialog is shown under the same tag, its class's simple name.
        show(manager, CommonDialog.class.getSimpleName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout draws the whole dialog, title included.
        setStyle(STYLE_NO_TITLE, 0);
        if (layoutRes == 0) {
            // Restored by the system without its layout and callback: the screen shows a fresh one.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Same restored case as in onCreate: with no layout there is nothing to inflate.
        if (layoutRes == 0) {
            return null;
        }
        View view = inflater.inflate(layoutRes, container, false);
        if (callback != null) {
            // Runs on every view creation, so whatever the callback sets is applied again if the
            // view is rebuilt.
            callback.convert(new ViewHolder(view), this);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when showsDialog was turned off, as in the restored case, so the
        // window step is skipped then.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = dimAmount;
            params.gravity = gravity;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}

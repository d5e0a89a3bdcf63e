package com.cyvadex.dning.util;

import com.hjq.toast.ToastUtils;

/**
 * Toasts, shown through the toast library in the style App set up.
 */
public class ToastUtil {

    public static void show(CharSequence text) {
        ToastUtils.show(text);
    }

    public static void showShort(CharSequence text) {
        ToastUtils.show(text);
    }

    public static void showToast(CharSequence text) {
        ToastUtils.show(text);
    }
}

package com.cyvadex.dning.dialog;

/**
 * Fills in a CommonDialog's views once its layout is inflated.
 */
public abstract class DialogViewCallback {

    public abstract void convert(ViewHolder holder, CommonDialog dialog);
}

/*
 * NestedScrollView container for a loading or failure state. After inflation it finds the progress
 * bar, failure text, retry button and custom message view among its children by id. It exposes
 * them through getters so callers can show or hide them. It also gives itself an empty click
 * listener, which makes the layout clickable so taps on it are consumed.
 */
package com.cyvadex.dning.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.cyvadex.dning.R;

public class LoadingLayout extends NestedScrollView {

    public enum LoadingStatus {
        NOT_LOADED, LOADING, FAILED
    }

    /**
     * Starts as NOT_LOADED; the code here only reads it.
     */
    private volatile LoadingStatus status = LoadingStatus.NOT_LOADED;

    private ProgressBar progressView;
    private TextView failedView;
    private TextView reloadButton;
    private TextView customButton;

    public LoadingLayout(Context context) {
        super(context);
    }

    /**
     * An empty interface; the listener is only stored and returned.
     */
    public interface OnCoinBtClickListener {

    }

    private OnCoinBtClickListener coinBtClickListener;

    public OnCoinBtClickListener getCoinBtClickListener() {
        return coinBtClickListener;
    }

    public void setCoinBtClickListener(OnCoinBtClickListener coinBtClickListener) {
        this.coinBtClickListener = coinBtClickListener;
    }

    public TextView getCustomButton() {
        return customButton;
    }

    public TextView getFailedView() {
        return failedView;
    }

    public ProgressBar getProgressView() {
        return progressView;
    }

    public TextView getReloadButton() {
        return reloadButton;
    }

    public LoadingStatus getStatus() {
        return status;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate(); // get the reference to views
        // Makes the layout clickable, so taps on empty areas stop here rather than passing to
        // views below.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View p) {
            }
        });

        // The getters return null until inflation finishes, or when the inflated content lacks the
        // id.
        progressView = findViewById(R.id.progressBar);
        failedView = findViewById(R.id.failedTextView);
        reloadButton = findViewById(R.id.btnRetry);
        customButton = findViewById(R.id.tv_message);

    }

    public LoadingLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

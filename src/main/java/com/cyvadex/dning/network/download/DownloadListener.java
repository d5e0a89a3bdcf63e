package com.cyvadex.dning.network.download;

/**
 * 下载回调
 */
public class DownloadListener {

    /**
     * 开始下载
     */
    public void onStart() {
    }

    /**
     * 下载进度
     *
     * @param progress  百分比 0 - 100
     * @param speedByte 每秒下载的字节
     */
    public void onProgress(int progress, long speedByte) {
    }

    /**
     * 下载成功
     */
    public void onSuccess() {
    }

    /**
     * 下载失败
     */
    public void onFailure() {
    }
}

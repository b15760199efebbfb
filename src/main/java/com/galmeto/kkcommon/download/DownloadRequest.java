/*
 * Holds the data for one request: URL, id, an UploadManager2 status, a callback, context, a
 * progress view, an attachment and a total size. A new request starts in STAND_BY. Its status is
 * read and written only through package-private accessors, and isCanceled reports whether it has
 * reached CANCELED. Two requests are equal when both URL and id match.
 */
package com.galmeto.kkcommon.download;

import android.content.Context;

import com.galmeto.upload.UploadCallback;

/**
 * 封装上传请求
 */
public class DownloadRequest {

    /**
     * 请求的url
     */
    private String url = null;

    /**
     * 请求唯一标识
     */
    private int id;

    private Long totalSize;

    private Object attachment;

    public UploadCallback callback;

    /**
     * 上传状态
     */
    private UploadManager2.UploadStatus state;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 进度显示控件
     */
    private Object percentView;

    /**
     * 构造方法
     */
    public DownloadRequest(String url, int id) {
        this.url = url;
        this.id = id;
        // Every request begins in STAND_BY until code in this package changes its state.
        this.state = UploadManager2.UploadStatus.STAND_BY;
    }

    public int getId() {
        return id;
    }

    public void setAttachment(Object obj) {
        attachment = obj;
    }

    /**
     * 取得请求的状态
     *
     * @return the state
     */
    UploadManager2.UploadStatus getState() {
        return state;
    }

    /**
     * 设置请求的状态
     *
     * @param state the state to set
     */
    void setState(UploadManager2.UploadStatus state) {
        this.state = state;
    }

    /**
     * 检查该任务是不是被取消
     */
    boolean isCanceled() {
        return this.state == UploadManager2.UploadStatus.CANCELED;
    }

    public String getUrl() {
        return url;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setPercentView(Object atPercent) {
        this.percentView = atPercent;
    }

    public Object getPercentView() {
        return percentView;
    }

    @Override
    public boolean equals(Object obj) {
        // A request with a null URL equals nothing, not even itself.
        return obj instanceof DownloadRequest
                && url != null && url.equals(((DownloadRequest) obj).getUrl())
                && id == ((DownloadRequest) obj).getId();
    }

    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }
}

package com.cs.glive.common.download;

import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadMonitor;

/**
 * No-op base, so subclasses override only the callbacks they need. The tag decides which tasks
 * DownloadDispatcher routes here. With a null tag, only onRequestStart(int, boolean, FileDownloadListener) arrives.
 */
public class DownloadListener2 implements FileDownloadMonitor.IMonitor {

    private String tag;

    public DownloadListener2(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public void onRequestStart(int task, boolean success, FileDownloadListener result) {

    }

    public void onPending(com.liulishuo.filedownloader.BaseDownloadTask task) {
    }

    public void onError(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {

    }

    @Override
    public void onRequestStart(com.liulishuo.filedownloader.BaseDownloadTask task) {

    }

    @Override
    public void onTaskBegin(com.liulishuo.filedownloader.BaseDownloadTask task) {

    }

    @Override
    public void onTaskStarted(com.liulishuo.filedownloader.BaseDownloadTask task) {

    }

    @Override
    public void onTaskOver(com.liulishuo.filedownloader.BaseDownloadTask task) {

    }
}

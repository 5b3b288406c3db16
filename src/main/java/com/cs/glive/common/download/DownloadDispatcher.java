/*
 * Implements the FileDownloader monitor interface as one lazily created shared instance and relays
 * each event to the DownloadListener2 objects registered through addListener. Per-task events are
 * matched per listener by comparing the String tag of the DownloadBean stored as the task's tag
 * with the listener's own tag. A listener therefore sees only downloads whose bean carries its
 * tag. Adding, removing and every dispatch loop share the same listener list.
 */
package com.cs.glive.common.download;

import com.cs.glive.app.live.bean.DownloadBean;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Fans download callbacks out to registered listeners. The onRequestStart(int, boolean, FileDownloadListener) callback goes to
 * every listener. The others go only to listeners whose tag equals the tag of the DownloadBean
 * attached to the task.
 */
public class DownloadDispatcher implements FileDownloadMonitor.IMonitor {

    /**
     * Registration order is dispatch order. A listener added twice is called twice, and
     * removeListener drops only its first occurrence. Null entries are allowed but skipped by
     * every loop.
     */
    private List<DownloadListener2> listeners = new ArrayList<>();

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, without explicit
     * locking.
     */
    private static final class InstanceHolder{
        private static final DownloadDispatcher INSTANCE = new DownloadDispatcher();
    }

    public static DownloadDispatcher getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public void addListener(DownloadListener2 listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener2 listener) {
        listeners.remove(listener);
    }

    /**
     * Goes to every non-null listener regardless of tag, because this callback carries no task
     * whose tag could be matched.
     */
    @Override
    public void onRequestStart(int task, boolean success, FileDownloadListener result) {
        for (DownloadListener2 listener : listeners) {
            if (listener != null) {
                listener.onRequestStart(task, success, result);
            }
        }
    }

    @Override
    public void onRequestStart(com.liulishuo.filedownloader.BaseDownloadTask task) {
        for (DownloadListener2 listener : listeners) {
            if (listener != null) {
                // Precondition: a task's tag must be a DownloadBean or null. Any other type throws
                // ClassCastException here, while a null tag simply matches no listener.
                DownloadBean downloadBean = (DownloadBean) task.getTag();
                // Matches only when the bean's tag is non-null and equal to the listener's. For
                // example, a bean tagged "gift" reaches a listener built with "gift" but not one
                // built with null.
                if (downloadBean != null && downloadBean.getTag() != null && downloadBean.getTag().equals(listener.getTag())) {
                    listener.onRequestStart(task);
                }
            }
        }
    }

    /**
     * Applies the same DownloadBean tag filter as onRequestStart(task).
     */
    @Override
    public void onTaskBegin(com.liulishuo.filedownloader.BaseDownloadTask task) {
        for (DownloadListener2 listener : listeners) {
            if (listener != null) {
                DownloadBean downloadBean = (DownloadBean) task.getTag();
                if (downloadBean != null && downloadBean.getTag() != null && downloadBean.getTag().equals(listener.getTag())) {
                    listener.onTaskBegin(task);
                }
            }
        }
    }

    @Override
    public void onTaskStarted(com.liulishuo.filedownloader.BaseDownloadTask task) {
        for (DownloadListener2 listener : listeners) {
            if (listener != null) {
                DownloadBean downloadBean = (DownloadBean) task.getTag();
                if (downloadBean != null && downloadBean.getTag() != null && downloadBean.getTag().equals(listener.getTag())) {
                    listener.onTaskStarted(task);
                }
            }
        }
    }

    @Override
    public void onTaskOver(com.liulishuo.filedownloader.BaseDownloadTask task) {
        for (DownloadListener2 listener : listeners) {
            if (listener != null) {
                DownloadBean downloadBean = (DownloadBean) task.getTag();
                if (downloadBean != null && downloadBean.getTag() != null && downloadBean.getTag().equals(listener.getTag())) {
                    listener.onTaskOver(task);
                }
            }
        }
    }

    public void onPending(com.liulishuo.filedownloader.BaseDownloadTask task) {
        for (DownloadListener2 listener : listeners) {
            if (listener != null) {
                DownloadBean downloadBean = (DownloadBean) task.getTag();
                if (downloadBean != null && downloadBean.getTag() != null && downloadBean.getTag().equals(listener.getTag())) {
                    listener.onPending(task);
                }
            }
        }
    }

    /**
     * Passes the throwable unchanged to each listener whose tag matches the task's DownloadBean
     * tag.
     */
    public void onError(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
        for (DownloadListener2 listener : listeners) {
            if (listener != null) {
                DownloadBean downloadBean = (DownloadBean) task.getTag();
                if (downloadBean != null && downloadBean.getTag() != null && downloadBean.getTag().equals(listener.getTag())) {
                    listener.onError(task, e);
                }
            }
        }
    }
}

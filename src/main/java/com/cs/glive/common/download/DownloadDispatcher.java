package com.cs.glive.common.download;

import com.cs.glive.app.live.bean.DownloadBean;
import com.liulishuo.filedownloader.i;
import com.liulishuo.filedownloader.l;

import java.util.ArrayList;
import java.util.List;

/**
 * Fans download callbacks out to registered listeners. The a(int, boolean, i) callback goes to
 * every listener. The others go only to listeners whose tag equals the tag of the DownloadBean
 * attached to the task.
 */
public class DownloadDispatcher implements l.a_2 {

    /**
     * Iterated directly during dispatch, so listeners must not add or remove themselves from
     * inside a callback.
     */
    private List<DownloadListener2> listeners = new ArrayList<>();

    private static final class InstanceHolder{
        private static final DownloadDispatcher INSTANCE = new DownloadDispatcher();
    }

    /**
     * Created lazily and once, on first call, through the holder class.
     */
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
     * No tag filter here: every non-null listener receives this call.
     */
    @Override
    public void a(int task, boolean success, i result) {
        for (DownloadListener2 listener : listeners) {
            if (listener != null) {
                listener.a(task, success, result);
            }
        }
    }

    @Override
    public void a_(com.liulishuo.filedownloader.a_2 task) {
        for (DownloadListener2 listener : listeners) {
            if (listener != null) {
                // The task payload must be a DownloadBean or null, or the cast throws. A null bean
                // or a null tag matches no listener.
                DownloadBean downloadBean = (DownloadBean) task.t();
                if (downloadBean != null && downloadBean.getTag() != null && downloadBean.getTag().equals(listener.getTag())) {
                    listener.a_(task);
                }
            }
        }
    }

    @Override
    public void b(com.liulishuo.filedownloader.a_2 task) {
        for (DownloadListener2 listener : listeners) {
            if (listener != null) {
                DownloadBean downloadBean = (DownloadBean) task.t();
                if (downloadBean != null && downloadBean.getTag() != null && downloadBean.getTag().equals(listener.getTag())) {
                    listener.b(task);
                }
            }
        }
    }

    @Override
    public void c(com.liulishuo.filedownloader.a_2 task) {
        for (DownloadListener2 listener : listeners) {
            if (listener != null) {
                DownloadBean downloadBean = (DownloadBean) task.t();
                if (downloadBean != null && downloadBean.getTag() != null && downloadBean.getTag().equals(listener.getTag())) {
                    listener.c(task);
                }
            }
        }
    }

    @Override
    public void d(com.liulishuo.filedownloader.a_2 task) {
        for (DownloadListener2 listener : listeners) {
            if (listener != null) {
                DownloadBean downloadBean = (DownloadBean) task.t();
                if (downloadBean != null && downloadBean.getTag() != null && downloadBean.getTag().equals(listener.getTag())) {
                    listener.d(task);
                }
            }
        }
    }

    /**
     * Same tag routing as the overridden callbacks, though this is not part of the interface.
     */
    public void onPending(com.liulishuo.filedownloader.a_2 task) {
        for (DownloadListener2 listener : listeners) {
            if (listener != null) {
                DownloadBean downloadBean = (DownloadBean) task.t();
                if (downloadBean != null && downloadBean.getTag() != null && downloadBean.getTag().equals(listener.getTag())) {
                    listener.onPending(task);
                }
            }
        }
    }

    /**
     * The throwable is passed through unchanged to each matching listener only.
     */
    public void onError(com.liulishuo.filedownloader.a_2 task, Throwable e) {
        for (DownloadListener2 listener : listeners) {
            if (listener != null) {
                DownloadBean downloadBean = (DownloadBean) task.t();
                if (downloadBean != null && downloadBean.getTag() != null && downloadBean.getTag().equals(listener.getTag())) {
                    listener.onError(task, e);
                }
            }
        }
    }
}

package com.cs.glive.common.download;

import com.liulishuo.filedownloader.i;
import com.liulishuo.filedownloader.l;

/**
 * No-op base, so subclasses override only the callbacks they need. The tag decides which tasks
 * DownloadDispatcher routes here. With a null tag, only a(int, boolean, i) arrives.
 */
public class DownloadListener2 implements l.a_2 {

    private String tag;

    public DownloadListener2(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public void a(int task, boolean success, i result) {

    }

    public void onPending(com.liulishuo.filedownloader.a_2 task) {
    }

    public void onError(com.liulishuo.filedownloader.a_2 task, Throwable e) {

    }

    @Override
    public void a_(com.liulishuo.filedownloader.a_2 task) {

    }

    @Override
    public void b(com.liulishuo.filedownloader.a_2 task) {

    }

    @Override
    public void c(com.liulishuo.filedownloader.a_2 task) {

    }

    @Override
    public void d(com.liulishuo.filedownloader.a_2 task) {

    }
}

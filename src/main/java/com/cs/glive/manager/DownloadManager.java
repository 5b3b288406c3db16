/*
 * Downloads zipped resource bundles described by DownloadBean and unpacks them beside a version
 * marker, so later requests skip bundles that are already current. startDownloadList keeps only
 * the beans that needsDownload accepts, wraps each in a FileDownloader task tagged with its bean,
 * and runs them through a queue set bound to the shared downloadListener. That listener hands
 * finished tasks to onTaskCompleted and failed ones to onTaskError, and both report to
 * DownloadDispatcher. The bean's downloading flag is set when it is queued and cleared on success
 * or error.
 */
package com.cs.glive.manager;

import android.text.TextUtils;

import com.cs.glive.app.live.bean.DownloadBean;
import com.cs.glive.common.download.DownloadDispatcher;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.LogUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.FileDownloadMonitor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

    private static final String TAG = "r";

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * A null bean does nothing; otherwise it takes the same filter-and-queue path as a list of
     * one.
     */
    public void startDownload(DownloadBean bean) {
        if (bean != null) {
            List<DownloadBean> list = new ArrayList<>(1);
            list.add(bean);
            startDownloadList(list);
        }
    }

    /**
     * Synchronized so concurrent callers cannot interleave building and starting queue sets.
     * Nothing starts when the list is null, empty, or holds no bean that needs downloading.
     */
    public synchronized void startDownloadList(List<DownloadBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        List<BaseDownloadTask> queue = null;
        for (DownloadBean bean : list) {
            if (bean != null) {
                // judge if file needs to be downloaded
                if (!needsDownload(bean)) {
                    continue;
                }
                if (queue == null) {
                    queue = new ArrayList<>();
                }
                bean.setDownloading(true);
                // The bean rides along as the task tag, and the completion and error handlers read
                // it back from there.
                BaseDownloadTask task = FileDownloader.getImpl().create(bean.getUrl()).setTag(bean);

                queue.add(task);
            }
        }
        // if needs to download, do it
        if (queue != null && queue.size() > 0) {
            FileDownloadQueueSet set = new FileDownloadQueueSet(downloadListener);

            // register the dispatcher if none is set yet
            if (FileDownloadMonitor.getMonitor() == null) {
                // An existing global monitor is kept; the dispatcher is installed only if none is
                // set.
                FileDownloadMonitor.setGlobalMonitor(DownloadDispatcher.getInstance());
            }

            int concurrency = 1;
            // One automatic retry per task before error() is called.
            set.setAutoRetryTimes(concurrency);

            boolean autoRetry = true;
            // Downloads even if a file already sits at the target path, since needsDownload has
            // already judged the bundle stale.
            set.setForceReDownload(autoRetry);
            set.disableCallbackProgressTimes();

            // Tasks run one at a time in list order.
            set.downloadSequentially(queue);
            set.start();
            LogUtils.logDebug(TAG, "startDownload");
        }
    }

    /**
     * dirPath is joined to fileName with no separator, so it must end in one. For example, dirPath
     * "/data/gifts/" and fileName "heart" check folder "/data/gifts/heart" and marker
     * "/data/gifts/heart/version". A missing folder or an empty marker means download; a marker
     * holding "3" against bean version "3" skips, and "2" downloads.
     */
    private boolean needsDownload(DownloadBean bean) {
        if (bean == null) {
            return false;
        }
        String filePath = bean.getDirPath() + bean.getFileName();
        boolean exists = FileUtils2.exists2(filePath);

        boolean needsDown = true;
        // check local file version
        if (exists) {
            // read version
            String localVersion = FileUtils2.readFile(filePath + File.separator + "version");
            if (!TextUtils.isEmpty(localVersion)) {
                needsDown = !localVersion.equals(bean.getVersion());
            }
        }

        return needsDown;
    }

    /**
     * Order matters: the old folder is deleted, the archive is unzipped into dirPath, and only
     * then is the marker written. If unzip throws, the old marker is gone with its folder and no
     * new one is written. On IOException the archive is kept, the downloading flag stays set and
     * the dispatcher is not told.
     */
    private void onTaskCompleted(BaseDownloadTask task) {
        DownloadBean bean = (DownloadBean) task.getTag();

        if (bean != null) {
            String path = task.getTargetFilePath();
            String filePath = bean.getDirPath() + bean.getFileName();

            // remove the previous copy
            FileUtils2.deleteDirectory(filePath);
            try {
                // unzip the file
                FileUtils2.unzip(path, bean.getDirPath());
                // record the file version
                File versionFile = FileUtils2.createFile(filePath + File.separator + "version", false);
                FileUtils2.writeString(versionFile, bean.getVersion());

                bean.setDownloading(false);
                // delete task zip
                FileUtils2.deleteFile(path);
                DownloadDispatcher.getInstance().onPending(task);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void onTaskError(BaseDownloadTask task, Throwable throwable) {
        DownloadBean bean = (DownloadBean) task.getTag();

        if (bean != null) {
            bean.setDownloading(false);
            DownloadDispatcher.getInstance().onError(task, throwable);
        }
    }

    /**
     * Shared by every queue set; only completed and error do work, and the rest just log.
     */
    private final FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.logDebug(TAG, "pending");
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            LogUtils.logDebug(TAG, "connected", isContinue, soFarBytes, totalBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.logDebug(TAG, "progress", task.getUrl(), soFarBytes, totalBytes);
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            LogUtils.logDebug(TAG, "blockComplete");
        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable throwable, int soFarBytes, int totalBytes) {
            LogUtils.logDebug(TAG, "retry");
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            LogUtils.logDebug(TAG, "completed");
            onTaskCompleted(task);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.logDebug(TAG, "paused");
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable throwable) {
            LogUtils.logDebug(TAG, "error");
            onTaskError(task, throwable);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            LogUtils.logDebug(TAG, "warn");
        }
    };

    private static class InstanceHolder {
        private static final DownloadManager INSTANCE = new DownloadManager();
    }
}

/*
 * Holds a list of IM messages loaded from a cached JSON file, downloads a message zip through the
 * shared download dispatcher, and reports uploaded zip URLs to the server. loadCachedMessages
 * appends entries from immsg.json to imMessages, which getImMessages exposes directly.
 * downloadImmsg registers one listener and removes it on the main thread once a task with a file
 * path reaches onPending. When an upload succeeds, the URL goes to LiveRoomApi.setImUrl, with this
 * object receiving the server reply, which is only logged.
 */
package com.cs.glive.manager;

import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.app.live.bean.DownloadBean;
import com.cs.glive.app.live.bean.ImMessage;
import com.cs.glive.common.download.DownloadDispatcher;
import com.cs.glive.common.download.DownloadListener2;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.reporting.S3Uploader.UploadCallback;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM 消息 LinkedList
 */

public class FakeImManager implements ResponseCallback, UploadCallback {

    private static final String TAG = "h";

    private static final String immsgFilePath = AppConstants.PathConstants.IM_MSG_DIR + "immsg.json";
    private static final String immsgZipPath = AppConstants.PathConstants.ROOT_DIR + "temp/immsg_%s.zip";

    private String uploadTaskId;

    private DownloadListener2 downloadListener;

    /**
     * Returned directly by getImMessages, so callers share and can change this same list.
     */
    private LinkedList<ImMessage> imMessages = new LinkedList<>();

    /**
     * Loads the cached IM {@link ImMessage} messages from the local file.
     */
    public void loadCachedMessages() {
        // Messages are appended to the existing list, so calling this twice duplicates them. Array
        // entries that are not objects are skipped, and a malformed file is logged and adds
        // nothing.
        String result = FileUtils2.readFile(immsgFilePath);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        ImMessage message = GsonUtils.fromJson(object.toString(), ImMessage.class);
                        imMessages.add(message);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 提交离线假 IM zip地址
     */
    @Override
    public void onSuccess2(String key, String url) {
        LogUtils.logVerbose(TAG, "上传成功", url);
        // 上传成功，提交到服务器该文件zip地址
        LiveRoomApi.setImUrl(uploadTaskId, url, this);
    }

    @Override
    public void onProgress(int progress, long totalLen, long totalLength) {
    }

    @Override
    public void onFailure(int errorCode) {
        LogUtils.logVerbose(TAG, "上传失败");
    }

    @Override
    public void onSuccess(JSONObject object) {
        LogUtils.logVerbose(TAG, "提交到服务器成功");
    }

    @Override
    public void onError(int errorCode, String errMsg, Object... extra) {
        LogUtils.logVerbose(TAG, "提交到服务器失败");
    }

    public LinkedList<ImMessage> getImMessages() {
        return imMessages;
    }

    /**
     * 下载假 IM 消息 zip
     */
    public void downloadImmsg(String zipUrl) {
        // Only one listener is registered at a time; later calls reuse it until it is released.
        if (downloadListener == null) {
            downloadListener = new DownloadListener2("TYPE_FAKE_IM") {
                @Override
                public void onPending(com.liulishuo.filedownloader.BaseDownloadTask task) {
                    LogUtils.logVerbose(TAG, "下载解压完成");
                    DownloadBean bean = (DownloadBean) task.getTag();
                    // The listener is released only once the download bean reports a file path.
                    if (bean != null && !TextUtils.isEmpty(bean.getFilePath())) {
                        // 释放监听器
                        releaseDownloadListener();
                    }
                }


                @Override
                public void onTaskStarted(com.liulishuo.filedownloader.BaseDownloadTask task) {
                    super.onTaskStarted(task);
                    LogUtils.logVerbose(TAG, "开始下载");
                }
            };
            DownloadDispatcher.getInstance().addListener(downloadListener);
        }
        // Each call starts a download into IM_MSG_DIR under the name immsg.
        DownloadBean bean = new DownloadBean("TYPE_FAKE_IM",
                "immsg",
                zipUrl,
                AppConstants.PathConstants.IM_MSG_DIR);
        DownloadManager.getInstance().startDownload(bean);
    }

    private void releaseDownloadListener() {
        // Posted to the main thread, so the removal and the null reset run there; a later
        // downloadImmsg then registers a fresh listener.
        LiveApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                DownloadDispatcher.getInstance().removeListener(downloadListener);
                downloadListener = null;
            }
        });
    }
}

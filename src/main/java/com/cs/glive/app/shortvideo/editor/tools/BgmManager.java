/*
 * Holds one shared list of downloadable background-music tracks, read from a remote configuration
 * entry, plus helpers that map track names to localized labels and local mp3 paths. fetchConfig
 * resets the list and asks ConfigLoader for the "video_bgm" entry, naming this object as the
 * callback; the loader then calls onConfigLoaded, which fills the list, or onError. getBgmList
 * therefore returns null before the first fetchConfig, and an empty list until onConfigLoaded adds
 * tracks. cacheBgm attaches a download record to a track and starts it through DownloadManager,
 * targeting the same directory that hasLocalBgm and getBgmPath look in.
 */
package com.cs.glive.app.shortvideo.editor.tools;

import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.bean.DownloadBean;
import com.cs.glive.app.shortvideo.editor.bean.NetworkMusicBean;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.manager.DownloadManager;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.ConfigLoader;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.LogUtils;
import com.tortetix.microservicesbase.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BgmManager implements ResultCallback<Map<String, String>> {

    private static final String TAG = "c";
    private List<NetworkMusicBean> bgmList;

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, and
     * class loading makes that creation thread-safe without locking.
     */
    private static class InstanceHolder {
        private static final BgmManager instance = new BgmManager();
    }

    public static BgmManager getInstance() {
        return InstanceHolder.instance;
    }

    public void fetchConfig() {
        // Each call swaps in a new empty list, so a reload does not append duplicates, and
        // references obtained earlier from getBgmList keep pointing at the old list.
        bgmList = new ArrayList<>();
        ConfigLoader.loadConfiguration("video_bgm", this);
    }

    public List<NetworkMusicBean> getBgmList() {
        return bgmList;
    }

    public void cacheBgm(NetworkMusicBean music) {
        // The download is built from the track name prefixed with "music_" (for "Cute",
        // "music_Cute") and the track URL, and writes into VIDEO_BGM_DIR.
        DownloadBean downloadBean = new DownloadBean("TYPE_VIDEO_MUSIC"
                , "music_" + music.getName(), music.getDownloadUrl(), AppConstants.PathConstants.VIDEO_BGM_DIR);
        // Stored on the track before starting, so later code can reach this same DownloadBean
        // through the music object.
        music.setDownloadBean(downloadBean);
        DownloadManager.getInstance().startDownload(music.getDownloadBean());
    }

    /**
     * Only the five fixed English names are localized; any other name yields an empty string. The
     * name must not be null, since a switch on a null String throws NullPointerException.
     */
    public static String getBgmName(String name) {
        switch (name) {
            case "Cute":
                return LiveApplication.getInstance().getString(R.string.video_network_bgm_name_cute);
            case "Lively":
                return LiveApplication.getInstance().getString(R.string.video_network_bgm_name_lively);
            case "Dynamic":
                return LiveApplication.getInstance().getString(R.string.video_network_bgm_name_dynamic);
            case "Quiet":
                return LiveApplication.getInstance().getString(R.string.video_network_bgm_name_quiet);
            case "Fresh":
                return LiveApplication.getInstance().getString(R.string.video_network_bgm_name_fresh);
        }
        return "";
    }

    public static boolean hasLocalBgm(String name) {
        // Checks the same path that getBgmPath builds, e.g. "Cute" gives VIDEO_BGM_DIR/Cute.mp3.
        return FileUtils2.exists2(AppConstants.PathConstants.VIDEO_BGM_DIR + File.separator + name + ".mp3");
    }

    public static String getBgmPath(String name) {
        return AppConstants.PathConstants.VIDEO_BGM_DIR + File.separator + name + ".mp3";
    }

    /**
     * True when at least one track reports itself downloaded; a null or empty list gives false.
     * The loop runs to the end, but the result is the same as stopping at the first match.
     */
    public boolean hasSelectedBgm() {
        if (bgmList == null || bgmList.isEmpty()) return false;
        boolean result = false;
        for (int i = 0; i < bgmList.size(); i++) {
            NetworkMusicBean musicBean = bgmList.get(i);
            if (musicBean.isDownloaded())
                result = true;
        }
        return result;
    }

    @Override
    public void onConfigLoaded(Map<String, String> object) {
        String jsonStr = object.get("video_bgm");
        // A missing or empty entry returns silently, leaving the list empty and unlogged.
        if (TextUtils.isEmpty(jsonStr))
            return;
        try {
            JSONObject bgmRoot = new JSONObject(jsonStr);
            // Expected shape: root, then "v1", then "debug" or "release", then "bgm_list", an
            // array of objects with bgm_name, bgm_pic and bgm_url. The opt* calls return null
            // instead of throwing when a key is absent.
            JSONObject baseData = bgmRoot.optJSONObject("v1");
            JSONObject targetData;
            // The test-server flag decides which branch is read, so test builds see a separate
            // track list.
            if (TestServerConfig.isTestServer())
                targetData = baseData.optJSONObject("debug");
            else
                targetData = baseData.optJSONObject("release");
            if (targetData != null) {
                JSONArray bgm_list = targetData.optJSONArray("bgm_list");
                if (bgm_list != null) {
                    for (int i = 0; i < bgm_list.length(); i++) {
                        JSONObject jsonObject = bgm_list.optJSONObject(i);
                        // Array entries that are not JSON objects are skipped rather than failing
                        // the whole list.
                        if (jsonObject == null)
                            continue;
                        // optString returns "" for absent keys, so a track can be created with
                        // empty fields.
                        String bgmName = jsonObject.optString("bgm_name");
                        String bgmPic = jsonObject.optString("bgm_pic");
                        String bgmUrl = jsonObject.optString("bgm_url");
                        NetworkMusicBean networkMusicBean = new NetworkMusicBean(bgmName, bgmPic, bgmUrl);
                        bgmList.add(networkMusicBean);
                    }
                }
            }
        } catch (JSONException e) {
            // Only a string that does not parse as a JSON object reaches here, since the opt*
            // calls do not throw; the list then stays empty.
            e.printStackTrace();
        }
        // Logged on every path that gets past the empty check, including after a parse failure.
        LogUtils.logVerbose(TAG, bgmList);
    }

    @Override
    public void onError(Exception e) {
        LogUtils.logVerbose(TAG, "onError");
        // The list keeps whatever fetchConfig left, normally empty; the stack trace prints only
        // when the test-environment flag is set.
        if (TestServerConfig.testEnv)
            e.printStackTrace();
    }
}

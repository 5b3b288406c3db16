/*
 * Holds the list of sound effects described by a remote JSON configuration and downloads their
 * audio and animation files when asked. register asks the config loader for the "sound_effect"
 * key, and onConfigLoaded parses the answer into NetworkMusicBean objects kept in one process-wide
 * instance. The adapter and dialog read that list through getSounds and call cacheSound or
 * cacheAll to start downloads into the sound effect directory. The static isSoundCached and
 * getSoundPath find the finished mp3 by sound name.
 */
package com.cs.glive.app.game.session;

import android.text.TextUtils;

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

public class SoundEffectManager implements ResultCallback<Map<String, String>> {

    /**
     * Null until a configuration with a bgm_list has been parsed, so callers must treat null as
     * not loaded yet. Each successful parse replaces the list with a new one rather than adding to
     * it.
     */
    private List<NetworkMusicBean> sounds;

    public void register() {
        // Results arrive through onConfigLoaded.
        ConfigLoader.loadConfiguration("sound_effect", this);
    }

    /**
     * The holder class is initialized on the first getInstance call, so JVM class initialization
     * creates the instance lazily and only once.
     */
    private static class SingletonHolder {

        private static final SoundEffectManager INSTANCE = new SoundEffectManager();

    }

    public static SoundEffectManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void onConfigLoaded(Map<String, String> aMap) {
        // An absent or empty value returns early and leaves any previously parsed list untouched.
        String configString = aMap.get("sound_effect");
        if (TextUtils.isEmpty(configString)) {
            return;
        }
        LogUtils.logDebug("SoundEffectManager", "configString = " + configString);
        try {
            JSONObject json = new JSONObject(configString);
            // The expected shape is {"v1": {"debug": {...}, "release": {...}}}. The test server
            // reads the debug block and every other server reads the release block, and each block
            // holds a bgm_list array.
            JSONObject v1Obj = json.optJSONObject("v1");
            JSONObject debugObj;
            if (TestServerConfig.isTestServer()) {
                debugObj = v1Obj.optJSONObject("debug");
            } else {
                debugObj = v1Obj.optJSONObject("release");
            }
            if (debugObj != null) {
                JSONArray bgmArray = debugObj.optJSONArray("bgm_list");
                if (bgmArray != null) {
                    // A new list is created only when bgm_list exists, so a config without it
                    // keeps the old list. Entries that are not objects are skipped, and missing
                    // fields come back from optString as empty strings.
                    sounds = new ArrayList<>();
                    for (int i = 0; i < bgmArray.length(); ++i) {
                        JSONObject bgmObj = bgmArray.optJSONObject(i);
                        if (bgmObj != null) {
                            String name = bgmObj.optString("bgm_name");
                            String pic = bgmObj.optString("bgm_pic");
                            String url = bgmObj.optString("bgm_url");
                            String animUrl = bgmObj.optString("lottie_anim");
                            String animId = bgmObj.optString("sound_effect_id");
                            NetworkMusicBean music = new NetworkMusicBean(name, pic, url,
                                    animUrl, animId);
                            sounds.add(music);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception e) {
    }

    public List<NetworkMusicBean> getSounds() {
        return sounds;
    }

    public void cacheSound(NetworkMusicBean music) {
        // A sound that is already downloaded starts nothing. Otherwise two downloads begin, one
        // for the audio and one for the Lottie animation, both into the sound effect directory.
        if (music == null || music.isDownloaded()) {
            return;
        }
        DownloadBean soundBean = new DownloadBean("TYPE_SOUND_EFFECT",
                "sound_effect_" + music.getName(),
                music.getDownloadUrl(), AppConstants.PathConstants.SOUND_EFFECT_DIR);
        music.setDownloadBean(soundBean);
        DownloadManager.getInstance().startDownload(music.getDownloadBean());
        // The animation download is keyed by the sound's id, while the audio download is keyed by
        // "sound_effect_" plus its name.
        DownloadBean animBean = new DownloadBean("TYPE_SOUND_EFFECT", music.getId(),
                music.getLottieAnimUrl(), AppConstants.PathConstants.SOUND_EFFECT_DIR);
        DownloadManager.getInstance().startDownload(animBean);
    }

    public void cacheAll() {
        if (sounds == null || sounds.isEmpty()) {
            return;
        }
        for (NetworkMusicBean music : sounds) {
            cacheSound(music);
        }
    }

    public static boolean isSoundCached(String soundName) {
        // A sound counts as cached once an mp3 exists at the path getSoundPath builds. For
        // example, the name "clap" gives SOUND_EFFECT_DIR/clap.mp3.
        return FileUtils2.exists2(getSoundPath(soundName));
    }

    public static String getSoundPath(String soundName) {
        return AppConstants.PathConstants.SOUND_EFFECT_DIR + File.separator + soundName + ".mp3";
    }
}

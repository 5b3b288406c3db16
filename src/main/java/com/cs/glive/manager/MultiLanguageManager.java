/*
 * Translates "#key" references into localized text using a translation file downloaded from a URL.
 * downloadLanguage registers a download listener and starts the download. When the task reaches
 * pending, the listener stores the URL in preferences, calls loadLanguage to parse the file into a
 * map of key to (locale to text), and removes itself on the main thread. resolve is the public
 * entry point: plain strings pass through, and references go to translate. translate picks a
 * locale, fills {placeholders} from an attachInfo JSON object, and tracks a success or failure
 * event.
 */
package com.cs.glive.manager;

import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.app.live.bean.DownloadBean;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.common.download.DownloadDispatcher;
import com.cs.glive.common.download.DownloadListener2;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多语言管理者
 */
public class MultiLanguageManager {

    public static final String TAG = "w";

    /**
     * Outer keys are reference keys without the '#'. Inner keys are locale tags, language codes or
     * "en". It stays empty until loadLanguage succeeds, so every reference resolves to null before
     * then.
     */
    private Map<String, Map<String, String>> translations = new HashMap<>();

    /**
     * Non-null while a download listener is registered; only one is registered at a time.
     */
    private DownloadListener2 downloadListener;

    /**
     * Read from preferences at load time and used only as an analytics parameter.
     */
    private String languageUrl;

    public static MultiLanguageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final MultiLanguageManager INSTANCE = new MultiLanguageManager();
    }

    public void downloadLanguage(final String url) {
        if (TextUtils.isEmpty(url)) return;

        // Reuses an existing listener instead of adding another, so the URL saved on completion is
        // the one captured when that listener was created.
        if (downloadListener == null) {
            downloadListener = new DownloadListener2("TYPE_LANGUAGE") {
                @Override
                public void onPending(com.liulishuo.filedownloader.BaseDownloadTask task) {
                    LogUtils.d(TAG, "下载解压完成");
                    PrefsHelper.getInstance("common").putString("multi_language_url", url);
                    DownloadBean bean = (DownloadBean) task.getTag();
                    // The URL is saved before this check, but the listener is removed only when
                    // the task's bean has a name; otherwise it stays registered.
                    if (null != bean && !TextUtils.isEmpty(bean.getName())) {
                        loadLanguage();
                        removeDownloadListener();
                    }
                }
            };
            DownloadDispatcher.getInstance().addListener(downloadListener);
        }

        DownloadBean bean2 = new DownloadBean("TYPE_LANGUAGE", "multi_lang_content", url, AppConstants.PathConstants.LANGUAGE_DIR);
        DownloadManager.getInstance().startDownload(bean2);
    }

    public void loadLanguage() {
        // Reads the file the download writes into LANGUAGE_DIR. A missing or empty file leaves the
        // current translations untouched.
        String json = FileUtils2.readFile(AppConstants.PathConstants.LANGUAGE_DIR + File.separator + "multi_lang_content.json");
        if (TextUtils.isEmpty(json)) {
            LogUtils.e(TAG, "初始化 MultiLanguage is empty");
            return;
        }

        languageUrl = PrefsHelper.getInstance("common").getStringWithDefault("multi_language_url", "");
        try {
            // Parses with JSONObject first, so invalid JSON throws and the previous translations
            // survive.
            JSONObject object = new JSONObject(json);
            LogUtils.d(TAG, "多语言文件内容：", object);
            translations = GsonUtils.fromJsonMap(object.toString(),
                    new TypeToken<Map<String, Map<String, String>>>() {
                    }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void removeDownloadListener() {
        // downloadLanguage calls made before this runnable runs still see the old listener and do
        // not register a new one.
        LiveApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                DownloadDispatcher.getInstance().removeListener(downloadListener);
                downloadListener = null;
            }
        });
    }


    private String translate(String key, String attachInfo) {
        LogUtils.d(TAG, "key : ", key, "attachInfo : ", attachInfo);

        String content = null;

        Map<String, String> translation = translations.get(key);

        if (translation != null) {
            // Looks up the full locale tag first, then DeviceInfo.getLanguage2, then "en". For
            // example, when the device's tag has no entry but its language does, that entry is
            // used.
            content = translation.get(DeviceInfo.getLocaleTag());

            if (TextUtils.isEmpty(content)) {
                content = translation.get(DeviceInfo.getLanguage2(LiveApplication.getInstance().getApplicationContext()));
            }

            if (TextUtils.isEmpty(content)) {
                content = translation.get("en");
            }
        }

        LogUtils.d(TAG, "content", content);

        if (TextUtils.isEmpty(content)) {
            EventTracker.getEventCenter().track(
                    new EventTracker.AnalyticsEvent("u000_multi_language_resolution_fail")
                            .addParam(key)
                            .addParam(languageUrl));
            return null;
        }

        // The non-greedy pattern takes each brace pair separately, so "{a} and {b}" yields "{a}"
        // then "{b}".
        Matcher matcher = Pattern.compile("\\{.*?\\}").matcher(content);

        String placeholder;
        String placeholderResult;
        while (matcher.find()) {
            placeholder = matcher.group();

            placeholderResult = "";
            try {
                if (!TextUtils.isEmpty(attachInfo)) {
                    // Looks up the placeholder name without braces in attachInfo. The value goes
                    // back through resolve, so a value such as "#other" is translated with the
                    // same attachInfo.
                    placeholderResult = new JSONObject(attachInfo).optString(placeholder.replaceAll("[{}]", ""), "");

                    placeholderResult = resolve(placeholderResult, attachInfo);
                    LogUtils.d(TAG, "placeholderResult", placeholderResult);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Any placeholder left unfilled (no attachInfo, missing field, bad JSON or a failed
            // nested translation) makes the whole result null, with no success event.
            if (TextUtils.isEmpty(placeholderResult)) return null;

            // Escapes the braces so the placeholder matches literally; quoteReplacement keeps any
            // '$' or '\' in the value literal.
            content = content.replaceAll(placeholder.replaceAll("\\{", "\\\\{").replaceAll("\\}", "\\\\}"), Matcher.quoteReplacement(placeholderResult));
        }

        EventTracker.getEventCenter().track(
                new EventTracker.AnalyticsEvent("a000_multi_language_resolution_suceess")
                        .addParam(key)
                        .addParam(languageUrl));
        return content;
    }

    public boolean isKeyReference(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        // A leading '#' marks a string as a translation key.
        return key.startsWith("#");
    }

    /**
     * Non-references, including null and empty strings, come back unchanged; "#welcome" is
     * translated as key "welcome".
     */
    public String resolve(String key, String attachInfo) {
        if (!isKeyReference(key)) {
            return key;
        }

        return translate(key.substring(1, key.length()), attachInfo);
    }
}

/*
 * Tracks, for each of seven prompts, how many more times it may be shown and a stored time, backed
 * by the "prompt_sp" multiprocess SharedPreferences. A prompt is an index from 0 to 6 into the
 * parallel arrays below, and keys names the preference entries. Values load lazily: -1 in memory
 * means not yet read, and the first read writes the default into preferences if the key is absent.
 * The constructor checks that every array holds seven entries and refreshes the cached count of
 * index 5 whenever its key changes in preferences.
 */
package com.cs.glive.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.glive.LiveApplication;
import com.cs.glive.utils.LogUtils;
import com.jb.ga0.commerce.util.io.MultiprocessSharedPreferences;

/**
 * Prompt Pop-up Manager
 * <ul>
 *     <li>Control number of Prompt Pop-up</li>
 *     <li>recording Prompt Pop-up time</li>
 * </ul>
 */
public class PromptManager {

    private static final String TAG = PromptManager.class.getSimpleName();
    private SharedPreferences prefs;
    // the following arrays are indexed by prompt, in the order of keys
    private int[] defaultCounts = new int[]{
            1,
            3,
            1,
            1,
            1,
            1,
            1,
    };
    /**
     * -1 marks a count not yet loaded; getCount replaces it on first use.
     */
    private int[] counts = new int[]{
            -1,
            -1,
            -1,
            -1,
            -1,
            -1,
            -1,
    };
    /**
     * Uses the same -1 sentinel as counts and is filled on the first getTime call.
     */
    private long[] times = new long[]{
            -1,
            -1,
            -1,
            -1,
            -1,
            -1,
            -1,
    };

    /**
     * Count entries use these names directly; time entries use the same name prefixed with
     * "time/".
     */
    private String[] keys = new String[]{
            "permanent_welcome_tip",
            "home_live_guide_v2",
            "live_gift_tip",
            "live_gift_package_tip",
            "location_tip",
            //privacy policy
            "live_privacy_policy",
            "prompt_str_video_new_tip"
    };


    private static class PromptHolder {
        private static final PromptManager instance = new PromptManager();
    }

    private PromptManager() {
        prefs = MultiprocessSharedPreferences.getSharedPreferences(LiveApplication.getInstance(), "prompt_sp", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Only the privacy policy count is re-read; other cached counts keep their
                // in-memory values after an outside change.
                if (key.equals("live_privacy_policy")) {
                    counts[5] = loadCountFromPrefs(5);
                }
            }
        });

        // Any array whose length is not seven stops construction, which keeps the index lookups
        // aligned.
        if (defaultCounts.length != 7) {
            throw new IllegalStateException("mPromptDefaultCount length " + defaultCounts.length + " should be 7");
        }
        if (counts.length != 7) {
            throw new IllegalStateException("mPromptToCount length " + counts.length + " should be 7");
        }
        if (keys.length != 7) {
            throw new IllegalStateException("mPromptToKey length " + keys.length + " should be 7");
        }
        if (times.length != 7) {
            throw new IllegalStateException("mPromptToKey length " + keys.length + " should be 7");
        }
    }

    public static PromptManager getInstance() {
        return PromptHolder.instance;
    }

    private int getDefaultCount(int prompt) {
        LogUtils.logDebug(TAG, "getPromptCount: prompt: " + prompt + " key: " + getKey(prompt) + " default: " + defaultCounts[prompt]);
        return defaultCounts[prompt];
    }

    private String getKey(int prompt) {
        return keys[prompt];
    }

    private String getTimeKey(int prompt) {
        return "time/" + getKey(prompt);
    }

    /**
     * An index outside 0 to 6 throws ArrayIndexOutOfBoundsException from the array access.
     */
    public int getCount(int prompt) {
        int toCount = counts[prompt];
        if (toCount == -1) {
            toCount = loadCountFromPrefs(prompt);
            counts[prompt] = toCount;
        }
        LogUtils.logDebug(TAG, "getPromptCount: prompt: " + prompt + " key: " + getKey(prompt) + " count: " + toCount);
        return toCount;
    }

    /**
     * 如果SP里没有该key，则存个默认值下去。
     */
    private int loadCountFromPrefs(int prompt) {
        String key = getKey(prompt);
        // A stored -1 is treated like a missing key. Example: for index 1 with no entry, the
        // default 3 is written and returned.
        int count = prefs.getInt(key, -1);
        if (count == -1) {
            count = getDefaultCount(prompt);
            setCount(prompt, count);
        }
        LogUtils.logDebug(TAG, "getPromptFormSp: prompt: " + prompt + " key: " + getKey(prompt) + " count: " + count);
        return count;
    }

    private long loadTimeFromPrefs(int prompt) {
        String key = getTimeKey(prompt);
        long time = prefs.getLong(key, -1);
        // A missing time becomes 0, and that 0 is also written back.
        if (time == -1) {
            time = 0;
            setTime(prompt, 0);
        }
        LogUtils.logDebug(TAG, "getPromptFormSp: prompt: " + prompt + " key: " + getKey(prompt) + " count: " + time);
        return time;
    }

    public boolean isNeedPrompt(int prompt) {
        int count = getCount(prompt);
        // -2 means the prompt is always shown
        boolean isNeed = count == -2 || count > 0;
        LogUtils.logDebug(TAG, "isNeedPrompt: prompt: " + prompt + " key: " + getKey(prompt) + " isNeed: " + isNeed);
        return isNeed;
    }

    public void decrementCount(int prompt) {
        int count = getCount(prompt);
        // Counts of 0 and the always-shown -2 stay unchanged; any other count drops by one, so 3
        // becomes 2 and is persisted.
        if (count <= 0) {
            return;
        }
        int result = count - 1;
        LogUtils.logDebug(TAG, "countPrompt: prompt: " + prompt + " key: " + getKey(prompt) + " result: " + result);
        setCount(prompt, result);
    }

    /**
     * 记得使用{@link #getKey(int)}拿到唯一的Key.
     *
     * @param count  剩余显示次数
     */
    public void setCount(int prompt, int count) {
        // The memory cache changes at once, while apply writes the preference asynchronously.
        counts[prompt] = count;
        LogUtils.logDebug(TAG, "setPrompt: prompt: " + prompt + " key: " + getKey(prompt) + " count: " + count);
        prefs.edit().putInt(getKey(prompt), count).apply();
    }

    public void setTime(int prompt, long time) {
        times[prompt] = time;
        prefs.edit().putLong(getTimeKey(prompt), time).apply();
    }

    /**
     * Returns 0 when no time was ever stored.
     */
    public long getTime(int prompt) {
        long time = times[prompt];
        if (time == -1L) {
            time = loadTimeFromPrefs(prompt);
            times[prompt] = time;
        }
        LogUtils.logDebug(TAG, "getPromptTime: prompt: " + prompt + " key: " + getTimeKey(prompt) + " time: " + time);
        return time;
    }
}

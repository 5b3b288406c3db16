/*
 * Collects analytics events as JSON in one in-memory list owned by a lazily created singleton,
 * where every change to the list happens under the instance lock. Before init() is called, events
 * only accumulate, up to 500, with the oldest dropped first. After init(), reaching 20 events, an
 * explicit immediate call, or the daily alarm runs flush(). Start and end records are kept as JSON
 * string arrays in preferences. Flush merges them into the batch, removes them from preferences,
 * writes the batch to the debug log and empties the list. The many short methods on both classes
 * only forward to track() or put().
 */
package com.cs.glive.common.stats;

import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's event tracking: events are kept in order and written to the log in batches. Until init()
 * (the privacy policy agreed) they only wait; start and end records that could not reach
 * StatsService are saved and go out with the next batch.
 */
public class EventTracker {

    /**
     * Name of the preferences file that save() writes and flush() reads back.
     */
    private static final String PREFS = "event_tracker";
    /**
     * Caps the list. Before init, the 501st event removes the first one.
     */
    private static final int MAX_PENDING = 500;

    private final List<JSONObject> pending = new ArrayList<>();
    private boolean initialized;

    /**
     * Holder is loaded on the first getInstance call, and the JVM's class initialisation makes
     * creating the single instance thread-safe.
     */
    private static class Holder {
        private static final EventTracker INSTANCE = new EventTracker();
    }

    public static EventTracker getInstance() {
        return Holder.INSTANCE;
    }

    public static EventTracker getCenter() {
        return getInstance();
    }

    public static EventTracker getEventCenter() {
        return getInstance();
    }

    public synchronized void init() {
        // The flag is set first, because flush() returns early while it is false.
        initialized = true;
        flush();
    }

    public synchronized void track(AnalyticsEvent event) {
        if (event == null) {
            return;
        }
        if (pending.size() >= MAX_PENDING) {
            // Removing index 0 drops the oldest event, so the newest are kept.
            pending.remove(0);
        }
        pending.add(event.toJson());
        LogUtils.logDebug("EventTracker", event);
        // Before init, nothing is flushed at any size, so the cap above is what bounds the list.
        if (initialized && pending.size() >= 20) {
            flush();
        }
    }

    public void report(AnalyticsEvent event) {
        track(event);
    }

    public void upload(AnalyticsEvent event) {
        track(event);
    }

    public void log(AnalyticsEvent event) {
        track(event);
    }

    public void post(AnalyticsEvent event) {
        track(event);
    }

    public void send(AnalyticsEvent event) {
        track(event);
    }

    /**
     * An event serialized in another process (StatsService).
     */
    public synchronized void submitEvent(String event) {
        try {
            // The string must be a JSON object. A malformed one is logged and dropped. The event
            // is not flushed here and waits for the next flush.
            pending.add(new JSONObject(event));
        } catch (JSONException e) {
            LogUtils.logError("EventTracker", event, e);
        }
    }

    public void recordEvent(String event) {
        submitEvent(event);
    }

    public void trackEvent(AnalyticsEvent event) {
        track(event);
    }

    public void trackEntrance(AnalyticsEvent event) {
        // Changes the caller's event object itself, because put returns the same instance.
        track(event.put("entrance_event", true));
    }

    public synchronized void trackImmediately(AnalyticsEvent event) {
        // Both steps run under one lock. Before init, flush does nothing, so the event still
        // waits.
        track(event);
        flush();
    }

    public synchronized void uploadNow(AnalyticsEvent event) {
        trackImmediately(event);
    }

    public synchronized void onDailyAlarm() {
        flush();
    }

    public JSONObject serializeStart(AnalyticsEvent event) {
        return serialize(event, "start");
    }

    public JSONObject serializeEnd(AnalyticsEvent event) {
        return serialize(event, "end");
    }

    private JSONObject serialize(AnalyticsEvent event, String phase) {
        JSONObject json = event.toJson();
        try {
            json.put("phase", phase);
            // These keys are written after the event's own fields, so a "time" set with setTime is
            // overwritten by the current millis.
            json.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            LogUtils.logError("EventTracker", e);
        }
        return json;
    }

    public void saveStart(String start) {
        save("saved_starts", start);
    }

    public void saveEnd(String end) {
        save("saved_ends", end);
    }

    private synchronized void save(String key, String record) {
        PrefsHelper prefs = PrefsHelper.getInstance(PREFS);
        try {
            // A missing key reads as an empty array, so the first record starts a new list.
            JSONArray saved = new JSONArray(prefs.getStringWithDefault(key, "[]"));
            saved.put(record);
            prefs.putString(key, saved.toString());
        } catch (JSONException e) {
            // If the stored value is not valid JSON, it is replaced by an array holding only this
            // record, and the earlier records are lost.
            prefs.putString(key, new JSONArray().put(record).toString());
        }
    }

    /**
     * Hands the waiting events on, with the saved start and end records, once initialised.
     */
    private synchronized void flush() {
        if (!initialized) {
            return;
        }
        PrefsHelper prefs = PrefsHelper.getInstance(PREFS);
        for (String key : new String[]{"saved_starts", "saved_ends"}) {
            // The try wraps the whole inner loop, so one unparseable entry stops the reading of
            // every later entry under that key.
            try {
                JSONArray saved = new JSONArray(prefs.getStringWithDefault(key, "[]"));
                for (int i = 0; i < saved.length(); i++) {
                    pending.add(new JSONObject(saved.getString(i)));
                }
            } catch (JSONException e) {
                LogUtils.logError("EventTracker", key, e);
            }
            // The key is removed whatever happened, so each saved record is merged into at most
            // one batch.
            prefs.remove(key);
        }
        LogUtils.logDebug("EventTracker", "flush", new JSONArray(pending));
        // After clearing, the list starts empty for the next batch.
        pending.clear();
    }

    /**
     * One event: its id and the fields set on it, in order.
     */
    public static class AnalyticsEvent {

        private final String id;
        /**
         * LinkedHashMap keeps the order of the first insertion. Setting a key again replaces its
         * value but keeps its place.
         */
        private final Map<String, Object> fields = new LinkedHashMap<>();

        public AnalyticsEvent(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /**
         * Every public setter below goes through this method and returns the same instance, so
         * calls can be chained.
         */
        AnalyticsEvent put(String name, Object value) {
            fields.put(name, value);
            return this;
        }

        public Object get(String name) {
            return fields.get(name);
        }

        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                // The id is written first. A field named "id", set through withId, then overwrites
                // it in the JSON.
                json.put("id", id);
                for (Map.Entry<String, Object> field : fields.entrySet()) {
                    // A null value becomes JSONObject.NULL, so the key is still present in the
                    // output.
                    json.put(field.getKey(), field.getValue() == null ? JSONObject.NULL : field.getValue());
                }
            } catch (JSONException e) {
                LogUtils.logError("EventTracker", e);
            }
            return json;
        }

        @Override
        public String toString() {
            return toJson().toString();
        }

        public AnalyticsEvent addParam(Object value) {
            // Several setters share a key: addParam, putParam, setParam and withParam all write
            // "param", and the last call wins.
            return put("param", value);
        }

        public AnalyticsEvent addValue(Object value) {
            return put("value", value);
        }

        public AnalyticsEvent putDuration(Object value) {
            return put("duration", value);
        }

        public AnalyticsEvent putExtra(Object value) {
            return put("extra", value);
        }

        public AnalyticsEvent putParam(Object value) {
            return put("param", value);
        }

        public AnalyticsEvent putValue(Object value) {
            return put("value", value);
        }

        public AnalyticsEvent setActId(Object value) {
            return put("act_id", value);
        }

        public AnalyticsEvent setAction(Object value) {
            return put("action", value);
        }

        public AnalyticsEvent setActionWay(Object value) {
            return put("action_way", value);
        }

        public AnalyticsEvent setCount(Object value) {
            return put("count", value);
        }

        public AnalyticsEvent setDetail(Object value) {
            return put("detail", value);
        }

        public AnalyticsEvent setEntrance(Object value) {
            return put("entrance", value);
        }

        public AnalyticsEvent setErrorMessage(Object value) {
            return put("error_message", value);
        }

        public AnalyticsEvent setEventValue(Object value) {
            return put("event_value", value);
        }

        public AnalyticsEvent setExtra(Object value) {
            return put("extra", value);
        }

        public AnalyticsEvent setItemId(Object value) {
            return put("item_id", value);
        }

        public AnalyticsEvent setMessage(Object value) {
            return put("message", value);
        }

        public AnalyticsEvent setMessageId(Object value) {
            return put("message_id", value);
        }

        public AnalyticsEvent setObject(Object value) {
            return put("object", value);
        }

        public AnalyticsEvent setObjectId(Object value) {
            return put("object_id", value);
        }

        public AnalyticsEvent setOriginId(Object value) {
            return put("origin_id", value);
        }

        public AnalyticsEvent setPage(Object value) {
            return put("page", value);
        }

        public AnalyticsEvent setPageName(Object value) {
            return put("page_name", value);
        }

        public AnalyticsEvent setPageTitle(Object value) {
            return put("page_title", value);
        }

        public AnalyticsEvent setParam(Object value) {
            return put("param", value);
        }

        public AnalyticsEvent setParam1(Object value) {
            return put("param1", value);
        }

        public AnalyticsEvent setParam2(Object value) {
            return put("param2", value);
        }

        public AnalyticsEvent setPlan(Object value) {
            return put("plan", value);
        }

        public AnalyticsEvent setPlatform(Object value) {
            return put("platform", value);
        }

        public AnalyticsEvent setPosition(Object value) {
            return put("position", value);
        }

        public AnalyticsEvent setPriceText(Object value) {
            return put("price_text", value);
        }

        public AnalyticsEvent setProviderKey(Object value) {
            return put("provider_key", value);
        }

        public AnalyticsEvent setReason(Object value) {
            return put("reason", value);
        }

        public AnalyticsEvent setRelation(Object value) {
            return put("relation", value);
        }

        public AnalyticsEvent setRemark(Object value) {
            return put("remark", value);
        }

        public AnalyticsEvent setRole(Object value) {
            return put("role", value);
        }

        public AnalyticsEvent setRoomType(Object value) {
            return put("room_type", value);
        }

        public AnalyticsEvent setSource(Object value) {
            return put("source", value);
        }

        public AnalyticsEvent setSourceType(Object value) {
            return put("source_type", value);
        }

        public AnalyticsEvent setStatsTag(Object value) {
            return put("stats_tag", value);
        }

        public AnalyticsEvent setTab(Object value) {
            return put("tab", value);
        }

        public AnalyticsEvent setTabName(Object value) {
            return put("tab_name", value);
        }

        public AnalyticsEvent setTag(Object value) {
            return put("tag", value);
        }

        public AnalyticsEvent setTarget(Object value) {
            return put("target", value);
        }

        public AnalyticsEvent setTargetId(Object value) {
            return put("target_id", value);
        }

        public AnalyticsEvent setTargetUserId(Object value) {
            return put("target_user_id", value);
        }

        public AnalyticsEvent setTime(Object value) {
            return put("time", value);
        }

        public AnalyticsEvent setType(Object value) {
            return put("type", value);
        }

        public AnalyticsEvent setUserId(Object value) {
            return put("user_id", value);
        }

        public AnalyticsEvent setValue(Object value) {
            return put("value", value);
        }

        public AnalyticsEvent setVersion(Object value) {
            return put("version", value);
        }

        public AnalyticsEvent withAction(Object value) {
            return put("action", value);
        }

        public AnalyticsEvent withCategory(Object value) {
            return put("category", value);
        }

        public AnalyticsEvent withExtra(Object value) {
            return put("extra", value);
        }

        public AnalyticsEvent withFrom(Object value) {
            return put("from", value);
        }

        public AnalyticsEvent withId(Object value) {
            return put("id", value);
        }

        public AnalyticsEvent withObject(Object value) {
            return put("object", value);
        }

        public AnalyticsEvent withPage(Object value) {
            return put("page", value);
        }

        public AnalyticsEvent withParam(Object value) {
            return put("param", value);
        }

        public AnalyticsEvent withPosition(Object value) {
            return put("position", value);
        }

        public AnalyticsEvent withRankStatic(Object value) {
            return put("rank_static", value);
        }

        public AnalyticsEvent withReason(Object value) {
            return put("reason", value);
        }

        public AnalyticsEvent withResult(Object value) {
            return put("result", value);
        }

        public AnalyticsEvent withSource(Object value) {
            return put("source", value);
        }

        public AnalyticsEvent withTargetId(Object value) {
            return put("target_id", value);
        }

        public AnalyticsEvent withType(Object value) {
            return put("type", value);
        }

        public AnalyticsEvent withUserId(Object value) {
            return put("user_id", value);
        }

        public AnalyticsEvent withValue(Object value) {
            return put("value", value);
        }
    }

    /**
     * An event named in the short form.
     */
    public static class Event extends AnalyticsEvent {
        public Event(String id) {
            super(id);
        }
    }
}

package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qalsdk.QALSDKManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer;

/**
 * Stand-in for the Tencent IM SDK (not served by any registry): a small client of the message relay
 * that the server stand-in keeps under /im (stubserver.routes.MsgRoutes). Signing in opens a
 * session and brings the user's kept messages; a poll every 300 ms then brings what others send to the
 * user's one-to-one conversations and to the groups (live rooms) the user has joined, and hands it
 * to the message listeners on the main thread. Results of calls come back on the main thread too.
 */
public class TIMManager {
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_NETWORK = 6012;
    static final int ERR_KICKED = 6208;
    private static final long POLL_MS = 300;

    private static final TIMManager INSTANCE = new TIMManager();

    private final Map<String, TIMConversation> conversations = new LinkedHashMap<>();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService requests = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "im-relay");
        thread.setDaemon(true);
        return thread;
    });
    private Handler mainHandler;
    private TIMUserStatusListener userStatusListener;
    private volatile String loginUser = "";
    private volatile String session;
    private volatile int generation;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        // Always gives this fixed text, whereas the SDK reports its own version string.
        return "relay-1";
    }

    /**
     * Does nothing here, whereas the SDK turns off its automatic usage reporting when this is
     * called.
     */
    public void disableAutoReport() {
    }

    /**
     * The level is ignored because nothing is logged here, whereas the SDK filters its own log
     * output by it.
     */
    public void setLogLevel(TIMLogLevel level) {
    }

    /**
     * Also ignored, whereas the SDK uses this to switch printing of its log to the console on or
     * off.
     */
    public void setLogPrintEnable(boolean enable) {
    }

    /**
     * Only checks that a context was given and sets nothing up, whereas the SDK initialises itself
     * in this call.
     */
    public boolean init(Context context) {
        return context != null;
    }

    /**
     * The settings are dropped, whereas the SDK applies them to how it handles groups.
     */
    public void initGroupSettings(TIMGroupSettings settings) {
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /** The signed-in identifier, or "" when nobody is signed in. */
    public String getLoginUser() {
        return loginUser;
    }

    /** Opens a relay session for the user with the signature the app server handed out. */
    public void login(int appId, final TIMUser user, String userSig, final TIMCallBack callBack) {
        JSONObject body;
        try {
            // The appId is never sent to the relay, whereas the SDK needs it to reach the right
            // application.
            body = new JSONObject().put("identifier", user.getIdentifier()).put("user_sig", userSig);
        } catch (JSONException e) {
            callBack.onError(6017, e.toString());
            return;
        }
        final int gen = ++generation;
        call("POST", "/im/login", body, null, new TIMValueCallBack<JSONObject>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess(JSONObject result) {
                if (gen != generation) {
                    callBack.onError(6013, "login superseded");
                    return;
                }
                synchronized (conversations) {
                    conversations.clear();
                }
                session = result.optString("session");
                loginUser = user.getIdentifier();
                store(result.optJSONArray("messages"));
                JSONObject reads = result.optJSONObject("reads");
                for (Iterator<String> it = reads == null ? Collections.<String>emptyIterator() : reads.keys(); it.hasNext(); ) {
                    String key = it.next();
                    int colon = key.indexOf(':');
                    getConversation(TIMConversationType.valueOf(key.substring(0, colon)), key.substring(colon + 1))
                            .readSeq = reads.optLong(key);
                }
                poll(gen, session, result.optLong("seq"));
                callBack.onSuccess();
            }
        });
    }

    public void logout(final TIMCallBack callBack) {
        String oldSession = session;
        generation++;
        session = null;
        loginUser = "";
        synchronized (conversations) {
            conversations.clear();
        }
        call("POST", "/im/logout", new JSONObject(), oldSession, new TIMValueCallBack<JSONObject>() {
            @Override
            public void onError(int code, String desc) {
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        });
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        if (type == null || peer == null || peer.isEmpty()) {
            return null;
        }
        synchronized (conversations) {
            String key = type.name() + ":" + peer;
            TIMConversation conversation = conversations.get(key);
            if (conversation == null) {
                conversation = new TIMConversation(type, peer);
                conversations.put(key, conversation);
            }
            return conversation;
        }
    }

    /** The conversations that hold at least one message on this device. */
    public List<TIMConversation> getConversionList() {
        List<TIMConversation> list = new ArrayList<>();
        synchronized (conversations) {
            for (TIMConversation conversation : conversations.values()) {
                if (conversation.lastMessage() != null) {
                    list.add(conversation);
                }
            }
        }
        return list;
    }

    /** Drops the conversation here and its messages for this user on the relay. */
    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        if (!deleteConversation(type, peer)) {
            return false;
        }
        try {
            post("/im/clear", new JSONObject().put("type", type.name()).put("peer", peer), null);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /** Drops the conversation from this device only. */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        if (type == null || peer == null) {
            return false;
        }
        synchronized (conversations) {
            return conversations.remove(type.name() + ":" + peer) != null;
        }
    }

    // ---- the relay ----

    void post(String path, JSONObject body, TIMValueCallBack<JSONObject> callBack) {
        call("POST", path, body, session, callBack);
    }

    void get(String path, TIMValueCallBack<JSONObject> callBack) {
        call("GET", path, null, session, callBack);
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void call(final String method, final String path, final JSONObject body, final String sessionId,
            final TIMValueCallBack<JSONObject> callBack) {
        if (sessionId == null && !path.equals("/im/login")) {
            onMain(() -> {
                if (callBack != null) {
                    callBack.onError(ERR_NOT_LOGGED_IN, "not logged in");
                }
            });
            return;
        }
        requests.execute(() -> {
            int code;
            String desc;
            JSONObject result = null;
            try {
                result = request(method, path, body, sessionId);
                code = result.optInt("code");
                desc = result.optString("message");
            } catch (IOException e) {
                code = ERR_NETWORK;
                desc = String.valueOf(e.getMessage());
            }
            final int finalCode = code;
            final String finalDesc = desc;
            final JSONObject finalResult = result;
            onMain(() -> {
                if (callBack == null) {
                    return;
                }
                if (finalCode == 0) {
                    callBack.onSuccess(finalResult);
                } else {
                    callBack.onError(finalCode, finalDesc);
                }
            });
        });
    }

    private static JSONObject request(String method, String path, JSONObject body, String sessionId) throws IOException {
        StubServer server = StubServer.get();
        if (server == null) {
            throw new IOException("the message relay is not running");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(60000);
            if (sessionId != null) {
                connection.setRequestProperty("X-IM-Session", sessionId);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            try {
                return new JSONObject(text.toString("UTF-8"));
            } catch (JSONException e) {
                throw new IOException("relay answered " + connection.getResponseCode() + ": " + text, e);
            }
        } finally {
            connection.disconnect();
        }
    }

    private void onMain(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    /** Polls the relay for this session until it ends, telling the connection listener of changes. */
    private void poll(final int gen, final String sessionId, final long fromSeq) {
        Thread thread = new Thread(() -> {
            long seq = fromSeq;
            boolean connected = true;
            while (gen == generation) {
                try {
                    JSONObject result = request("GET", "/im/poll?after=" + seq, null, sessionId);
                    if (!connected) {
                        connected = true;
                        onMain(() -> QALSDKManager.getInstance().notifyConnected());
                    }
                    if (result.optInt("code") == ERR_KICKED) {
                        onMain(() -> kicked(gen));
                        return;
                    }
                    seq = result.optLong("seq", seq);
                    final JSONArray messages = result.optJSONArray("messages");
                    if (messages != null && messages.length() > 0) {
                        onMain(() -> deliver(gen, messages));
                    }
                    Thread.sleep(POLL_MS);
                } catch (InterruptedException stop) {
                    return;
                } catch (IOException e) {
                    if (connected) {
                        connected = false;
                        final String desc = String.valueOf(e.getMessage());
                        onMain(() -> QALSDKManager.getInstance().notifyDisconnected(ERR_NETWORK, desc));
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException stop) {
                        return;
                    }
                }
            }
        }, "im-relay-poll");
        thread.setDaemon(true);
        thread.start();
    }

    private void kicked(int gen) {
        if (gen != generation) {
            return;
        }
        generation++;
        session = null;
        loginUser = "";
        if (userStatusListener != null) {
            userStatusListener.onForceOffline();
        }
    }

    /** Keeps the relay's messages (oldest first) and returns the ones new to this device. */
    private List<TIMMessage> store(JSONArray array) {
        List<TIMMessage> fresh = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            TIMMessage msg = TIMMessage.fromJson(json);
            TIMConversationType type = TIMConversationType.valueOf(json.optString("type"));
            String peer = type == TIMConversationType.C2C && loginUser.equals(msg.sender)
                    ? json.optString("to") : type == TIMConversationType.C2C ? msg.sender : json.optString("to");
            TIMConversation conversation = getConversation(type, peer);
            if (json.optBoolean("online")) {
                msg.conversation = conversation;
                fresh.add(msg);
            } else if (conversation.addLocal(msg) == msg) {
                fresh.add(msg);
            }
        }
        return fresh;
    }

    private void deliver(int gen, JSONArray array) {
        if (gen != generation) {
            return;
        }
        List<TIMMessage> fresh = new ArrayList<>();
        for (TIMMessage msg : store(array)) {
            if (!msg.isSelf()) {
                fresh.add(0, msg);
            }
        }
        if (fresh.isEmpty()) {
            return;
        }
        for (TIMMessageListener listener : listeners) {
            if (listener.onNewMessages(fresh)) {
                break;
            }
        }
    }
}

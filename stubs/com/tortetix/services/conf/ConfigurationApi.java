package com.tortetix.services.conf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.tortetix.microservicesbase.b;
import com.tortetix.microservicesbase.exception.InvalidArgumentException;
import com.tortetix.microservicesbase.exception.MissingArgumentException;
import com.tortetix.microservicesbase.exception.NoNetworkException;
import com.tortetix.microservicesbase.exception.ProcessException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stand-in: the configuration service client of the maker's micro-services SDK (no file of it in
 * the first commit). It asks the configuration service for one key's values, with the app's
 * params in the query, and answers on the main thread. The service's url goes through the app's
 * server setting (the system property glive.server).
 */
public class ConfigurationApi {

    private static final String SERVICE_URL = "https://conf.services.example";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void getConfiguation(Context context, final String key, final Map<String, String> params,
                                       final b<Map<String, String>> callback)
            throws MissingArgumentException, InvalidArgumentException, ProcessException, NoNetworkException {
        if (key == null || callback == null) {
            throw new MissingArgumentException("key and callback are required");
        }
        if (key.trim().isEmpty()) {
            throw new InvalidArgumentException("empty key");
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            throw new NoNetworkException("no network");
        }
        final String url;
        try {
            StringBuilder query = new StringBuilder("key=").append(URLEncoder.encode(key, "UTF-8"));
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    query.append('&').append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
            }
            String base = System.getProperty("glive.server", SERVICE_URL);
            url = base + "/conf/v1/configuration?" + query;
        } catch (Exception e) {
            throw new ProcessException(String.valueOf(e));
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Map<String, String> values = fetch(url);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.a(values);
                        }
                    });
                } catch (final Exception e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.a(e);
                        }
                    });
                }
            }
        });
    }

    private static Map<String, String> fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        int code = connection.getResponseCode();
        if (code != 200) {
            throw new ProcessException("configuration service answered " + code);
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        JSONObject values = new JSONObject(bytes.toString("UTF-8")).optJSONObject("values");
        Map<String, String> result = new HashMap<>();
        if (values != null) {
            for (Iterator<String> it = values.keys(); it.hasNext(); ) {
                String name = it.next();
                result.put(name, values.optString(name));
            }
        }
        return result;
    }
}

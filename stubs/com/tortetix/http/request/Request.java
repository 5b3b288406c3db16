package com.tortetix.http.request;

import com.tortetix.http.HttpMethod;
import com.tortetix.http.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in: a request of the account SDK's HTTP client, sent with HttpURLConnection to the url
 * as the app's one server setting gives it (the system property glive.server, see
 * ServerHosts.resolve). Params go in
 * the query string, the content is the body. A signed request carries the HMAC-SHA256 (hex) of
 * "METHOD path?query" and the body in the named header; a verified request refuses a response whose
 * X-Signature is not the same HMAC of its body. The secret key of the payload cipher is kept: the
 * server stand-in takes plain payloads.
 */
public class Request {

    private final Builder builder;

    private Request(Builder builder) {
        this.builder = builder;
    }

    public Response execute() throws IOException {
        String query = builder.query();
        String pathAndQuery = builder.path + (query.isEmpty() ? "" : "?" + query);
        HttpURLConnection connection = (HttpURLConnection) new URL(resolve(builder.url + pathAndQuery)).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod(builder.method.name());
        for (Map.Entry<String, String> header : builder.headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        byte[] body = builder.content == null ? new byte[0] : builder.content.getBytes("UTF-8");
        if (builder.signHeader != null) {
            connection.setRequestProperty(builder.signHeader,
                    hmac(builder.signKey, builder.method.name() + " " + pathAndQuery + "\n" + new String(body, "UTF-8")));
        }
        if (builder.content != null && builder.method != HttpMethod.GET && builder.method != HttpMethod.HEAD) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        int code = connection.getResponseCode();
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String text = "";
        if (in != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            text = bytes.toString("UTF-8");
        }
        String signature = connection.getHeaderField("X-Signature");
        connection.disconnect();
        if (builder.verify && builder.signKey != null && signature != null
                && !signature.equals(hmac(builder.signKey, text))) {
            throw new IOException("response signature mismatch");
        }
        return new Response(code, connection.getResponseMessage(), text);
    }

    private static String resolve(String url) {
        String override = System.getProperty("glive.server");
        int scheme = url.indexOf("://");
        if (override == null || scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        return override + (path < 0 ? "" : url.substring(path));
    }

    private static String hmac(String key, String text) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static class Builder {
        private String url = "";
        private String path = "";
        private HttpMethod method = HttpMethod.GET;
        private final Map<String, String> params = new LinkedHashMap<>();
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String content;
        private String secretKey;
        private String signHeader;
        private String signKey;
        private boolean verify;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder addParams(String name, String value) {
            params.put(name, value);
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder secretKey(String secretKey) {
            this.secretKey = secretKey;
            return this;
        }

        public Builder sign(boolean sign, String header, String key) {
            this.signHeader = sign ? header : null;
            this.signKey = sign ? key : null;
            return this;
        }

        public Builder verify(boolean verify) {
            this.verify = verify;
            return this;
        }

        public Request build() {
            return new Request(this);
        }

        private String query() throws IOException {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
            return query.toString();
        }
    }
}

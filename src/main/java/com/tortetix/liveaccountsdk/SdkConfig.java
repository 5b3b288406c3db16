/*
 * Loads the SDK's client credentials from a JSON file in res/raw into a four-slot array, which the
 * getters return by index: slot 0 is the client id, 1 the client secret, 2 the signature key and 3
 * the secret key. init chooses the test or production file and must succeed before any getter is
 * called, or the getters throw IllegalArgumentException.
 */
package com.tortetix.liveaccountsdk;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfig {
    /**
     * Never assigned, so each init call reloads the config.
     */
    private static boolean configLoaded;
    private static String[] clientId = new String[4];
    /**
     * Set only after all four values are read; a failed init leaves it unchanged.
     */
    private static boolean initialized;

    public static String getClientId() {
        if (initialized) {
            return clientId[0];
        }
        throw new IllegalArgumentException("the context have not init");
    }

    public static String getClientSecret() {
        if (initialized) {
            return clientId[1];
        }
        throw new IllegalArgumentException("the context have not init");
    }

    public static String getSignatureKey() {
        if (initialized) {
            return clientId[2];
        }
        throw new IllegalArgumentException("the context have not init");
    }

    public static String getSecretKey() {
        if (initialized) {
            return clientId[3];
        }
        throw new IllegalArgumentException("the context have not init");
    }

    public static void init(Context context) {
        init(context, false);
    }

    public static void init(Context context, boolean isTestMode) {
        if (context == null) {
            throw new IllegalArgumentException("the context have not init");
        } else if (!configLoaded) {
            try {
                // getIdentifier returns 0 for a missing resource, and openRawResource then throws
                // Resources.NotFoundException, which is mapped below to IllegalArgumentException;
                // an empty or malformed file raises JSONException instead.
                JSONObject clientJson = new JSONObject(readStream(context.getResources().openRawResource(isTestMode ? context.getResources().getIdentifier("gomo_account_state_config", "raw", context.getPackageName()) : context.getResources().getIdentifier("gomo_account_config", "raw", context.getPackageName()))));
                // optString gives an empty string for an absent key, so a file missing a field
                // still initializes, with that slot empty.
                clientId[0] = clientJson.optString("gomo_account_client_id");
                clientId[1] = clientJson.optString("gomo_account_client_secret");
                clientId[2] = clientJson.optString("gomo_account_signature_key");
                clientId[3] = clientJson.optString("gomo_account_secret_key");
                initialized = true;
            } catch (Resources.NotFoundException e) {
                throw new IllegalArgumentException("Need to add config.json in res/raw");
            } catch (JSONException e2) {
                throw new IllegalArgumentException(e2.getMessage() + " check your res/raw/config.json ");
            }
        }
    }

    /**
     * Reads the stream in 1024-byte chunks until read returns -1 and decodes the bytes with the
     * platform default charset; both streams are closed in finally, and close errors are ignored.
     */
    private static String readStream(InputStream inputStream) {
        String content = "";
        ByteArrayOutputStream outputStream = null;
        try {
            byte[] buffer = new byte[1024];
            outputStream = new ByteArrayOutputStream();
            while (true) {
                int len = inputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            content = outputStream.toString();
        } catch (IOException e) {
            // a read failure yields an empty config
            content = "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex2) {
                }
            }
        }
        return content;
    }
}

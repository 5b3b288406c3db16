/*
 * Loads client credentials from a JSON raw resource into a static three-slot array and hands two
 * of them out through getters. loadConfig must run before getClientId or getSignatureKey, which
 * throw IllegalArgumentException until a load has succeeded. The resource is looked up by name at
 * run time, and the stage test setting picks a different name.
 */
package com.tortetix.transaction;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountConfig {
    private static boolean configLoaded = false;
    /**
     * Slot 0 holds the client id, slot 1 the client secret and slot 2 the signature key, all
     * filled by loadConfig; slot 1 has no getter here.
     */
    private static String[] config = new String[3];
    /**
     * Set only after the resource has parsed, so a load that throws leaves both getters throwing.
     */
    private static boolean initialized = false;

    public static String getClientId() {
        if (!initialized) {
            throw new IllegalArgumentException("the context have not init");
        }
        return config[0];
    }

    public static String getSignatureKey() {
        if (!initialized) {
            throw new IllegalArgumentException("the context have not init");
        }
        return config[2];
    }

    public static void loadConfig(Context context) {
        loadConfig(context, false);
    }

    public static void loadConfig(Context context, boolean stageTest) {
        if (context == null) {
            throw new IllegalArgumentException("the context have not init");
        } else if (!configLoaded) {
            try {
                int resId;
                // getIdentifier returns 0 when no raw resource has that name, and openRawResource
                // then throws Resources.NotFoundException, which the first catch turns into an
                // IllegalArgumentException.
                if (stageTest) {
                    resId = context.getResources().getIdentifier("gomo_account_state_config", "raw", context.getPackageName());
                } else {
                    resId = context.getResources().getIdentifier("gomo_account_config", "raw", context.getPackageName());
                }
                // readStream returns an empty string when reading fails, and the JSONObject
                // constructor rejects that with a JSONException, so a read error also ends in
                // IllegalArgumentException.
                JSONObject jsonObject = new JSONObject(readStream(context.getResources().openRawResource(resId)));
                // optString yields an empty string for a missing key, so an absent field stores ""
                // rather than failing the load.
                config[0] = jsonObject.optString("gomo_account_client_id");
                config[1] = jsonObject.optString("gomo_account_client_secret");
                config[2] = jsonObject.optString("gomo_account_signature_key");
                initialized = true;
            } catch (Resources.NotFoundException e) {
                throw new IllegalArgumentException("Need to add config.json in res/raw");
            } catch (JSONException e) {
                throw new IllegalArgumentException(e.getMessage() + " check your res/raw/config.json ");
            }
        }
    }

    /** Reads the whole stream as text; returns an empty string on read errors. */
    private static String readStream(InputStream in) {
        ByteArrayOutputStream bos = null;
        try {
            byte[] buffer = new byte[1024];
            bos = new ByteArrayOutputStream();
            while (true) {
                // read returns -1 only at end of stream, and len can be below 1024, so only that
                // many bytes are copied.
                int len = in.read(buffer);
                if (len == -1) {
                    break;
                }
                bos.write(buffer, 0, len);
            }
            bos.flush();
            // toString decodes the bytes with the platform default charset.
            return bos.toString();
        } catch (IOException e) {
            return "";
        } finally {
            // This runs on both the success and the error path, so the resource stream is always
            // closed; close failures are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e3) {
                }
            }
        }
    }
}

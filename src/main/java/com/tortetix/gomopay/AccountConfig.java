/*
 * Reads account settings from a raw JSON resource into a static four-slot array and hands three of
 * them out through getters. Each getter throws until a load has succeeded. init loads the live
 * resource, while load chooses the live or the test resource by name, reads the whole stream into
 * a string, parses it and fills the slots by key. A missing resource and malformed JSON both
 * surface as IllegalArgumentException. All state is static, so one config is shared by the whole
 * process.
 */
package com.tortetix.gomopay;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountConfig {
  private static boolean initialized = false;
  private static boolean loaded = false;
  /**
   * Slots by index as filled in load: 0 client id, 1 client secret, 2 signature key, 3 secret key.
   */
  private static String[] values = new String[4];

  public static boolean isInitialized() {
    return initialized;
  }

  public static String getClientId() {
    if (!initialized) {
      throw new IllegalArgumentException("the context have not init");
    }

    return values[0];
  }

  public static String getSignatureKey() {
    if (!initialized) {
      throw new IllegalArgumentException("the context have not init");
    }

    return values[2];
  }

  public static String getSecretKey() {
    if (!initialized) {
      throw new IllegalArgumentException("the context have not init");
    }

    return values[3];
  }

  /**
   * Loads the account config from res/raw/gomo_account_config
   */
  public static void init(Context context) {
    load(context, false);
  }

  /**
   * Load account information, from the test config when isTestMode is set
   */
  public static void load(Context context, boolean isTestMode) {
    if (context == null) {
      throw new IllegalArgumentException("the context have not init");
    }

    if (loaded) {
      return;
    }

    try {
      // getIdentifier returns 0 when no raw resource has that name, and openRawResource(0) then
      // throws Resources.NotFoundException, which is caught below.
      int configResId = isTestMode
          ? context.getResources().getIdentifier("gomo_account_state_config", "raw", context.getPackageName())
          : context.getResources().getIdentifier("gomo_account_config", "raw", context.getPackageName());

      InputStream inputStream = context.getResources().openRawResource(configResId);
      String configStr = readStream(inputStream);

      JSONObject jsonObj = new JSONObject(configStr);

      // optString yields an empty string for a missing key, so an absent entry loads as empty
      // instead of failing.
      values[0] = jsonObj.optString("gomo_account_client_id");
      values[1] = jsonObj.optString("gomo_account_client_secret");
      values[2] = jsonObj.optString("gomo_account_signature_key");
      values[3] = jsonObj.optString("gomo_account_secret_key");

      initialized = true;
    } catch (Resources.NotFoundException e) {
      throw new IllegalArgumentException(
          "Need to add config.json in res/raw");
    } catch (JSONException e) {
      throw new IllegalArgumentException(
          e.getMessage() + " check your res/raw/config.json ");
    }
  }

  private static String readStream(InputStream is) {
    ByteArrayOutputStream bo = null;
    try {
      byte[] buffer = new byte[1024];
      bo = new ByteArrayOutputStream();
      int count = 0;
      // Copies the stream in 1 KB chunks until read returns -1. An IOException yields an empty
      // string, which the JSONObject constructor rejects, so load reports it as a JSON error.
      while ((count = is.read(buffer)) != -1) {
        bo.write(buffer, 0, count);
      }
      bo.flush();
      return bo.toString();
    } catch (IOException e) {
      return "";
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
        }
      }
      if (bo != null) {
        try {
          bo.close();
        } catch (IOException e) {
        }
      }
    }
  }
}

/*
 * Checks that a value written through one PrefsStore under the name pay_auth is read back by a
 * second store opened on the same name. It then checks that remove clears the value, so
 * getStringOrDefault returns its fallback, and that the app's string resources resolve under a
 * plain Application.
 */
package com.tortetix.gomopay.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.cs.glive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsStoreTest {

    @Test
    public void valuesOutliveTheStoreAndTheAppResourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsStore store = new PrefsStore(context, "pay_auth");
        store.putString("order", "o-1");
        PrefsStore reopened = new PrefsStore(context, "pay_auth");
        assertEquals("o-1", reopened.getString("order"));
        reopened.remove("order");
        // A third, fresh store reads the key, so the removal is seen from a new instance and not
        // only from the one that made it.
        assertEquals("none", new PrefsStore(context, "pay_auth").getStringOrDefault("order", "none"));
        assertEquals("Live", context.getString(R.string.app_name));
    }
}

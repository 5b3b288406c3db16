/*
 * Stand-in: Twitter Kit (sign-in service; not served by any registry). Only the members the app
 * calls. It answers as a user who did not sign in: there is no active session and every
 * authorization fails.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity extends Activity {

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private String text;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        /** An intent for the composer; no activity answers it here, as Twitter is not installed. */
        public Intent createIntent() {
            if (session == null) {
                throw new IllegalStateException("TwitterSession must not be null.");
            }
            return new Intent(context, ComposerActivity.class)
                    .putExtra("EXTRA_TEXT", text)
                    .putExtra("EXTRA_IMAGE_URI", image);
        }
    }
}

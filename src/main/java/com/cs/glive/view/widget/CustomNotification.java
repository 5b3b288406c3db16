/*
 * Builds a status-bar notification whose body is a custom RemoteViews layout showing an optional
 * bitmap, a title and a content string, and posts it under an id the caller picks. The nested
 * Builder collects the context, the id, a NotificationCompat.Builder and the three display values.
 * Its build() passes them to the private constructor, which creates the Notification once, so
 * show() can post that same object again. Posting again with the same id replaces the notification
 * already shown under it.
 */
package com.cs.glive.view.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.cs.glive.R;

public class CustomNotification {

    private Context context;
    private int notificationId;
    private NotificationCompat.Builder builder;
    private Notification notification;

    private Bitmap icon;
    private String title;
    private String content;

    /**
     * Fills the layout and builds the Notification here, so setters called on the Builder after
     * build() do not reach this instance.
     */
    private CustomNotification(Builder builder) {
        context = builder.context;
        notificationId = builder.notificationId;
        this.builder = builder.builder;

        icon = builder.icon;
        title = builder.title;
        content = builder.content;

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_custom_layout);
        // With a null icon the image view keeps whatever the layout itself declares.
        if (icon != null) {
            remoteViews.setImageViewBitmap(R.id.iv_icon, icon);
        }
        remoteViews.setTextViewText(R.id.tv_title, title);
        remoteViews.setTextViewText(R.id.tv_content, content);

        // The caller's NotificationCompat.Builder is used directly, so settings already on it
        // (small icon, channel and so on) are kept and only its content view is replaced.
        this.builder.setContent(remoteViews);
        notification = this.builder.build();
    }

    public void show() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    public static class Builder {

        private Context context;
        private int notificationId;
        private NotificationCompat.Builder builder;

        private Bitmap icon;
        private String title;
        private String content;

        /**
         * The passed NotificationCompat.Builder is not copied: build() calls setContent on it, so
         * the caller's builder object is changed too.
         */
        public Builder(Context context, int notificationId, NotificationCompat.Builder builder) {
            this.context = context;
            this.notificationId = notificationId;
            this.builder = builder;
        }

        public Builder setIcon(Bitmap icon) {
            this.icon = icon;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public CustomNotification build() {
            return new CustomNotification(this);
        }
    }
    
}

/*
 * Builds and posts a system notification. NoticeBuilder collects the id, title, text, icon and
 * optional tap intent, and build() copies them into a Notice. send() turns these into a
 * NotificationCompat with a fixed ticker, sound and vibration defaults and auto-cancel, then posts
 * it under the id through a NotificationManager cached in a static field.
 */
package com.galnelia.util.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

/**
 * 通知推送类。
 */
public class Notice {

    /**
     * Static, so one manager fetched from the first context is shared by every Notice.
     */
    private static NotificationManager mNotificationManager;

    private Context mContext;

    /**
     * Posting under an id that is already shown replaces that notification, and because the
     * builder defaults to 0, notices without an id replace one another.
     */
    private int mId;

    private String mTitle;

    private String mText;

    private int mIcon;

    private Intent mIntent;

    public static NoticeBuilder builder(Context context) {
        return new NoticeBuilder(context);
    }

    /**
     * The fields are copied, so changing the builder after build() does not affect this Notice.
     */
    private Notice(NoticeBuilder builder) {
        this.mContext = builder.mContext;
        this.mId = builder.mId;
        this.mTitle = builder.mTitle;
        this.mText = builder.mText;
        this.mIcon = builder.mIcon;
        this.mIntent = builder.mIntent;
    }

    public void send() {
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this.mContext);

        // The timestamp is taken when send() is called, not when the notice is built.
        nBuilder.setTicker("您有新消息")
                .setContentTitle(this.mTitle)
                .setContentText(this.mText)
                .setSmallIcon(this.mIcon)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true);

        // Without an intent no content action is attached, so tapping the notification opens
        // nothing.
        if (this.mIntent != null) {
            // With request code 0 and FLAG_CANCEL_CURRENT, an existing matching PendingIntent is
            // canceled and replaced, so the newest intent extras are delivered.
            PendingIntent pIntent = PendingIntent.getActivity(this.mContext, 0, this.mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            nBuilder.setContentIntent(pIntent);
        }

        getNotificationManager(this.mContext).notify(this.mId, nBuilder.build());
    }

    private NotificationManager getNotificationManager(Context context) {
        // The manager is fetched lazily on the first send and reused afterwards.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    public static class NoticeBuilder {

        private Context mContext;

        private int mId;

        private String mTitle;

        private String mText;

        private int mIcon;

        private Intent mIntent;

        /**
         * Title and text start as null and the icon as 0 unless their setters are called.
         */
        public NoticeBuilder(Context context) {
            this.mContext = context;
            this.mId = 0;
            this.mIntent = null;
        }

        /**
         * Each setter returns this so that the calls can be chained before build().
         */
        public NoticeBuilder setId(int id) {
            this.mId = id;
            return this;
        }

        public NoticeBuilder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public NoticeBuilder setText(String text) {
            this.mText = text;
            return this;
        }

        public NoticeBuilder setIcon(int icon) {
            this.mIcon = icon;
            return this;
        }

        public NoticeBuilder setIntent(Intent intent) {
            this.mIntent = intent;
            return this;
        }

        public Notice build() {
            return new Notice(this);
        }
    }
}

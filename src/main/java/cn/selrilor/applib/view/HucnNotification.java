/*
 * Shows and updates one status-bar notification for a download. It uses either a custom
 * RemoteViews layout with a progress bar, or the platform's standard title-and-text layout. One of
 * the two `show` methods must run first, since they create `notification`. `changeProgressStatus`,
 * `changeNotificationText` and `changeContentIntent` then modify that object, and the first two
 * re-post it under the same ID. `removeNotification` cancels it and sets the ID to -1, which makes
 * both update methods skip posting from then on.
 */
package cn.selrilor.applib.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import cn.selrilor.applib.utils.RP;

public class HucnNotification {
    /**
     * Of these status codes, only DOWNLOAD_FAIL is checked by `changeProgressStatus`. Any other
     * value passed there is shown as a percentage.
     */
    public final static int DOWNLOAD_START = 0;
    public final static int DOWNLOAD_FAIL = -1;
    public final static int DOWNLOAD_COMPLETE = -2;
    public final static int DOWNLOAD_CANCLE = -3;

    int notificationID;
    int iconID;
    NotificationManager nm;
    @SuppressWarnings("deprecation")
	Notification notification;
    /**
     * Taken once, at construction, and reused as the timestamp of every custom notification this
     * instance builds.
     */
    long when = System.currentTimeMillis();
    RemoteViews remoteView = null;
    PendingIntent contentIntent;
    Context context;
    String contentStr;
    String titleStr;

    public HucnNotification(Context context, PendingIntent intent, int id) {
        this.notificationID = id;
        this.context = context;
        this.contentIntent = intent;
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @SuppressWarnings("deprecation")
    public void showCustomizeNotification(String title) {

        this.titleStr = title;
        notification = new Notification(android.R.drawable.stat_sys_download, title, when);

        // With alert-once, each progress re-post updates the notification silently. Auto-cancel
        // removes it when the user taps it.
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.contentIntent = contentIntent;

        // The RemoteViews layout is built only on the first call. Later calls keep the existing
        // instance for the new notification.
        if (remoteView == null) {
            // On the first call the layout starts at 0% with an empty bar (max 100). The title set
            // here is not updated on later calls; `changeProgressStatus` refreshes it instead.
            remoteView = new RemoteViews(context.getPackageName(), RP.layout(context,
                    "hucn_download_notification_layout"));
            remoteView.setImageViewResource(RP.id(context, "hucn_ivNotification"),
                    RP.drawable(context, "hucn_download_icon"));
            remoteView.setTextViewText(RP.id(context, "hucn_tvTitle"), title);
            remoteView.setTextViewText(RP.id(context, "hucn_tvTip"), "0%");

            remoteView.setProgressBar(RP.id(context, "hucn_pbNotification"), 100, 0, false);
        }
        notification.contentView = remoteView;
        nm.notify(notificationID, notification);
    }

    /**
     * Status is read as a percentage with two special cases. DOWNLOAD_FAIL (-1) replaces only the
     * title. 100 sets "100%" and the completed title. Any other value, such as 42, shows "42%" and
     * restores `titleStr`. The bar is always set to `status` out of 100.
     */
    public void changeProgressStatus(int status) {
        // A negative ID means `removeNotification` has run, so nothing is posted again.
        if (notificationID >= 0) {

            // Only the custom layout has a content view. For a default notification, the text is
            // skipped but the notification is still re-posted.
            if (notification.contentView != null) {
                if (status == DOWNLOAD_FAIL) {
                    notification.contentView.setTextViewText(RP.id(context, "hucn_tvTitle"), "下载失败！ ");

                } else if (status == 100) {
                    notification.contentView.setTextViewText(RP.id(context, "hucn_tvTip"), "100%");
                    notification.contentView.setTextViewText(RP.id(context, "hucn_tvTitle"), "下载完成");

                } else {
                    notification.contentView.setTextViewText(RP.id(context, "hucn_tvTip"), status + "%");
                    notification.contentView.setTextViewText(RP.id(context, "hucn_tvTitle"), titleStr + "");

                }
                notification.contentView.setProgressBar(RP.id(context, "hucn_pbNotification"), 100, status, false);
            }
            nm.notify(notificationID, notification);
        }

    }

    /**
     * Only the stored object changes here. The new intent takes effect at the next `notify` from
     * one of the update methods.
     */
    public void changeContentIntent(PendingIntent intent) {
        this.contentIntent = intent;
        notification.contentIntent = intent;
    }

    @SuppressWarnings("deprecation")
    public void showDefaultNotification(int icon, String title, String content) {
        this.titleStr = title;
        this.contentStr = content;
        this.iconID = icon;

        notification = new Notification();
        notification.tickerText = titleStr;
        notification.icon = iconID;

        // FLAG_INSISTENT is combined with auto-cancel and, further down, alert-once.
        notification.flags = Notification.FLAG_INSISTENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.contentIntent = contentIntent;

        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        // Posting goes through `changeNotificationText`, so the initial content and later text
        // updates share one code path.
        changeNotificationText(content);
    }

    public void changeNotificationText(String text) {

        if (notificationID >= 0) {
            // Fills the standard layout with `titleStr` and the given text, both of which replace
            // any custom content view, then re-posts under the same ID.
            notification.setLatestEventInfo(context, titleStr, text, contentIntent);
            nm.notify(notificationID, notification);
        }

    }

    public void removeNotification() {
        nm.cancel(notificationID);
        // Setting -1 is what both update methods check to stop re-posting.
        notificationID = -1;
    }


    public int getNotificationID() {
        return notificationID;
    }

}

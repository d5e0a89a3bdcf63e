/*
 * Cancels every notification this app has posted, using a NotificationManager fetched from the
 * given context; release drops the cached reference.
 */
package com.cyvadex.dning.network;

import android.app.NotificationManager;
import android.content.Context;

/**
 *  通知帮助类
 */

public class NotificationHelper {

    private static NotificationManager notificationManager;

    public static void cancelAll(Context context) {
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
    public static void release(){
        notificationManager = null;
    }

}

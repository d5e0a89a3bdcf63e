/*
 * Resolves the build's channel name, where the manifest value wins over the one in Config.
 */
package com.cyvadex.dning.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cyvadex.dning.b.Config;

public class ChannelUtil {

    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    /**
     * The channel set in the manifest's application meta-data, else Config's channel.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares none. The value is read with get, not
            // getString, so a numeric entry such as 123 still comes back as "123" through
            // String.valueOf.
            if (info.metaData != null && info.metaData.get(CHANNEL_KEY) != null) {
                return String.valueOf(info.metaData.get(CHANNEL_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only logged and falls through to Config's channel.
            Logger.e("getChannel: " + e);
        }
        return Config.AppInfo.INSTANCE.getChannel();
    }
}

package com.cyvadex.dning.util;

import android.content.Context;

public class ApkUtils {

    /**
     * Whether the file at path is an APK the package manager can read, i.e. a complete download.
     */
    public static boolean isApkValid(Context context, String path) {
        return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }
}

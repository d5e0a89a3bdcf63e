/*
 * Caches response bodies on disk in a DiskLruCache under the app cache directory's "okhttp"
 * folder, keyed by the MD5 hex of the caller's key. The constructor opens the cache once. If
 * opening fails, diskCache stays null: saveAsync then does nothing and get returns an empty
 * CacheResponse. saveAsync writes the time and body as one string in the entry's single slot on a
 * new thread. get reads that string back and splits it after character 13. The app version code is
 * passed as the cache version, so a change of version code makes DiskLruCache discard the old
 * entries on open.
 */
package com.cyvadex.dning.network.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyvadex.dning.util.Logger;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HttpCache {

    /**
     * Null when opening failed; both public cache methods check it before touching the cache.
     */
    private DiskLruCache diskCache;

    public HttpCache(Context context) {
        initCache(context);
    }

    /**
     * 初始化缓存
     */
    private void initCache(Context context) {
        // Both caught failures only print and leave diskCache null, so the constructor does not
        // throw for them.
        try {
            // 设置缓存的大小为10MB
            File httpCacheDir = cacheFile(context, "okhttp");
            if (!httpCacheDir.exists())
                httpCacheDir.mkdirs();
            // 参数1：缓存地址 参数2：版本号 参数3：同一个key可以对应多少个缓存文件 参数4：缓存总大小
            diskCache = DiskLruCache.open(httpCacheDir, getVersionCode(context), 1, 10 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 指定缓存文件
     */
    private File cacheFile(Context context, String uniqueName) {
        String cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * 获取当前应用程序的版本号
     */
    public int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 1;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * Hashes the key's bytes in the platform default charset into 32 lowercase hex characters. If
     * MD5 is unavailable, the key's hashCode in decimal is used instead.
     */
    private String md5Key(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    /**
     * Masking with 0xFF reads each byte as 0 to 255 and pads single digits, so byte 10 gives "0a"
     * and byte -1 gives "ff"; always two characters per byte.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * 异步保存 Response
     */
    public void saveAsync(final String key, final CacheResponse response) {
        if (diskCache == null) {
            return;
        }
        // Returns at once and writes later, so a get right after this call can still see the
        // previous entry.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DiskLruCache.Editor editor = null;
                try {
                    String md5Key = md5Key(key);
                    // edit gives null while another editor holds this key; the save is then
                    // dropped, but flush still runs.
                    editor = diskCache.edit(md5Key);
                    if (editor != null) {
                        // Only a non-empty body is stored, placed right after the head so get can
                        // split at character 13. This requires the time to be exactly 13
                        // characters.
                        if (response != null && response.getBody() != null && response.getBody().length() > 0) {
                            // For a 13-digit time followed by body "ok", the stored value is a
                            // 15-character string.
                            editor.set(0, response.getTime() + response.getBody());
                            editor.commit();
                            Logger.debug("cache -> write " + response.getTime() + response.getBody());
                        } else {
                            editor.abort();
                        }
                    }

                    diskCache.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed write releases the key, so a later save gets an editor.
                    if (editor != null) {
                        editor.abortUnlessCommitted();
                    }
                }
            }
        }).start();
    }

    /**
     * 获得响应
     */
    public synchronized CacheResponse get(String key) {
        CacheResponse response = new CacheResponse();
        if (diskCache == null) {
            return response;
        }
        try {
            String md5Key = md5Key(key);
            DiskLruCache.Snapshot snapshot = diskCache.get(md5Key);
            if (snapshot == null)
                return response;
            String mapDataStr = snapshot.getString(0);
            // A value of exactly 13 characters would have an empty body, which saveAsync never
            // stores.
            if (mapDataStr == null || mapDataStr.length() <= 13)
                return response;
            // The first 13 characters become the time and the rest the body, so a 20-character
            // value yields a 7-character body.
            long head = Long.decode(mapDataStr.substring(0, 13));
            response.setTime(head);
            response.setBody(mapDataStr.substring(13, mapDataStr.length()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

}

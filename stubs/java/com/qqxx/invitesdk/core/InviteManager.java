// Stand-in for the invite SDK's com.qqxx.invitesdk.core.InviteManager (not served on Maven
// Central). The share info is what an invite landing page leaves for the app on this device; this
// stand-in takes it from where such a page leaves it here: the text on the clipboard.
package com.qqxx.invitesdk.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class InviteManager {

    public interface ShareInfoListener {
        void onShareInfo(String shareInfo);
    }

    private static final InviteManager instance = new InviteManager();

    public static InviteManager getInstance() {
        return instance;
    }

    /** Hands the clipboard's text to the listener, or "" when the clipboard holds none. */
    public void getShareInfo(Context context, String appKey, ShareInfoListener listener) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String shareInfo = "";
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            CharSequence text = clip.getItemAt(0).coerceToText(context);
            if (text != null) {
                shareInfo = text.toString();
            }
        }
        listener.onShareInfo(shareInfo);
    }
}

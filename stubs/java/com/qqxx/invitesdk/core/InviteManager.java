// Stand-in for the invite SDK's com.qqxx.invitesdk.core.InviteManager (not served on Maven
// Central). The share info is what an invite landing page leaves for the app on this device; this
// stand-in takes it from where such a page leaves it here: a JSON object's text on the clipboard.
package com.qqxx.invitesdk.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteManager {

    public interface ShareInfoListener {
        void onShareInfo(String shareInfo);
    }

    private static final InviteManager instance = new InviteManager();

    public static InviteManager getInstance() {
        return instance;
    }

    /** Hands the clipboard's text to the listener when it is a JSON object, else "" (no share info). */
    public void getShareInfo(Context context, String appKey, ShareInfoListener listener) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String shareInfo = "";
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            CharSequence text = clip.getItemAt(0).coerceToText(context);
            try {
                if (text != null) {
                    new JSONObject(text.toString());
                    shareInfo = text.toString();
                }
            } catch (JSONException notShareInfo) {
                // ordinary text: no invite page left it
            }
        }
        listener.onShareInfo(shareInfo);
    }
}

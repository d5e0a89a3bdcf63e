/*
 * Activity with no UI that takes a URI from the intent data or, when there is none but extras
 * exist, from the "Push_Url" extra or else the "url" extra. If App reports no running activities,
 * it opens WelcomeUI with that URI and an isPush flag; otherwise it only logs. It finishes in
 * every case.
 */
package com.cyvadex.dning.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvadex.dning.App;
import com.cyvadex.dning.util.Logger;

public class BlankActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isPush = false;
        Bundle extras = getIntent().getExtras();
        Uri uri = getIntent().getData();
        // isPush becomes true whenever data is absent and extras exist, even if neither url extra
        // is found.
        if (uri == null && extras != null) {
            isPush = true;
            String url = extras.getString("Push_Url");
            int notificationModeType = extras.getInt("notification_mode_type");
            if (TextUtils.isEmpty(url)) {
                url = extras.getString("url");
            }
            if (!TextUtils.isEmpty(url)) {
                uri = Uri.parse(url);
            }
            Logger.debug("TAG______notification_mode_type :" + notificationModeType);
        }
        if (uri != null) {
            if (App.instance.getActivityCount() <= 0) {
                Intent temp = new Intent();
                temp.setData(uri);
                temp.putExtra("isPush", isPush);
                temp.setClass(this, WelcomeUI.class);
                startActivity(temp);
            } else {
                Logger.info("hhh---,uri = :" + uri);
            }

            finish();
        } else {
            finish();
        }

    }
}

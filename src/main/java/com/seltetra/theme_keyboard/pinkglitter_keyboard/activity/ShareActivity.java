/*
 * Shows a share screen whose button sends a plain-text store link for this app's package to
 * another app. The link is built from getPackageName at run time and goes through the system
 * chooser.
 */
package com.seltetra.theme_keyboard.pinkglitter_keyboard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import my.photo.picture.keyboard.keyboard.theme.pinkglitter_keyboard.R;

public class ShareActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
                // The chooser lists the matching apps each time, even when the user has set a
                // default app for sending text.
                startActivity(Intent.createChooser(share, "Share via"));
            }
        });
    }
}

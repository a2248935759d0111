/*
 * Shows the version name and code from BuildConfig; for example, name 1.2 and code 12 read "版本 1.2
 * (12)". Tapping the header's left button closes the page with a slide-out to the right.
 */
package com.tencent.yuezhan.view.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.yuezhan.BuildConfig;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.view.base.BaseActivity;

/** 关于 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tx_version)).setText("版本 " + BuildConfig.VERSION_NAME + " ("
                + BuildConfig.VERSION_CODE + ")");
        findViewById(R.id.main_header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.slide_out_to_right);
            }
        });
    }
}

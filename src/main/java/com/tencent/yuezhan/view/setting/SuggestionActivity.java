/*
 * Collects a written suggestion and posts it to the server, and also opens the Umeng feedback
 * screen for direct contact. The commit button checks that text was entered, then sends it with
 * the user id through ApiClient. The reply comes back to parseData under REQ_POST_SUGGESTION. Only
 * a successful reply shows a thank-you dialog, and its confirm button closes the screen.
 */
package com.tencent.yuezhan.view.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.tencent.stat.StatService;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.common.ApiClient;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.helper.AsyncDataParser;
import com.tencent.yuezhan.helper.AsyncHttpHelper;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.view.base.BaseActivity;
import com.umeng.fb.FeedbackAgent;

public class SuggestionActivity extends BaseActivity implements View.OnClickListener, AsyncDataParser {
    private AppContext       mAppContext;
    private ApiClient        mApiClient;
    private AsyncHttpHelper  mHttpHelper;

    private EditText         editAdvice;
    private Button           btnCommit;
    private Button           btnContct;

    private ImageButton      btnLeft;

    private void initData() {
        mApiClient = ApiClient.getInstance(this);
        mAppContext = (AppContext) getApplicationContext();
        mHttpHelper = new AsyncHttpHelper(this, this);
    }

    public void initView() {
        btnLeft = (ImageButton) findViewById(R.id.main_header_left);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        btnContct = (Button) findViewById(R.id.btn_contact);
        editAdvice = (EditText) findViewById(R.id.ed_suggestion);

        btnLeft.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        btnContct.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        if (v == btnLeft) {
            // Closes the screen with the same slide-out animation that onBackPressed uses.
            finish();
            overridePendingTransition(0, R.anim.slide_out_to_right);
        } else if (v == btnCommit) {
            String des = editAdvice.getText().toString();
            // Empty input is stopped here with a toast and nothing is sent. TextUtils.isEmpty only
            // checks for null or zero length, so text made only of spaces is still posted.
            if (TextUtils.isEmpty(des)) {
                UiHelper.ToastMessage(this, "请填写您的建议！");
            } else {
                mApiClient.postSuggestion(mHttpHelper, mAppContext.getLoginUserId(), des, AppConfig.REQ_POST_SUGGESTION);
            }
        } else if (v == btnContct) {
            // Creates a new FeedbackAgent on each tap to start Umeng's feedback activity.
            FeedbackAgent agent = new FeedbackAgent(this);
            agent.startFeedbackActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatService.trackCustomEvent(this, "SuggestionActivity", "");
        setContentView(R.layout.activity_advice);

        // Keeps the soft keyboard hidden when the screen opens, until the user taps the text box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        initView();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.yue, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void parseData(int reqId, Object reqData, String response) {
        switch (reqId) {
            case AppConfig.REQ_POST_SUGGESTION:
                // When the handler reports failure, nothing is shown here and the entered text
                // stays in the box.
                if (mApiClient.handlePostSuggestion(reqId, reqData, response)) {
                    UiHelper.showHintDialog(this, "提醒", "您的建议已经提交，感谢您的宝贵意见！", "好的", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The screen closes only after the user confirms the thank-you dialog.
                            finish();
                            overridePendingTransition(0, R.anim.slide_out_to_right);
                        }
                    }, "", null);
                }
                break;
        }

    }
}

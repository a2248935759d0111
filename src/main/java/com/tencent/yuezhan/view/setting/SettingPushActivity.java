/*
 * Shows four push-notification switches and sends the user's choice to the server each time one is
 * tapped. At startup it reads a semicolon-separated flag string such as "1;0;1;1" from the
 * logged-in user and sets each switch from the field at its position. A tap rebuilds that string
 * from all four switches and posts it through ApiClient. The reply returns through parseData:
 * success makes the sent string the new saved value on the user object, and failure puts the
 * switches back to the last accepted string. oldPushStatus, newPushStatus and pushStatus carry the
 * state between these steps.
 */
package com.tencent.yuezhan.view.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.tencent.stat.StatService;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.common.ApiClient;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.helper.AsyncDataParser;
import com.tencent.yuezhan.helper.AsyncHttpHelper;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingPushActivity extends BaseActivity implements View.OnClickListener, AsyncDataParser {
    private AppContext           mAppContext;
    private ApiClient            mApiClient;
    private AsyncHttpHelper      mHttpHelper;

    private ImageButton          btnLeft;

    private ToggleButton         switchSys;
    private ToggleButton         switchGame;
    private ToggleButton         switchMember;
    private ToggleButton         switchOutfit;

    /**
     * Last string the server accepted, or the one loaded at startup; the switches return to it
     * when an update fails.
     */
    private String               oldPushStatus;
    /**
     * String sent in the latest request. It stays null until the first tap, and getNewStatus
     * checks that to decide whether pushStatus must be created.
     */
    private String               newPushStatus;
    private List<String> pushStatus;

    private void initData() {
        mAppContext = (AppContext) getApplicationContext();
        mApiClient = ApiClient.getInstance(this);
        mHttpHelper = new AsyncHttpHelper(this, this);

        // Needs initView to have run first, because showPushStatus sets the switches that initView
        // looks up.
        oldPushStatus = mAppContext.getLoginUser().getProppush();
        showPushStatus( oldPushStatus);
    }

    private void showPushStatus(String pushStatusStr){
        // An empty string leaves the previous pushStatus in place. The switches are then set from
        // the last list, or left alone when no list exists yet.
        if(!TextUtils.isEmpty(pushStatusStr)){
            // modifiable copy, getNewStatus() clears this list later
            pushStatus = new ArrayList<String>(Arrays.asList(pushStatusStr.split(";")));
        }

        if(pushStatus == null)
            return;

        // A switch is set only if the string has a field for it, so "1;0" changes just the first
        // two switches. Any value other than "1" turns a switch off.
        if(pushStatus.size() > 0)
            switchSys.setChecked(pushStatus.get(0).equals("1"));

        if(pushStatus.size() > 1)
            switchGame.setChecked(pushStatus.get(1).equals("1"));

        if(pushStatus.size() > 2)
            switchMember.setChecked(pushStatus.get(2).equals("1"));

        if(pushStatus.size() > 3)
            switchOutfit.setChecked(pushStatus.get(3).equals("1"));
    }

    private void getNewStatus(){
        if(newPushStatus == null)
            pushStatus = new ArrayList<String>();
        else
            pushStatus.clear();

        pushStatus.add(switchSys.isChecked() ? "1" : "0");
        pushStatus.add(switchGame.isChecked() ? "1" : "0");
        pushStatus.add(switchMember.isChecked() ? "1" : "0");
        pushStatus.add(switchOutfit.isChecked() ? "1" : "0");

        StringBuilder pushStatusStr = new StringBuilder();
        for (String s : pushStatus){
            pushStatusStr.append(s+";");
        }

        // Drops the trailing separator. For example, all switches on except the second gives
        // "1;0;1;1;" and then "1;0;1;1". The list always holds four entries here, so the builder
        // is never empty.
        newPushStatus = pushStatusStr.toString().substring(0, pushStatusStr.length()-1);
    }

    public void initView() {
        btnLeft = (ImageButton) findViewById(R.id.main_header_left);
        switchSys = (ToggleButton) findViewById(R.id.switch_sys_push);
        switchGame = (ToggleButton) findViewById(R.id.switch_game_push);
        switchMember = (ToggleButton) findViewById(R.id.switch_member_push);
        switchOutfit = (ToggleButton) findViewById(R.id.switch_outfit_push);

        btnLeft.setOnClickListener(this);
        switchSys.setOnClickListener(this);
        switchGame.setOnClickListener(this);
        switchMember.setOnClickListener(this);
        switchOutfit.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        if (v == btnLeft) {
            finish();
            overridePendingTransition(0, R.anim.slide_out_to_right);
        } else if(v == switchSys
                || v == switchGame
                || v == switchMember
                || v == switchOutfit
                ){
            // A ToggleButton has already flipped its state when its click listener runs, so the
            // string built here includes this tap. The request id routes the reply back to
            // parseData.
            getNewStatus();
            mApiClient.updatePush(mHttpHelper, mAppContext.getLoginUserId(), newPushStatus, AppConfig.REQ_UPDATE_PUSH);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatService.trackCustomEvent(this, "SettingPushActivity", "");
        setContentView(R.layout.activity_setting_push);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // initView must run before initData, since initData ends by setting the switches.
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
            case AppConfig.REQ_UPDATE_PUSH:
                // Success copies the sent string onto the login user, so reopening this screen
                // shows the new flags.
                if (mApiClient.handleUpdateContactPub(reqId, reqData, response)) {
                    UiHelper.ToastMessage(this, "设置成功");
                    oldPushStatus = newPushStatus;
                    mAppContext.getLoginUser().setProppush(oldPushStatus);
                } else {
                    UiHelper.ToastMessage(this, "设置失败");
                    // Failure restores every switch from the last accepted string.
                    showPushStatus(oldPushStatus);
                }
                break;
        }

    }
}

/*
 * A settings screen that routes each tapped row to another screen or action through one onClick,
 * and sends two kinds of server request through AsyncHttpHelper whose replies return to parseData
 * keyed by request id. The contact-visibility toggle is sent as "1" or "0" and flipped back if the
 * server reply fails. Logout asks for confirmation, calls the server and, on success, turns off
 * auto-login, clears the logged-in user and closes. Choosing a city opens SelectCityActivity for a
 * result and broadcasts "BC_UPDATE_CITY" when it returns OK.
 */
package com.tencent.yuezhan.view.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.stat.StatService;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.common.ApiClient;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.helper.AsyncDataParser;
import com.tencent.yuezhan.helper.AsyncHttpHelper;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.helper.UpdateHelper;
import com.tencent.yuezhan.view.base.BaseActivity;
import com.tencent.yuezhan.view.stadium.DianpingActivity;

/** 设置界面  */
public class SettingActivity extends BaseActivity
	implements View.OnClickListener,AsyncDataParser{

	private ImageButton btnLeft; 
	private AsyncHttpHelper mHttpHelper;
	private ApiClient mApiClient;
	private AppConfig mAppConfig;
	private TextView txPush,txPhone,txCity,txDianping,txSport,txHelp,txAdvice,txUpdate,txAbout,txLogoff;
	private ToggleButton switchPhone;
	private AppContext mAppContext;
	private View.OnClickListener logOffListener;
	/**
	 * Only INTENT_SELECT_CITY with RESULT_OK is handled. The request carries no "operation_type"
	 * extra, so SelectCityActivity has already saved the city itself; here the code only confirms
	 * and broadcasts so other screens can reload the city.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK){
			switch (requestCode){
			case AppConfig.INTENT_SELECT_CITY:
				UiHelper.ToastMessage(this, "设置成功");
				sendBroadcast(new Intent(
						"BC_UPDATE_CITY"));
				break;
			}
		}
	}
	
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		StatService.trackCustomEvent(this, "SettingActivity",""); 
		setContentView(R.layout.activity_setting);
		// Keeps the soft keyboard hidden whenever this screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		initData();
	}
	
	private void initData() {
		mAppContext = (AppContext) getApplicationContext();
		mApiClient = ApiClient.getInstance(this);
		mAppConfig = AppConfig.getInstance(this);
		mHttpHelper = new AsyncHttpHelper(this, this);
		// The toggle starts checked only when the logged-in user's pub value is "1"; this needs a
		// logged-in user when the screen opens.
		switchPhone.setChecked(mAppContext.getLoginUser().getPub().equals("1") ? true:false);
	}

	/**
	 * Runs only after the server confirms logout: auto-login is turned off so the next start does
	 * not sign in again, listeners are told through "BC_LOGOUT_SERVER", then the in-memory user is
	 * cleared and the screen closes.
	 */
	private void logoffSucceed() {
		UiHelper.ToastMessage(this, "注销成功");
		mAppConfig.setBoolean(AppConfig.SP_AUTO_LOGIN, false);
		sendBroadcast(new Intent(
				"BC_LOGOUT_SERVER"));
		mAppContext.setLoginUser(null);
		finish();
		overridePendingTransition(0, R.anim.slide_out_to_right); 
		
	}
	
	public void initView() {
		btnLeft =(ImageButton) findViewById(R.id.main_header_left); 
		txPush = (TextView)findViewById(R.id.tx_push);
		txPhone = (TextView)findViewById(R.id.tx_phone);
		txCity = (TextView)findViewById(R.id.tx_city);
		txDianping = (TextView)findViewById(R.id.tx_dianping);
		txSport = (TextView)findViewById(R.id.tx_sport_manager);
		txHelp = (TextView)findViewById(R.id.tx_help);
		txAdvice = (TextView)findViewById(R.id.tx_advice);
		txUpdate = (TextView)findViewById(R.id.tx_update);
		txAbout = (TextView)findViewById(R.id.tx_about);
		txLogoff = (TextView)findViewById(R.id.tx_logoff);
		switchPhone = (ToggleButton)findViewById(R.id.switch_phone);
		
		btnLeft.setOnClickListener(this);
		txPush.setOnClickListener(this);
		txPhone.setOnClickListener(this);
		txCity.setOnClickListener(this);
		txDianping.setOnClickListener(this);
		txSport.setOnClickListener(this);
		txHelp.setOnClickListener(this);
		txAdvice.setOnClickListener(this);
		txUpdate.setOnClickListener(this);
		txAbout.setOnClickListener(this);
		txLogoff.setOnClickListener(this);
		switchPhone.setOnClickListener(this);
		
		// Given to the confirmation dialog's confirm button, so the server logout starts only
		// after the user confirms.
		logOffListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logoff();
			}
		};
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.yue, menu);
		return true;
	}

	public void onResume() {
		super.onResume();
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_to_right); 
	}

	@Override
	public void onClick(View v) {
		if(v == btnLeft){
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_right); 
		}
		else if(v == txPush){
			Intent i = new Intent(SettingActivity.this, SettingPushActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
		else if(v == txPhone)
		{
			
		}
		else if(v == txCity)
		{
			Intent intent = new Intent(this,SelectCityActivity.class);
			startActivityForResult(intent, AppConfig.INTENT_SELECT_CITY);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
		else if(v == txDianping){
			Intent i = new Intent(SettingActivity.this, DianpingActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
		else if(v == txSport){
			Intent i = new Intent(SettingActivity.this, SportManagerActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
		else if(v == txHelp)
		{
			Intent i = new Intent(this, HelpActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
		else if(v == txAdvice)
		{
			Intent i = new Intent(this, SuggestionActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
		else if(v == txUpdate)
		{
			
			UpdateHelper.getInstanse().checkAppUpdate(this, true, true);
		}
		else if(v == txAbout)
		{
			Intent i = new Intent(this, AboutActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
		else if(v == switchPhone)
		{
			// A ToggleButton has already flipped when onClick runs, so isChecked is the new state
			// being sent; parseData keeps it or flips it back depending on the reply.
			this.mApiClient.updateContactPub(
					mHttpHelper,
					mAppContext.getLoginUserId(),
					switchPhone.isChecked() ? "1" : "0",
					AppConfig.REQ_UPDATE_CONTACT_PUB);
		}
		else if(v == txLogoff){
			// The cancel button gets no listener, so cancelling only closes the dialog.
			UiHelper.showHintDialog(this, "确认退出", "确认退出登录？", "确定", logOffListener, "取消",
					null, false, true);
		}
	}

	/**
	 * Receives replies for both request ids used on this screen and passes each to the matching
	 * ApiClient handler to decide success.
	 */
	@Override
	public void parseData(int reqId, Object reqData,
			String response) {
		switch(reqId){
		case AppConfig.REQ_UPDATE_CONTACT_PUB:
			if(mApiClient.handleUpdateContactPub(reqId, reqData, response)){
				UiHelper.ToastMessage(this, switchPhone.isChecked()? "已公开联系方式" : "已关闭联系方式");
				// The local user's pub value is updated only after the server accepts the change,
				// so it keeps the old value after a failure.
				mAppContext.getLoginUser().setPub(switchPhone.isChecked() ? "1" : "0");
			}
			else{
				UiHelper.ToastMessage(this, "修改失败，请重试");
				// Example: the user switches the toggle on and the server rejects it, so the
				// toggle goes back to off and the stored pub value stays "0".
				switchPhone.setChecked(!switchPhone.isChecked());//改成原先的
			}
			break;
		case AppConfig.REQ_LOGOFF_SERVER:
			// On a failed logout reply nothing changes and the user stays logged in on this
			// screen.
			if(mApiClient.handleLogOff(reqId, reqData, response))
			{
				logoffSucceed();
			}
			break;
		}
	}

	/**
	 * Only sends the request; the outcome is handled in parseData under REQ_LOGOFF_SERVER.
	 */
	public void logoff() {
		mApiClient.logoffServer(mHttpHelper, mAppContext.getLoginUserId(), AppConfig.REQ_LOGOFF_SERVER);
	}
}

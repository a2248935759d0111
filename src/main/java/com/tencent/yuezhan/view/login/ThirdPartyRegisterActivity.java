/*
 * Registers a new account from third-party profile data passed in through the launching Intent,
 * then signs in with the chosen phone and password. initView must run before initData, which wires
 * focus listeners and fills the name, avatar and gender views from that profile. Tapping commit
 * validates the form and sends a register request through mHttpClient. The reply comes back in
 * parseData keyed by request id: a successful register starts a login, and the login reply's User
 * arrives in showData, which hands it to the app context.
 */
package com.tencent.yuezhan.view.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.stat.StatService;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.common.ApiClient;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.helper.AsyncDataParser;
import com.tencent.yuezhan.helper.AsyncDataShower;
import com.tencent.yuezhan.helper.AsyncHttpHelper;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.utils.StringUtils;
import com.tencent.yuezhan.view.base.BaseActivity;
import com.tencent.yuezhan.widget.FaceWidgetBig;

/**
 * Acts as its own click listener and as the parser and shower for every reply that mHttpClient
 * delivers.
 */
public class ThirdPartyRegisterActivity extends BaseActivity implements View.OnClickListener,AsyncDataParser, AsyncDataShower {

	
	private ImageButton btnLeft;
	private FaceWidgetBig faceWidget;
	private TextView txName;
	EditText inputPsw,inputPhone,inputCode;
	private ToggleButton inputGender;
	private Button btnRegisterCommit;
	private TextView btnWhyPhone,btnGetCode,btnTerms;

	/**
	 * Marker images beside the inputs; the focus listener shows only the one next to the focused
	 * field.
	 */
	ImageView arrowPsw,arrowPhone,arrowCode;
	private View.OnFocusChangeListener onFocusChangeListener;
	InputMethodManager imm ;

	private ApiClient mApiClient;
	private AsyncHttpHelper mHttpClient;
	private User tempUser;
	/**
	 * Gender code sent on register: "1" while the toggle is unchecked, "0" while checked.
	 */
	String gender = "1";
	/**
	 * Account type sent on register and login; stays 0 unless the Intent supplies "user_type".
	 */
	private int userType = 0;
	private User mUser;
	/**
	 * Kept after a register request so the follow-up login and the final login callback reuse the
	 * same phone and password.
	 */
	private String registeredPassword;
	private String registeredPhone;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.trackCustomEvent(this, "ThirdPartyRegisterActivity", "");
		setContentView(R.layout.activity_thirdparty_register);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	private void initData() {
		mApiClient = ApiClient.getInstance(this);
		mHttpClient = new AsyncHttpHelper(this, this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shared by the password and phone inputs; the 100 ms post through mHandler lets the focus
		// change settle before the keyboard is toggled or hidden.
		onFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View view, final boolean hasFocus) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (hasFocus){
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							arrowPsw.setVisibility(view==inputPsw?View.VISIBLE:View.INVISIBLE);
							arrowPhone.setVisibility(view==inputPhone?View.VISIBLE:View.INVISIBLE);
							arrowCode.setVisibility(view==inputCode?View.VISIBLE:View.INVISIBLE);
						}else {
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
					}
				}, 100);
			}
		};
		inputPsw.setOnFocusChangeListener(onFocusChangeListener);
		inputPhone.setOnFocusChangeListener(onFocusChangeListener);
		
		showTempUserInfo();
	}
	
	private void loginSucceed(final String filePath) {

	}

	/**
	 * Type 0 or 1 also asks for a password; the reply returns to parseData under REQ_LOGIN_SERVER.
	 */
	private void login(String username, String pwd,int type){
		if (TextUtils.isEmpty(username)) {
			UiHelper.ToastMessage(this, "请输入用户名或手机号");
		}else if((type == 0 || (type == 1) )&& TextUtils.isEmpty(pwd)) {
			UiHelper.ToastMessage(this, "请输入密码");
		}
		mApiClient.loginServer(mHttpClient, username, pwd,mAppConfig.getXgToken(),type,AppConfig.REQ_LOGIN_SERVER);
	}
	
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
		};
		
	};
	/**
	 * Checks run in order phone empty, phone format, password empty, password length, and the
	 * first failure shows a toast, focuses that field and returns false. A request is sent only
	 * when all pass, e.g. "abc" (3 characters) is rejected but "abcd" is accepted.
	 */
	private boolean registCommit() {
		// Without the profile there is no open id, name or picture to register with.
		if (tempUser == null) {
			return false;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		registeredPassword = inputPsw.getText().toString();
		registeredPhone = inputPhone.getText().toString();
		if (TextUtils.isEmpty(registeredPhone)) {
			UiHelper.ToastMessage(this, "请输入手机号");
			inputPhone.requestFocus();
			return false;
		}
		if (!StringUtils.isMobile(registeredPhone)) {
			inputPhone.requestFocus();
			UiHelper.ToastMessage(this, "请输入正确的手机号");
			return false;
		}
		if (TextUtils.isEmpty(registeredPassword)) {
			UiHelper.ToastMessage(this, "请输入密码");
			inputPsw.requestFocus();
			return false;
		}
		if (registeredPassword.length()< 4) {
			UiHelper.ToastMessage(this, "请输入4位以上的密码");
			inputPsw.requestFocus();
			return false;
		}
		// The progress view shown here is cleared in parseData once the register reply arrives.
		UiHelper.getInstance(this).showProgressView(false);
		mApiClient.registerServer(mHttpClient,
								tempUser.getOpenId(),
								registeredPassword,
								userType,
								tempUser.getName(),
								registeredPhone, 
								gender, 
								tempUser.getProfile(),
								AppConfig.REQ_REGISTER_SERVER);
		return true;
	}
	
	/**
	 * Logs in with the phone as the user name, so the new account is signed in without asking
	 * again.
	 */
	private void registerSucceed() {
		login(registeredPhone, registeredPassword, userType);
	}
	
	private void showTempUserInfo() {
		Intent i = getIntent();
		// Reads the "tmep_user" extra; if absent, tempUser stays null and registCommit does
		// nothing.
		if (i.getSerializableExtra("tmep_user") != null) {
			tempUser = (User) i.getSerializableExtra("tmep_user");
			// Falls back to type 2 when the profile is present but no type was sent.
			userType = i.getIntExtra("user_type",2);
			if (tempUser != null) {
				mAppContext.displayFaceBig(tempUser.getProfile(), faceWidget.getImageView());
				txName.setText(tempUser.getName());
				// A sex of "1" leaves the toggle unchecked; because setChecked fires the listener
				// when the state changes, gender follows the profile.
				inputGender.setChecked(!tempUser.getSex().equals("1"));
			}
		}
	}
	/**
	 * 初始化视图
	 */
	public void initView() {
		btnLeft = (ImageButton) findViewById(R.id.main_header_left);
		faceWidget = (FaceWidgetBig) findViewById(R.id.face_widget);
		txName = (TextView) findViewById(R.id.tx_name);
		inputPsw = (EditText) findViewById(R.id.input_password);
		inputPhone = (EditText) findViewById(R.id.input_phone);
		inputCode = (EditText) findViewById(R.id.input_code);
		inputGender = (ToggleButton) findViewById(R.id.input_gender);
		
		arrowPsw = (ImageView) findViewById(R.id.arrow_password);
		arrowPhone = (ImageView) findViewById(R.id.arrow_phone);
		arrowCode = (ImageView) findViewById(R.id.arrow_code);
		
		btnRegisterCommit = (Button) findViewById(R.id.btn_register_commit);
		btnWhyPhone = (TextView) findViewById(R.id.btn_why_phone);
		btnGetCode = (TextView) findViewById(R.id.btn_get_code);
		btnTerms = (TextView) findViewById(R.id.btn_terms);
		
		btnLeft.setOnClickListener(this);
		btnRegisterCommit.setOnClickListener(this);
		btnWhyPhone.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		btnTerms.setOnClickListener(this);
		
		inputGender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Only place that changes gender after creation.
				gender = isChecked?"0":"1";
			}
		});
	}
	
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if ( v == btnRegisterCommit) {
			registCommit();	
		} else if( v == btnWhyPhone){
			UiHelper.showHintDialogBig(this, "手机号的用途？", getString(R.string.mobile_privacy_hint), "好的", null, "", null,true,true);
		}else if (v == btnGetCode) {
			UiHelper.ToastMessage(this, "敬请期待！");
		}else if (v == btnTerms) {
			UiHelper.showHintDialog(this, "", "注册条款", "好的", null, "", null);
		}else if (v == btnLeft) {
			// The back button in the header goes to the main screen instead of finishing this
			// screen.
			mAppContext.redirectToMain(this);
		}
	}
	@Override
	public void parseData(int reqId, Object reqData, String response) {
		// Dispatches each reply by the request id passed when the call was made.
		switch (reqId) {
		case AppConfig.REQ_REGISTER_SERVER:
			if (mApiClient.handleRegisterBaseResult(response, false)) {
				registerSucceed();
			}
			// Runs whether or not registration succeeded, so the progress view is always
			// dismissed.
			UiHelper.getInstance(this).unShowProgressView();
			break;
		case AppConfig.REQ_LOGIN_SERVER:
			int result = mApiClient.handleLoginBaseResult(response,userType);
			// Only a result of 1 counts as a successful login; other values stop the flow here.
			if (result == 1) {
				mApiClient.handleLoginData(reqId, reqData, response, this);
				loginSucceed(response);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void showData(int reqId, Object reqData, Object data) {
		switch (reqId) {
		case AppConfig.REQ_LOGIN_SERVER:
			// The login reply arrives here as a parsed User, which is passed on with the stored
			// password and type.
			mUser = (User) data;
			mAppContext.loginSucceed(this, mUser, registeredPassword,userType,true);
			break;
		default:
			break;
		}
	}
}

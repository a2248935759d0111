/*
 * Logs a user in with an account and password, or through a QQ or WeChat sign-in whose outcome
 * arrives as a broadcast. Each path ends in ApiClient.loginServer with request code
 * REQ_LOGIN_SERVER. parseData has ApiClient classify the reply by userType. Code 1 goes on to
 * handleLoginData and then to showData and the app's loginSucceed. Code 2 for a third-party user
 * opens ThirdPartyRegisterActivity. The password, userType and thirdPartyUser fields carry each
 * request's state over to its reply, so every login path sets all three before it sends.
 */
package com.tencent.yuezhan.view.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.common.ApiClient;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.helper.AsyncDataParser;
import com.tencent.yuezhan.helper.AsyncDataShower;
import com.tencent.yuezhan.helper.AsyncHttpHelper;
import com.tencent.yuezhan.helper.QQHelper;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.helper.WXHelper;
import com.tencent.yuezhan.utils.StringUtils;
import com.tencent.yuezhan.view.base.BaseActivity;

/**
 * 登录页面：账号密码登录，或QQ、微信登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, AsyncDataParser, AsyncDataShower {

	private EditText inputAccount;
	private EditText inputPsw;
	private ImageButton btnLeft;
	private Button btnLogin;
	private TextView btnRegister;
	private Button btnLoginQQ;
	private Button btnLoginWX;
	private ApiClient mApiClient;
	private AsyncHttpHelper mHttpClient;
	private BroadcastReceiver mReceiver;
	/**
	 * Password sent with the latest request, kept so showData can hand it to loginSucceed. It is
	 * empty for third-party logins.
	 */
	private String password = "";
	/**
	 * Account kind of the latest request: 1 for an account StringUtils.isMobile accepts, 0
	 * otherwise, or the broadcast's "user_type" for third-party logins.
	 */
	private int userType;
	/**
	 * Non-null only while the latest request came from a third-party sign-in. parseData uses it to
	 * choose the registration path.
	 */
	private User thirdPartyUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.trackCustomEvent(this, "LoginActivity", "");
		setContentView(R.layout.activity_login);
		inputAccount = (EditText) findViewById(R.id.input_account);
		inputPsw = (EditText) findViewById(R.id.input_password);
		btnLeft = (ImageButton) findViewById(R.id.main_header_left);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnRegister = (TextView) findViewById(R.id.btn_register);
		btnLoginQQ = (Button) findViewById(R.id.btn_login_qq);
		btnLoginWX = (Button) findViewById(R.id.btn_login_wx);
		btnLeft.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		btnLoginQQ.setOnClickListener(this);
		btnLoginWX.setOnClickListener(this);
		mApiClient = ApiClient.getInstance(this);
		mHttpClient = new AsyncHttpHelper(this, this);
		initReceiver();
	}

	/**
	 * Listens for the QQ and WeChat sign-in broadcasts. A QQ failure is ignored, and a success
	 * logs into the server with the user's openid. The receiver is registered here and
	 * unregistered in onDestroy.
	 */
	private void initReceiver() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (AppConfig.BC_LOGIN_QQ_FAILED.equals(intent.getAction())) {
					return;
				}
				// A QQ or WeChat account logs in with its openid and no password.
				thirdPartyUser = (User) intent.getSerializableExtra("tmep_user");
				userType = intent.getIntExtra("user_type", 0);
				// Reset so that a password typed for an earlier account login is not passed to
				// loginSucceed after this third-party login.
				password = "";
				// Without a user extra nothing is sent, although userType and the cleared password
				// have already been stored.
				if (thirdPartyUser != null) {
					mApiClient.loginServer(mHttpClient, thirdPartyUser.getOpenId(), password,
							mAppConfig.getXgToken(), userType, AppConfig.REQ_LOGIN_SERVER);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConfig.BC_LOGIN_QQ_SUCCEED);
		filter.addAction(AppConfig.BC_LOGIN_QQ_FAILED);
		filter.addAction(AppConfig.BC_LOGIN_WX_SUCCEED);
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View v) {
		if (v == btnLeft) {
			onBackPressed();
		} else if (v == btnLogin) {
			loginAccount();
		} else if (v == btnRegister) {
			startActivity(new Intent(this, RegisterActivity.class));
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			finish();
		} else if (v == btnLoginQQ) {
			QQHelper.getInstance(this).loginQQ();
		} else if (v == btnLoginWX) {
			WXHelper.loginWX(this);
		}
	}

	/**
	 * Checks the account first and then the password, toasting and focusing the first empty one.
	 * It sends only when both are filled. The account is trimmed, but the password is sent exactly
	 * as typed.
	 */
	private void loginAccount() {
		String account = inputAccount.getText().toString().trim();
		String psw = inputPsw.getText().toString();
		if (TextUtils.isEmpty(account)) {
			UiHelper.ToastMessage(this, "请输入用户名");
			inputAccount.requestFocus();
		} else if (TextUtils.isEmpty(psw)) {
			UiHelper.ToastMessage(this, "请输入密码");
			inputPsw.requestFocus();
		} else {
			password = psw;
			userType = StringUtils.isMobile(account) ? 1 : 0;
			// Cleared so that a code-2 reply for this account cannot open third-party registration
			// for an earlier QQ or WeChat user.
			thirdPartyUser = null;
			mApiClient.loginServer(mHttpClient, account, password, mAppConfig.getXgToken(), userType,
					AppConfig.REQ_LOGIN_SERVER);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_to_right);
	}

	@Override
	public void parseData(int what, Object params, String result) {
		// Only login replies are handled here.
		if (what != AppConfig.REQ_LOGIN_SERVER) {
			return;
		}
		int code = mApiClient.handleLoginBaseResult(result, userType);
		if (code == 1) {
			mApiClient.handleLoginData(what, params, result, this);
		} else if (code == 2 && thirdPartyUser != null) {
			// A new QQ or WeChat user registers with a phone first.
			Intent intent = new Intent(this, ThirdPartyRegisterActivity.class);
			intent.putExtra("tmep_user", thirdPartyUser);
			intent.putExtra("user_type", userType);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			finish();
		}
	}

	@Override
	public void showData(int what, Object params, Object data) {
		// Reached once handleLoginData has produced a User. The password and userType stored with
		// the request go to loginSucceed along with it.
		if (what == AppConfig.REQ_LOGIN_SERVER && data instanceof User) {
			mAppContext.loginSucceed(this, (User) data, password, userType, true);
		}
	}
}

/*
 * Registers a new account with a phone number, then logs in and makes sure the account has a phone
 * before it enters the main screen. A commit click validates the form and sends a register
 * request. The reply comes back in parseData, keyed by request id, and the button on the success
 * dialog starts loginServer. The login reply is passed on, with this activity as the shower, and
 * reaches showData, which sets the User that checkPhoneToDirect inspects. checkPhoneToDirect
 * either finishes the login or asks for a phone number, which is checked and then saved through
 * two more requests before the redirect. registeredUserName, registeredPassword and inputedPhone
 * carry values from one step of this chain to the next.
 */
package com.tencent.yuezhan.view.login;

import android.app.Dialog;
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
import com.tencent.yuezhan.view.MainActivity;
import com.tencent.yuezhan.view.base.BaseActivity;
import com.tencent.yuezhan.widget.ProgressView;

/**
 * 手机账号注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		AsyncDataParser, AsyncDataShower {

	/**
	 * Each arrow belongs to one input field and is shown only while that field has focus.
	 */
	ImageView arrowAccount;
	ImageView arrowPsw;
	ImageView arrowPhone;
	ImageView arrowCode;

	EditText inputAccount;
	EditText inputPsw;
	EditText inputPhone;
	EditText inputCode;
	private ToggleButton inputGender;

	private Button btnNotLogin;
	private Button btnRegisterCommit;

	private TextView btnGetCode; // 获取验证码按钮

	private TextView btnWhyPhone; // 手机号的用处
	private TextView btnTerms; // 注册条款

	private TextView btnLoginThirdParty;

	InputMethodManager imm;

	private ProgressView registerProgressView; // 正在注册进度条

	/**
	 * Used only to delay the focus handling set up in initData by 100 ms.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};
	private View.OnFocusChangeListener onFocusChangeListener;


	
	private AppConfig mAppConfig;
	ApiClient mApiClient;
	AsyncHttpHelper mHttpClient;
	private User mUser;

	String inputedPhone;
	/**
	 * Sent with the register request; "1" matches the toggle's unchecked state, and the toggle's
	 * listener in initView keeps it in step.
	 */
	String gender = "1";

	/**
	 * Built the first time a phone number is needed, then reused on later calls.
	 */
	private Dialog updatePhoneDialog; // 输入用户手机号的dialog
	/**
	 * Filled by registCommit only after validation passes; loginServer and checkPhoneToDirect read
	 * it for the login that follows registration.
	 */
	private String registeredUserName = "";
	private String registeredPassword = "";

	private int userType;

	private synchronized void checkPhoneToDirect() { // 检查是否需要用户保存手机信息
		// Runs after the login reply has been parsed, so the progress view opened by loginServer
		// is closed first, whatever the outcome.
		UiHelper.getInstance(this).unShowProgressView();
		if (mUser == null) {
			UiHelper.ToastMessage(RegisterActivity.this, "登陆错误！");
		} else if (TextUtils.isEmpty(mUser.getPhone())) {

			if (updatePhoneDialog == null) {
				// The dialog's field is prefilled with the logged-in user's phone as held by the
				// app context.
				updatePhoneDialog = UiHelper.showUpdateInfoDialog(this,
						"请输入手机", mAppContext.getLoginUser().getPhone(), "提交",
						new View.OnClickListener() {

							@Override
							public void onClick(final View v) {
								// The entered number is read from the clicked view's tag and kept
								// in a field, because the REQ_CHECK_PHONE and REQ_UPDATE_PHONE
								// replies need it again.
								inputedPhone = v.getTag().toString();

								if (!StringUtils.isMobile(inputedPhone)) {
									UiHelper.ToastMessage(
											RegisterActivity.this,
											"请输入11位的手机号码");
								} else {
									// Only a number that passes isMobile is sent; the check reply
									// in parseData then triggers the phone update.
									mApiClient.checkPhone(mHttpClient,
											inputedPhone, AppConfig.REQ_CHECK_PHONE);
								}
							}
						}, "", null
						);
			}
			updatePhoneDialog.show();

		} else { // 直接登陆
			// The user already has a phone, so login completes with the password entered at
			// registration.
			mAppContext.loginSucceed(this, mUser, registeredPassword, userType,
					true);
		}
	}

	private void initData() {

		// 更新参数信息

		mAppConfig = AppConfig.getInstance(this);

		mApiClient = ApiClient.getInstance(this);

		mHttpClient = new AsyncHttpHelper(this, this);

		registerProgressView = new ProgressView(this, "正在注册");

		// 输入框
		imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		// Replaces the listener set in initView, because initData runs after it. This version
		// waits 100 ms, then toggles the keyboard and moves the arrow when a field gains focus, or
		// hides the keyboard when it loses focus.
		onFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 显示键盘
						if (hasFocus) {
							imm.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);

							arrowAccount
									.setVisibility(v == inputAccount ? View.VISIBLE
											: View.INVISIBLE);
							arrowPsw.setVisibility(v == inputPsw ? View.VISIBLE
									: View.INVISIBLE);
							arrowPhone
									.setVisibility(v == inputPhone ? View.VISIBLE
											: View.INVISIBLE);
							arrowCode
									.setVisibility(v == inputCode ? View.VISIBLE
											: View.INVISIBLE);

						} else { // 键盘消失
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
					}
				}, 100);
			}
		};
		inputAccount.setOnFocusChangeListener(onFocusChangeListener);
		inputPsw.setOnFocusChangeListener(onFocusChangeListener);
		inputPhone.setOnFocusChangeListener(onFocusChangeListener);
		inputCode.setOnFocusChangeListener(onFocusChangeListener);
	}

	@Override
	public void onClick(View v) {
		if (v == btnNotLogin) { // 随便看看
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
			finish();
		} else if (v == btnRegisterCommit) { // 注册
			registCommit();
		} else if (v == btnWhyPhone) {
			UiHelper.showHintDialogBig(this, "手机号的用途？",
					this.getString(R.string.mobile_privacy_hint), "好的", null,
					"", null, true, true);
		} else if (v == btnGetCode) {
			UiHelper.ToastMessage(this, "敬请期待！");
		} else if (v == btnTerms) {
			UiHelper.showHintDialog(this, "", "注册条款", "好的", null,"", null);
		} else if (v == btnLoginThirdParty) {
			Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
			startActivity(i);
			finish();
			overridePendingTransition(
					R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	}

	/**
	 * 开始登陆
	 */
	final void loginServer() {

		// 触发点击后关闭输入法
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			if (imm.isActive()) {
				// getCurrentFocus can return null here; the resulting exception is swallowed, so
				// the login still starts.
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			// 输入法关闭失败时忽略
		}

		UiHelper.getInstance(this).showProgressView(true); // 显示进入提示

		// After a registration through this screen the password has at least four characters, so
		// this condition holds; userType 2 or 3 lets a login go ahead with an empty password.
		if(!TextUtils.isEmpty(registeredPassword) || userType == 2 || userType == 3)
			mApiClient.loginServer(mHttpClient, registeredUserName,
					registeredPassword, mAppConfig.getXgToken(), userType,
					AppConfig.REQ_LOGIN_SERVER);

	}

	/**
	 * 手机注册方式——注册信息提交
	 * 
	 * @return 是否已提交注册
	 */
	private boolean registCommit() {
		// 触发点击后关闭输入法
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		boolean phoneNameMatched = false; // true-表示用户名是手机号

		boolean mayRet = true;
		String account = inputAccount.getText().toString();
		String password = inputPsw.getText().toString();
		String phone = inputPhone.getText().toString();

		// Checks run in this order and stop at the first failure, which gets a toast and moves
		// focus: phone empty, phone not a mobile number, account empty, account shorter than 4,
		// password empty, password shorter than 4, then account and phone both mobile numbers but
		// different.
		if (TextUtils.isEmpty(phone)) {
			UiHelper.ToastMessage(this, "请输入手机号");
			mayRet = false;
			inputPhone.requestFocus();
		} else if (!StringUtils.isMobile(phone)) {
			mayRet = false;
			inputPhone.requestFocus();
			UiHelper.ToastMessage(this, "请输入正确的手机号");
		} else if (TextUtils.isEmpty(account)) {
			UiHelper.ToastMessage(this, "请输入用户名");
			mayRet = false;
			inputAccount.requestFocus();
		} else if (account.length() < 4) {
			UiHelper.ToastMessage(this, "请输入4位以上的用户名");
			mayRet = false;
			inputAccount.requestFocus();
		} else if (TextUtils.isEmpty(password)) {
			UiHelper.ToastMessage(this, "请输入密码");
			mayRet = false;
			inputPsw.requestFocus();
		} else if (password.length() < 4) {
			UiHelper.ToastMessage(this, "请输入4位以上的密码");
			mayRet = false;
			inputPsw.requestFocus();
		} else if (StringUtils.isMobile(phone) && StringUtils.isMobile(account)
				&& !TextUtils.equals(phone, account)) { // 用户名是手机的情况
			mayRet = false;
			inputAccount.requestFocus();
			UiHelper.ToastMessage(this, "如您希望用手机号码作为用户名，请填写相同手机号码或使用英文！");
		}

		if (mayRet) {

			registeredUserName = account;
			registeredPassword = password;

			// The flag sent to the server is 1 when the user name is itself a mobile number, for
			// example equal to the phone, and 0 otherwise; the account is also passed a second
			// time as a later argument.
			phoneNameMatched = StringUtils.isMobile(registeredUserName);

			// A progress dialog that is still showing is dismissed before it is shown again for
			// this request; the REQ_REGISTER_SERVER reply closes it.
			if (registerProgressView != null && registerProgressView.isShowing())
				registerProgressView.dismiss();
			registerProgressView.show();

			mApiClient.registerServer(mHttpClient, account, password,
					phoneNameMatched ? 1 : 0, account, phone, gender, "",
					AppConfig.REQ_REGISTER_SERVER);
		}

		return mayRet;
	}


	private void registerSucceed() {
		// Login starts only when the user presses this dialog's button.
		UiHelper.showHintDialog(this, "注册成功", "注册成功", "马上使用",
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						loginServer();
					}
				}, "", null, false, false);
	}

	public void initView() {

		// EditText
		inputAccount = (EditText) findViewById(R.id.input_account);
		inputPsw = (EditText) findViewById(R.id.input_password);
		inputPhone = (EditText) findViewById(R.id.input_phone);
		inputCode = (EditText) findViewById(R.id.input_code);
		inputGender = (ToggleButton) findViewById(R.id.input_gender);

		// Arrow
		arrowAccount = (ImageView) findViewById(R.id.arrow_account);
		arrowPsw = (ImageView) findViewById(R.id.arrow_password);
		arrowPhone = (ImageView) findViewById(R.id.arrow_phone);
		arrowCode = (ImageView) findViewById(R.id.arrow_code);

		// Button
		btnNotLogin = (Button) findViewById(R.id.btn_kankan);
		btnRegisterCommit = (Button) findViewById(R.id.btn_register_commit);

		btnWhyPhone = (TextView) findViewById(R.id.btn_why_phone);
		btnGetCode = (TextView) findViewById(R.id.btn_get_code);
		btnTerms = (TextView) findViewById(R.id.btn_terms);

		btnLoginThirdParty = (TextView) findViewById(R.id.btn_login_third_party);

		// 输入框焦点监听
		View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {

				if (hasFocus) {
					arrowAccount.setVisibility(v == inputAccount ? View.VISIBLE
							: View.INVISIBLE);
					arrowPsw.setVisibility(v == inputPsw ? View.VISIBLE
							: View.INVISIBLE);
					arrowPhone.setVisibility(v == inputPhone ? View.VISIBLE
							: View.INVISIBLE);
					arrowCode.setVisibility(v == inputCode ? View.VISIBLE
							: View.INVISIBLE);
				}
			}
		};
		inputAccount.setOnFocusChangeListener(focusChangeListener);
		inputPsw.setOnFocusChangeListener(focusChangeListener);
		inputPhone.setOnFocusChangeListener(focusChangeListener);
		inputCode.setOnFocusChangeListener(focusChangeListener);

		btnNotLogin.setOnClickListener(this);
		btnRegisterCommit.setOnClickListener(this);
		btnWhyPhone.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		btnTerms.setOnClickListener(this);
		btnLoginThirdParty.setOnClickListener(this);

		inputGender
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked maps to "0" and unchecked to "1".
						gender = isChecked? "0" : "1";
					}
				});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_to_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.trackCustomEvent(RegisterActivity.this, "RegisterActivity", "");

		setContentView(R.layout.activity_register);
		// 取消自动弹出键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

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

	@Override
	public void parseData(int actionId, Object loadParam, String jsonStr) {
		boolean succeed = false;
		switch (actionId) {
		case AppConfig.REQ_LOGIN_SERVER:
			// Login data is parsed only when the base result equals 1, and the handler is given
			// this activity to show it.
			succeed = mApiClient.handleLoginBaseResult(jsonStr, userType) == 1;
			if (succeed) {
				mApiClient.handleLoginData(actionId, loadParam, jsonStr, this);
			}
			break;
		case AppConfig.REQ_REGISTER_SERVER:
			
			if (registerProgressView != null)
				registerProgressView.dismiss();
			succeed = mApiClient.handleRegisterBaseResult(jsonStr, false);
			if (succeed) {
				registerSucceed();
			}
			break;
		case AppConfig.REQ_CHECK_PHONE:
			// A number the server accepts is then saved to the logged-in account.
			if (mApiClient.handleIsInputPhoneOK(actionId, loadParam, jsonStr)) {
				mApiClient.updatePhone(mHttpClient, mAppContext.getLoginUserId(), inputedPhone, AppConfig.REQ_UPDATE_PHONE);
			}
			break;
		case AppConfig.REQ_UPDATE_PHONE:
			succeed = mApiClient.handleUpdatePhone(actionId, loadParam, jsonStr);
			if (succeed) {
				UiHelper.showHintDialog(this, "注册成功",
						"修改手机号码成功", "确定",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The phone is written to the in-memory user only when the dialog
								// is confirmed, just before moving to the main screen.
								mAppContext.getLoginUser().setPhone(inputedPhone);
								mAppContext.redirectToMain(RegisterActivity.this);
							}
						}, "", null, false, false);

			}
			break;

		default:
			break;
		}
	}

	@Override
	public void showData(int actionId, Object extraData, Object object) {
		switch (actionId) {
		case AppConfig.REQ_LOGIN_SERVER:
			// The login result object becomes the User that checkPhoneToDirect inspects; a null
			// one leads to an error toast.
			mUser = (User) object;
			
			checkPhoneToDirect();
			break;
			default:
				break;
		}
	}
}

/*
 * Shows a splash screen while logging the saved user back in, then opens the main screen once both
 * the entrance animation and the login step are done. onCreate builds the views and posts LOGIN,
 * and doLogin takes one of three routes: a locally stored user, a server login whose result
 * returns through parseData and showData, or showing the login/register buttons. A logged-in user
 * without a phone number must first enter one, which is checked and saved through two more server
 * requests before the login counts as finished. The flags isAnimFinish, isLoginOperationFinish and
 * isCanShowLoginBlock are shared state that checkToDirect keeps rechecking every 100 ms through
 * mHandler. onResume decides whether to play the animation or mark it finished at once.
 */
package com.tencent.yuezhan.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.common.ApiClient;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.dao.UserDao;
import com.tencent.yuezhan.helper.AsyncDataParser;
import com.tencent.yuezhan.helper.AsyncDataShower;
import com.tencent.yuezhan.helper.AsyncHttpHelper;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.utils.DateUtil;
import com.tencent.yuezhan.utils.StringUtils;
import com.tencent.yuezhan.view.base.BaseActivity;
import com.tencent.yuezhan.view.login.LoginActivity;
import com.tencent.yuezhan.view.login.RegisterActivity;
import com.tencent.yuezhan.widget.ProgressView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.Date;

public class SplashActivity extends BaseActivity implements View.OnClickListener, AsyncDataParser, AsyncDataShower {

    private static final int SPLASH_TIME = 1000;
    private static final int REDIRECT = 101;
    private static final int LOGIN = 102;
    private static final int LOGIN_FAILED = 103;
	
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, the gap after which onResume plays the animation again.
	 */
	private static final int SPLASH_PERIOD = 1000 * 60 * 30;	// 展示开机画面的周期

    private LinearLayout layoutMain;
    ImageView mLogo;
    private AnimationSet animSet;
    private Animation animTop;
    private AlphaAnimation animFade;
    private ProgressView mProgress;
    private BroadcastReceiver mReceiver;
    private TextView btnGoThrough;
    AppContext mAppContext;
    ApiClient mApiClient;
    private AppConfig mAppConfig;
    boolean isAnimFinish = false;
    boolean isLoginOperationFinish = false;
    private boolean isRedirecting = false;
    private boolean isCanShowLoginBlock = false;
    LinearLayout loginRegisterLayout;	// 快速登录/注册布局
    boolean isNeedSkipXinge = false;	// 决定是否需要跳过等待信鸽建立连接
    boolean isXingeConnected = false;	// 信鸽连接是否已经建立
    private String userName, password;
    private User mUser;
    private int userType;
    private Button btnLogin, btnRegister;
    private UserDao mUserDao;
    AsyncHttpHelper mHttpClient;
    private View rootView;
    private Dialog updatePhoneDialog;
    String inputedPhone;
    
	/**
	 * Every message is handled on the main thread, so the flag updates here and the checks in
	 * checkToDirect do not interleave.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REDIRECT:
				checkToDirect();
				break;
			case LOGIN:
				// LOGIN is sent once from initData; doLogin runs only while isXingeConnected is
				// false, and isNeedSkipXinge is set first.
				if (!isXingeConnected) {
					isNeedSkipXinge = true;
					doLogin();
				}
				break;
			case LOGIN_FAILED:
				// A failed server login still counts as a finished login step, so checkToDirect
				// goes on to the main screen; the login/register buttons are shown as well.
				isLoginOperationFinish = true;
				loginRegisterLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	
	private void initBg() {
		// The product is taken modulo 4 as a double, and the cast truncates it to 0..3. For
		// example, r = 0.5 and a time of 1,000,003 give 500,001.5 % 4 = 1.5, then 1, which selects
		// bg2.
		double r = Math.random();
		int wait = (int) (r * new Date().getTime() % 4);
		switch (wait) {
		case 0:
			layoutMain.setBackgroundResource(R.drawable.bg1);
			break;

		case 1:
			layoutMain.setBackgroundResource(R.drawable.bg2);
			break;
		case 2:
			layoutMain.setBackgroundResource(R.drawable.bg3);
			break;
		case 3:
			layoutMain.setBackgroundResource(R.drawable.bg4);
			break;
		}
	}

	/**
	 * The calls run in order: the helpers are created before LOGIN is posted, because doLogin
	 * reads mAppConfig, mUserDao and mApiClient.
	 */
	private void initData() {
		mAppContext = (AppContext) getApplication();
        mApiClient = ApiClient.getInstance(this);
        mAppConfig = AppConfig.getInstance(this);
        mHttpClient = new AsyncHttpHelper(this, this);
        mUserDao = UserDao.getInstance(this);
        mAppContext.getCityName();
        initReceiver();
        mHandler.sendEmptyMessage(LOGIN);
	}
	
	private void initMTA() {
		StatService.trackCustomEvent(this, "SplashActivity", "");	// 跟踪哪些用户进入过
	}

	/**
	 * Another screen can close this one by sending the BC_FINISH_SPLASH_ACTIVITY broadcast.
	 * onDestroy unregisters the receiver.
	 */
	private void initReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent i) {
                String action = i.getAction();
                if (TextUtils.equals(action, "BC_FINISH_SPLASH_ACTIVITY")) {
                    finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("BC_FINISH_SPLASH_ACTIVITY");
        registerReceiver(mReceiver, filter);
    }

    private void initView() {
    	rootView = View.inflate(this, R.layout.activity_splash, null);
        setContentView(rootView);
        layoutMain = (LinearLayout) findViewById(R.id.layout_main);
        mLogo = (ImageView) findViewById(R.id.image_logo);
        // 快速登陆/快速注册 按钮
        loginRegisterLayout = (LinearLayout) findViewById(R.id.login_register);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnGoThrough = (TextView) findViewById(R.id.btn_not_login);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnGoThrough.setOnClickListener(this);
        
        mProgress = new ProgressView(this);

        // 渐显动画
        animFade = new AlphaAnimation(0.5f, 1f);
        animFade.setDuration(SPLASH_TIME);
        // Only the fade's end calls checkToDirect, and this is the path that starts the polling
        // loop when the animation is played.
        animFade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimFinish = true;
                checkToDirect();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // 上移动画
        animTop = new TranslateAnimation(0f, 0f, 100f, 0f);
        animTop.setDuration(SPLASH_TIME);
        animTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mLogo.clearAnimation();
                isAnimFinish = true;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // 上移 渐显 动画组合
        animSet = new AnimationSet(true);
        animSet.addAnimation(animTop);
        animSet.addAnimation(animFade);
	}

	@Override
	protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent, because a reused instance would
		// otherwise keep the first one.
		setIntent(intent);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatConfig.setDebugEnable(false);
        initMTA();
        MobclickAgent.setDebugMode(false);
    	// 更新在线参数
		MobclickAgent.updateOnlineConfig(this);
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();
        // initView must run before initData, since a LOGIN failure or showLoginBlock touches
        // loginRegisterLayout.
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 每次加载开屏画面的条件
        boolean isNeedOpenAnim = false;
        // AppConfig.SP_LAST_SHOW_SPLASH_TIME holds the last time the app was opened.
        String date = mAppConfig.getString(AppConfig.SP_LAST_SHOW_SPLASH_TIME);

        // For a first run, the current time is saved here and saved again below, so both branches
        // leave the same stored value.
        if (TextUtils.isEmpty(date)) {	// 从没打开过软件的用户，打开一次.
        	isNeedOpenAnim = true;
        	Date now = new Date();
        	mAppConfig.setString(AppConfig.SP_LAST_SHOW_SPLASH_TIME, DateUtil.date2Str(now));
        } else {
        	Date lastDate = DateUtil.toDate(date);
        	Date now = new Date();
        	long diffval = now.getTime() - lastDate.getTime();
        	// Example: last shown at 10:00 and resumed at 10:45 gives 2,700,000 ms, which is over
        	// 1,800,000, so the animation plays. Resuming at 10:20 skips it.
        	if (diffval > SPLASH_PERIOD) {	// 若与上次打开时间相差超过30分钟，再次打开时亦有开屏动画.
        		isNeedOpenAnim = true;
        	}
        }
        // 更新最后一次打开app的时间
        Date nowDate = new Date();
        mAppConfig.setString(AppConfig.SP_LAST_SHOW_SPLASH_TIME, DateUtil.date2Str(nowDate));
        
        if (isNeedOpenAnim) {
        	initBg();
        	rootView.startAnimation(animFade);
        	mLogo.startAnimation(animSet);	
        } else {
        	// Without the animation, the animation step is marked done at once and checkToDirect
        	// starts polling for the login step.
        	isAnimFinish = true;
        	checkToDirect();
		}
        
        XGPushManager.onActivityStarted(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message, which stops the REDIRECT polling loop and
        // any queued LOGIN or LOGIN_FAILED message.
        mHandler.removeCallbacksAndMessages(null);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onBackPressed() {
		super.onBackPressed();
    }
    
    /**
	 * 跳转到指定界面
	 */
    final void checkToDirect() {
        // Redirects only when both steps are done. isRedirecting makes sure redirectToMain runs
        // once, even though this method is reached from the fade's end, onResume and each poll.
        if (isAnimFinish && isLoginOperationFinish) {
			if (!isRedirecting) {
				isRedirecting = true;
				mAppContext.redirectToMain(this);
			}
        } else {
        	// While login is still pending, the buttons are shown again on each poll once the
        	// animation has ended and doLogin has allowed them.
        	if (isAnimFinish && isCanShowLoginBlock) {
        		showLoginBlock();
			}
            // Polls every 100 ms until both conditions hold or the screen is destroyed.
            mHandler.sendEmptyMessageDelayed(REDIRECT, 100);
        }
    }

    synchronized private void checkPhoneToDirect() {
		// Returning here leaves isLoginOperationFinish false, so checkToDirect keeps polling
		// without redirecting.
		if (mUser == null) {
			UiHelper.ToastMessage(this, "登陆错误！");
			return;
		}
		String phone = mUser.getPhone();
		// An empty phone number keeps the login unfinished. The user is stored as the login user
		// first, because the dialog and updatePhone read it from mAppContext.
		if (TextUtils.isEmpty(phone)) {
			// The phone is bound to this user, also when it comes from UserDao.
			mAppContext.setLoginUser(mUser);
			// The dialog is created once and reused, so a second call only shows it again.
			if (updatePhoneDialog == null) {
				updatePhoneDialog = UiHelper.showUpdateInfoDialog(this, "请输入手机", mAppContext.getLoginUser().getPhone(), "提交", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The dialog hands the entered text back through the view's tag.
								// Only a number accepted by isMobile is sent on for the
								// bound-number check.
								inputedPhone = v.getTag().toString();
								if (StringUtils.isMobile(inputedPhone)) {
									// 检查手机号码是否已被绑定
									mApiClient.checkPhone(mHttpClient, inputedPhone, AppConfig.REQ_CHECK_PHONE);
								} else {
									UiHelper.ToastMessage(SplashActivity.this, "请输入11位的手机号码");
								}
							}
						}, "", null);
			}
			updatePhoneDialog.show();
		} else {
			// With a phone number present, the login completes at once, and the next poll of
			// checkToDirect can redirect.
			mAppContext.loginSucceed(this, mUser, password, userType, false);
			isLoginOperationFinish  = true;
		}
	}
    
    final void doLogin() {
    	// Auto-login defaults to false, so without a stored setting the login buttons are allowed.
    	boolean isAuto = mAppConfig.getBoolean(AppConfig.SP_AUTO_LOGIN, false);	// 默认不自动登录
		userName = mAppConfig.getUserName();	// 保存的上一次登陆的用户名、密码
		password = mAppConfig.getPassword();  
		userType = mAppConfig.getUserType();
        
        if (isAuto && !TextUtils.isEmpty(userName)) { 	// 已设置了自动登录
        	// A locally stored user skips the network. Without one, a server login needs a saved
        	// password unless userType is 2 or 3.
        	mUser = mUserDao.getUser(userName);
    		// 登录，拉取信息
        	if (mUser != null) {	// 取到用户信息
        		checkPhoneToDirect();
			} else if (!TextUtils.isEmpty(password) || userType == 2 || userType == 3) {	// 取不到用户登陆信息
				mApiClient.loginServer(mHttpClient, userName, password, mAppConfig.getXgToken(), userType, AppConfig.REQ_LOGIN_SERVER);
			} else {	// 其他方式的用户不知道密码，需要手动登录后才能发起登录请求
				isCanShowLoginBlock = true;
			}
		} else {
			isCanShowLoginBlock = true;
		}
	}

    private void showLoginBlock() {
        loginRegisterLayout.setVisibility(View.VISIBLE);
    }

	@Override
	public void onClick(View v) {
		// Login and register leave this screen open. Going through opens MainActivity directly and
		// finishes this screen.
		if (v == btnLogin) {
			Intent pLogin = new Intent(this, LoginActivity.class);
			startActivity(pLogin);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_in_from_left);
		} else if (v == btnRegister) {
			Intent pRegister = new Intent(this, RegisterActivity.class);
			startActivity(pRegister);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_in_from_left);
		} else if (v == btnGoThrough) {
			Intent pMain = new Intent(this, MainActivity.class);
			startActivity(pMain);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_in_from_left);
			finish();
		} 
	}

	@Override
	public void parseData(int what, Object params, String result) {
		// Requests chain here: REQ_CHECK_PHONE leads to updatePhone, and REQ_UPDATE_PHONE leads to
		// updatePhoneSucceed.
		switch (what) {
		case AppConfig.REQ_CHECK_PHONE:	// 检查手机号码
			if (mApiClient.handleIsInputPhoneOK(what, params, result)) {
				updatePhone();
			}
			break;
        case AppConfig.REQ_LOGIN_SERVER:	// 免登录验证
        	int code = mApiClient.handleLoginBaseResult(result, userType);
        	// Only code 1 counts as success. Any other code sends LOGIN_FAILED, which ends the
        	// login step without a user.
        	if (code == 1) {
        		// 免登陆成功
        		mApiClient.handleLoginData(what, params, result, this);	// 保存登录信息并刷新UI
			} else {
				// 免登陆失败
				mHandler.sendEmptyMessage(LOGIN_FAILED);
			}
        	break;
		case AppConfig.REQ_UPDATE_PHONE:	// 修改手机号码
			if (mApiClient.handleUpdatePhone(what, params, result)) {
				updatePhoneSucceed();
			}
			break;
		}
	}

	private void updatePhone() {
		// Uses inputedPhone as set by the dialog's submit handler, and the user id of the login
		// user stored in checkPhoneToDirect.
		mApiClient.updatePhone(mHttpClient, mAppContext.getLoginUserId(), inputedPhone, AppConfig.REQ_UPDATE_PHONE);
	}

	private void updatePhoneSucceed() {
		UiHelper.showHintDialog(this, "", "修改手机号码成功", "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login completes only when the hint dialog is confirmed. Until then
				// isLoginOperationFinish stays false and checkToDirect keeps polling.
				mAppContext.getLoginUser().setPhone(inputedPhone);
				mAppContext.loginSucceed(SplashActivity.this, mUser, password, userType, false);
				isLoginOperationFinish = true;
			}
		}, "", null, false, false);
	}

	@Override
	public void showData(int what, Object params, Object data) {
		// Only REQ_LOGIN_SERVER is handled; data for any other request is ignored.
		switch (what) {
		case AppConfig.REQ_LOGIN_SERVER:
			// REQ_LOGIN_SERVER delivers the logged-in user, which then goes through the phone check.
			mUser = (User) data;
			checkPhoneToDirect();
			break;
		}
	}
	
}

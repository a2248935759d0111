/*
 * Sliding-menu activity that hosts LeftFragment as the behind view and takes its title resource
 * from a subclass constructor. onCreate attaches the fragment, configures the menu and forwards
 * list clicks to the overridable onMenuItemClick. One receiver, registered for the activity's
 * whole life, refreshes the fragment on login, logout, tag and avatar broadcasts. A second
 * receiver is registered only between onResume and onPause and shows a hint dialog for pushes that
 * carry a game id. Header button callbacks from the fragment start activities and post a delayed
 * menu toggle through a Handler. onPageScrollComplete opens a page based on the first set entry in
 * a three-entry flag list.
 */
package com.tencent.yuezhan.view.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.CustomViewAbove;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tencent.stat.StatService;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.bean.Menu;
import com.tencent.yuezhan.bean.Push;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.view.login.LoginActivity;
import com.tencent.yuezhan.view.setting.HomeActivity;
import com.tencent.yuezhan.view.setting.SettingActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LeftActivity extends SlidingFragmentActivity implements CustomViewAbove.OnPageScrollCompleteListener,
		LeftFragment.LeftTopButtonClickListener {

	AppConfig mAppConfig;
	AppContext mAppContext;

	protected LeftFragment mFrag;

	/**
	 * The what code of the only message mHandler handles.
	 */
	private static final int TOGGLE_MENU = 101;
	/**
	 * Delay in milliseconds between a header button click and the menu toggle.
	 */
	private static final int TOGGLE_DELAY = 1000;
	protected AdapterView.OnItemClickListener mClickListener;

	private int mTitleRes;

	/**
	 * Flags indexed 0 for login, 1 for home and 2 for settings. onCreate fills the list with three
	 * false values, so calling get or set before onCreate throws IndexOutOfBoundsException.
	 */
	private List<Boolean> leftHeaderClick = new ArrayList<Boolean>();

	private BroadcastReceiver mUpdateReceiver;

	private void initReceiver() {

		mUpdateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (TextUtils.equals(action, "BC_LOGIN_SERVER_SUCCEED")) {
					if (mFrag != null) {
						mFrag.showUserInfo();
					}
					// Only a login broadcast triggers goToLatestPage. The whole intent is passed
					// so subclasses can read its extras.
					goToLatestPage(intent);
				} else if (TextUtils.equals(action, "BC_LOGOUT_SERVER")) {
					if (mFrag != null) {
						mFrag.showUserInfo();
					}
				} else if (TextUtils.equals(action, "BC_UPDATE_SPORT_TAG")) {
					// Rebuilds the fragment's list in lite mode, so a menu that was expanded
					// collapses after a tag update.
					mFrag.showLiteMenu();
				} else if (TextUtils.equals(action, "BC_UPDATE_USER_HEAD")) {
					mFrag.showUserInfo();
				}
			}
		};

		// The action, the presence of extras and the PUSH_OBJ type are all checked before the
		// cast. An intent that fails any check is ignored, and the stored push entries are left
		// alone.
		mPushReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (TextUtils.equals(intent.getAction(), "BC_PUSH_ARRIED")
						&& intent.getExtras() != null
						&& intent.getSerializableExtra("PUSH_OBJ") != null
						&& intent.getSerializableExtra("PUSH_OBJ") instanceof Push) {
					final Push push = (Push) intent
							.getSerializableExtra("PUSH_OBJ");

					NotificationManager nMgr = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					nMgr.cancelAll();

					if (!TextUtils.isEmpty(push.getGameId())) {
						// This broadcast goes out before the dialog is shown, so other components
						// learn of the push even if the user dismisses it.
						sendBroadcast(new Intent("BC_UPDATE_AFTER_RECEIVE_PUSH"));
						UiHelper.showHintDialog(LeftActivity.this, "提示消息",
								push.getText(), "马上查看",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The anonymous listener captures the final push, so it
										// opens the game id of the push that created this dialog.
										mAppContext.goToGameDetailByPush(
												LeftActivity.this,
												push.getGameId());
									}
								}, "我知道了", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								});
					}
					// These deletes run for every valid push, including one whose game id is
					// empty.
					mAppConfig.delString(AppConfig.SP_PUSH_GAME_ID);
					mAppConfig.delString(AppConfig.SP_PUSH_GAME_TEXT);
				}
			}
		};
	}

	/**
	 * Empty hook that is called after a login-succeeded broadcast; subclasses override it to
	 * navigate.
	 */
	protected void goToLatestPage(Intent intent) {
	}

	private void initSlidingMenu() {
		mClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Forwards every list item click to the overridable onMenuItemClick hook.
				LeftActivity.this.onMenuItemClick(view, position, id);
			}

		};

		SlidingMenu menu = getSlidingMenu();
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// A fade degree of 0.35 dims the behind view partway while the menu slides.
		menu.setFadeDegree(0.35f);
		// full-screen touch mode
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// This registration is what routes scroll completion to onPageScrollComplete.
		menu.setScrollListenerListener(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * The Handler is created while the activity is constructed, so it binds to that thread's
	 * looper. Any message other than TOGGLE_MENU is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TOGGLE_MENU:
				LeftActivity.this.getSlidingMenu().toggle();

			}
		}
	};
	private BroadcastReceiver mPushReceiver;

	/**
	 * The title resource is only stored here; it is applied in onCreate through setTitle.
	 */
	public LeftActivity(int resId) {
		mTitleRes = resId;
	}

	private void registPushReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("BC_PUSH_ARRIED");
		// Called from onResume and paired with the unregister in onPause, so pushes reach this
		// activity only while it is in the foreground.
		registerReceiver(mPushReceiver, filter, AppConfig.BC_PERMISSION, null);
	}

	private void registUpdateReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("BC_LOGIN_SERVER_SUCCEED");
		filter.addAction("BC_LOGOUT_SERVER");
		filter.addAction("BC_UPDATE_SPORT_TAG");
		filter.addAction("BC_UPDATE_USER_HEAD");
		// Unlike the push receiver, this one is registered without a permission and stays active
		// until onDestroy.
		registerReceiver(mUpdateReceiver, filter);
	}

	public Menu getMenuItem(int id) {
		// The argument is used as an adapter position, not as a menu id. For example, 0 gives the
		// first entry.
		return mFrag.getmAdapter().getItem(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.trackCustomEvent(this, "LeftActivity", "");
		setTitle(mTitleRes);
		setBehindContentView(R.layout.activity_menu);
		mAppContext = (AppContext) getApplicationContext();
		mAppConfig = AppConfig.getInstance(this);

		// On a fresh start the fragment is created and committed. On a restore the fragment
		// manager has already recreated it, so it is looked up and re-initialized because its
		// activity and listener fields are not restored.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();

			mFrag = new LeftFragment();
			// initSlidingMenu inflates the fragment's view before the commit, so onCreateView
			// later returns that view instead of inflating another.
			mFrag.initSlidingMenu(this);
			mFrag.setOnLeftTopButtonClickListener(this);

			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = (LeftFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
			mFrag.initSlidingMenu(this);
			mFrag.setOnLeftTopButtonClickListener(this);
		}
		// initSlidingMenu creates mClickListener, so it must run before setMenuClickListener hands
		// that listener to the fragment.
		initSlidingMenu();
		setMenuClickListener();

		// Both receivers are created here, but only the update receiver is registered now; the
		// push receiver waits for onResume.
		initReceiver();
		registUpdateReceiver();

		for (int i = 0; i < 3; i++) {
			leftHeaderClick.add(false);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mUpdateReceiver != null) {
			unregisterReceiver(mUpdateReceiver);
		}
	}

	@Override
	public void onHeadClick() {
		// The user page opens only when logged in, but the menu toggle below is posted in either
		// case.
		if (mAppContext.isLogin(true)) {
			UiHelper.goToUserHome(this, "", true);
		}
		mHandler.sendEmptyMessageDelayed(TOGGLE_MENU, TOGGLE_DELAY);
	}

	@Override
	public void onLoginClick() {
		startActivity(new Intent(this, LoginActivity.class));
		// Clears flag 0 so that a later scroll completion does not open the login page a second
		// time.
		leftHeaderClick.set(0, false);
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
		mHandler.sendEmptyMessageDelayed(TOGGLE_MENU, TOGGLE_DELAY);
	}

	protected void onMenuItemClick(View v, int position, long id) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consume = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar home button opens or closes the sliding menu and consumes the event.
			toggle();
			consume = true;
			break;

		default:
			consume = super.onOptionsItemSelected(item);
			break;
		}
		return consume;
	}

	@Override
	public void onPageScrollComplete() {
		// Flags are checked in the order 0, 1, 2, and only the first true one is handled per call.
		// If flag 2 is set but the user is not logged in, it stays set.
		if (leftHeaderClick.get(0)) {
			startActivity(new Intent(this, LoginActivity.class));
			leftHeaderClick.set(0, false);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		} else if (leftHeaderClick.get(1)) {
			if (mAppContext.isLogin(true)) {
				startActivity(new Intent(this, HomeActivity.class));
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);
			}
			leftHeaderClick.set(1, false);
		} else if (leftHeaderClick.get(2) && mAppContext.isLogin(true)) {
			startActivity(new Intent(this, SettingActivity.class));
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
			leftHeaderClick.set(2, false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Unregistering here balances the registration made in each onResume.
		if (mPushReceiver != null) {
			unregisterReceiver(mPushReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		registPushReceiver();
	}

	@Override
	public void onSettingClick() {
		if (mAppContext.isLogin(true)) {
			startActivity(new Intent(this, SettingActivity.class));
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		}
		mHandler.sendEmptyMessageDelayed(TOGGLE_MENU, TOGGLE_DELAY);
	}

	protected void setMenuClickListener() {
		if (mFrag != null) {
			// The shared listener reaches the fragment only when mFrag exists; otherwise the call
			// does nothing.
			mFrag.setOnItemClickListener(mClickListener);
		}
	}

	public void toggleMenuItem() {
		// Switches the fragment between the lite and full lists.
		mFrag.toggleMenuItem();
	}

}

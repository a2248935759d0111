/*
 * Shows the users who have accepted one game, read from the page data handed over by the opening
 * screen, as a list titled with their count. initView must run before initData, because initData
 * calls showData at once, and showData writes to the title, the list and the pull view. Pulling
 * the header down redraws from the same in-memory Game object without fetching anything, and
 * isRefreshing allows only one refresh at a time. A join response goes to ApiClient through
 * parseData, and its result reaches showData(int, Object, Object), which shows a confirmation
 * dialog.
 */
package com.tencent.yuezhan.view.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.adapter.JoinerAdapter;
import com.tencent.yuezhan.bean.Game;
import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.common.ApiClient;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.helper.AsyncDataParser;
import com.tencent.yuezhan.helper.AsyncDataShower;
import com.tencent.yuezhan.helper.AsyncHttpHelper;
import com.tencent.yuezhan.helper.ShareHelper;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.view.base.BaseActivity;
import com.tencent.yuezhan.widget.PullToRefreshView;

/**
 * 应战页面
 */
public class JoinerDetailActivity extends BaseActivity implements
		View.OnClickListener, AsyncDataParser, AsyncDataShower,
		PullToRefreshView.OnHeaderRefreshListener {

	private ImageButton btnClose;
	private Button btnShare;
	private ListView listView;
	private TextView title;
	private Game mGame;								// 跳转页面带来的原始数据  比赛对象
	// 内部变量
	private boolean isRefreshing = false;		// 是否正在刷新页面
	private boolean isHoster = false;			// 是否是发起人
	private PullToRefreshView mPullView;		// 可以拉动刷新的view
	private JoinerAdapter mJoinerAdapter;		// 参与者列表内容适配器
	// 成员变量
	private ApiClient mApiClient;				// api接口类
	private AppConfig mAppConfig;				// 参数配置类
	private AsyncHttpHelper mHttpClient;		// 异步请求http类

	/**
	 * 检查当前用户是否在partner列表（跳过第一个），如果在则已加入，否则为false
	 * 
	 * @return true-表示当前用户已经是该比赛的参与者，false则不是参与者
	 */
	private boolean checkIsJoined() {
		// Index 0 of the partner list is never compared: for partners [A, B, C], a logged-in C
		// gives true at index 2, while A gives false.
		final int COMPETITOR_LIST_START_INDEX = 1;
		User competitor;

		// When no user is logged in, the loop is skipped and the result is false.
		if (mAppContext.isLogin(false)) {
			for (int i = COMPETITOR_LIST_START_INDEX; i < mGame.getPartners().size(); i++) {
				competitor = mGame.getPartners().get(i);

				if (competitor.getUserId().equals(mAppContext.getLoginUserId())) {
					return true;
				}
			}
		}
		return false;
	}

	private void initData() {
		mApiClient = ApiClient.getInstance(this);
		mAppConfig = AppConfig.getInstance(this);
		mHttpClient = new AsyncHttpHelper(this, this);
		// If the page data is null, showData below shows an error toast and closes the screen.
		mGame = (Game) mAppContext.getPageData(true);

		showData();
	}

	private void initView() {

		btnClose = (ImageButton) findViewById(R.id.main_header_left);
		btnShare = (Button) findViewById(R.id.btn_header_right);
		title = (TextView) findViewById(R.id.main_title);
		listView = (ListView) findViewById(R.id.listview);

		mPullView = (PullToRefreshView) findViewById(R.id.frame_listview);
		mPullView.setEnableStatus(true, false);
		mPullView.setOnHeaderRefreshListener(this);

		btnClose.setOnClickListener(this);
		btnShare.setOnClickListener(this);
	}

	private boolean isShowPhone() {
		// The hoster always qualifies; anyone else qualifies only as a partner past index 0,
		// through checkIsJoined.
		if (mAppContext.getLoginUser().getUserId().equals(mGame.getHoster().getUserId())) {
			return true;
		} else {
			return checkIsJoined();
		}
	}

	private void showData() {
		String sport;

		// Runs both from initData and from a pull refresh; on a refresh it clears the flag and
		// collapses the pull header before rebuilding the list.
		if (isRefreshing) {
			isRefreshing = false;
			mPullView.onHeaderRefreshComplete();
		}

		// 显示应战者列表
		if (mGame != null) {

			// isHoster keeps its previous value when the game has no hoster.
			if (mGame.getHoster() != null) {
				isHoster = mGame.getHoster().getUserId()
						.equals(mAppContext.getLoginUser().getUserId());
			}

			sport = getResources().getStringArray(R.array.sports)[mGame.getSportType()] + "约战";
			// For a game with three joiners the title reads 3人已应战.
			title.setText(mGame.getJoiners().size() + "人已应战");
			

			// 更新adapter
			mJoinerAdapter = new JoinerAdapter(this, mGame);
			// A new adapter is built on every call, so a refresh replaces the list's adapter
			// instead of updating the old one.
			mJoinerAdapter.updateList(mGame.getJoiners());
			listView.setAdapter(mJoinerAdapter);
			mJoinerAdapter.notifyDataSetChanged();
		} else {
			UiHelper.ToastMessage(JoinerDetailActivity.this, "抱歉，程序出错！");
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_to_right);
	}

	@Override
	public void onClick(View v) {
		if (v == btnClose) {
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_right);

		} else if (v == btnShare) {
			// Sharing uses only the game id; the third argument is passed empty.
			ShareHelper.getInstance(this).share(this, mGame.getId(), "");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_joiner_detail);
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

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A second pull while one is in progress only collapses the header; the first one is
		// finished by showData.
		if (!isRefreshing) {
			isRefreshing = true;
			showData();
		} else {
			mPullView.onHeaderRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void parseData(int actionId, Object loadParam, String jsonStr) {
		switch (actionId) {
		case AppConfig.REQ_JOIN_GAME:
			// ApiClient parses the join response and is given this activity as the shower for the
			// result.
			mApiClient.handleJoinGame(actionId, loadParam, jsonStr, this);
			break;
		}
	}

	@Override
	public void showData(int actionId, Object extraData, Object object) {
		switch (actionId) {
		case AppConfig.REQ_JOIN_GAME:
			UiHelper.showHintDialog(this, "提示信息", "应战成功！请及时到参加。", "确定", null, "", null);
			break;
		}
	}
}

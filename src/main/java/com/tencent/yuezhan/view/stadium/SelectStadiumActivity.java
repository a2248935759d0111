/*
 * Shows a pageable list of stadiums for one sport from the server and returns the one the user
 * picks. onResume starts a header refresh while the list is empty. onHeaderRefresh and
 * onFooterRefresh set page and a busy flag, and getOtherStadium sends the request. parseData hands
 * the reply to ApiClient.handleStadiumList, and the parsed list comes back through showData, which
 * replaces or extends mStadiumList and redraws it through showStadium. Tapping a row opens
 * StadiumDetailActivity; a Stadium sent back is passed to the caller with RESULT_OK and the screen
 * closes.
 */
package com.tencent.yuezhan.view.stadium;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tencent.stat.StatService;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.adapter.StadiumAdapter;
import com.tencent.yuezhan.bean.Stadium;
import com.tencent.yuezhan.common.ApiClient;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.dao.StadiumDao;
import com.tencent.yuezhan.helper.AsyncDataParser;
import com.tencent.yuezhan.helper.AsyncDataShower;
import com.tencent.yuezhan.helper.AsyncHttpHelper;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.view.base.BaseActivity;
import com.tencent.yuezhan.widget.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectStadiumActivity extends BaseActivity implements
		View.OnClickListener, AsyncDataParser, AsyncDataShower,
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * The detail screen and the add screen are both started with this code, so onActivityResult
	 * handles their results the same way.
	 */
	public static final int REQUEST_SELECT_STADIUM = 102;
	private ImageButton btnLeft;
	private Button btnRight;
	private PullToRefreshView mPullView;
	private ListView mListView;
	private TextView mTextLoading;
	List<Stadium> mStadiumList = new ArrayList<Stadium>();
	StadiumDao mStadiumDao;
	private StadiumAdapter mAdapter;
	private ApiClient mApiClient;
	private AsyncHttpHelper mHttpClient;
	private AppConfig mAppConfig;
	/**
	 * Pages start at 1. A footer load raises the page before sending and a refresh resets it to 1.
	 * A failed or empty footer load steps it back by one.
	 */
	private int page = 1;
	/**
	 * Together with isLoading, this flag stops a second request of the same kind while one is
	 * pending, and tells showData whether to replace the list or add to it.
	 */
	private boolean isRefreshing = false;
	private boolean isLoading = false;
	/**
	 * Replaced from the intent in initData. A value other than "0", null included, sets a title
	 * that names the sport.
	 */
	private String sportId = "0";
	private String sportName = "";

	/**
	 * Requests a type "3" page of 3 rows, sending page and then raising it (post-increment): with
	 * page 1 it sends "1" and leaves page at 2.
	 */
	private void getMyStadium() {
		RequestParams params = new RequestParams();
		params.add("pageSize", "" + 3);
		params.add("pageIndex", "" + page++);
		params.add("sportId", sportId);
		params.add("type", "3");
		params.add("userId", mAppContext.getLoginUserId());
		params.add("cityId", mAppConfig.getCityId());
		mApiClient.getStadiumList(mHttpClient, params, null,
				AppConfig.REQ_STADIUM_MY_LIST);
	}

	/**
	 * Sends page unchanged with type "0" and the default page size; the caller sets page before
	 * calling.
	 */
	private void getOtherStadium() {
		RequestParams params = new RequestParams();
		params.add("pageSize", "" + AppConfig.DEFINE_PAGE_SIZE);
		params.add("pageIndex", "" + page);
		params.add("sportId", sportId);
		params.add("type", "0");
		params.add("userId", mAppContext.getLoginUserId());
		params.add("cityId", mAppConfig.getCityId());
		mApiClient.getStadiumList(mHttpClient, params, null,
				AppConfig.REQ_STADIUM_LIST);
	}

	private void initData() {
		mAppConfig = AppConfig.getInstance(this);
		mStadiumDao = StadiumDao.getInstance(this);
		mApiClient = ApiClient.getInstance(this);
		mHttpClient = new AsyncHttpHelper(this, this);
		sportId = getIntent().getStringExtra("sportId");
		sportName = getIntent().getStringExtra("sportName");
		if (!"0".equals(sportId)) {
			this.setTitle("选择" + sportName + "场地");
		}
	}

	// 从本地加载当前用户添加的球场
	private void loadStadium() {
		// The DAO read runs off the main thread. onPostExecute runs on the main thread after
		// doInBackground, so showStadium sees the list just assigned.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				mStadiumList = mStadiumDao.getMyAddStadiums(mAppContext
						.getLoginUserId());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				showStadium();
			}
		}.execute();
	}

	// 显示球场
	final void showStadium() {
		// A null or empty list hides the list view and shows the hint; a tap on the hint starts a
		// refresh.
		if (mStadiumList == null || mStadiumList.size() == 0) {
			mTextLoading.setText("请点击右上角新增场地");
			mTextLoading.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mTextLoading.setVisibility(View.GONE);

			// The adapter is made once, on the first non-empty list. updateList then hands it the
			// current list, because a refresh replaces mStadiumList with a new object.
			if (mAdapter == null) {
				mAdapter = new StadiumAdapter(SelectStadiumActivity.this,
						mStadiumList);
				mListView.setAdapter(mAdapter);
			}
			mAdapter.updateList(mStadiumList);
		}
	}

	public void initView() {
		btnLeft = (ImageButton) findViewById(R.id.main_header_left);
		btnRight = (Button) findViewById(R.id.btn_header_right);
		mTextLoading = (TextView) findViewById(R.id.tx_hint_page);
		mPullView = (PullToRefreshView) findViewById(R.id.frame_listview);
		mListView = (ListView) findViewById(R.id.list_stadium);
		mPullView.setEnableStatus(true, true);
		mPullView.setOnHeaderRefreshListener(this);
		mPullView.setOnFooterRefreshListener(this);

		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		mTextLoading.setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent(SelectStadiumActivity.this,
						StadiumDetailActivity.class);
				mIntent.putExtra("operation_type",
						StadiumDetailActivity.OPERATION_SELECT);
				// The tapped position is stored under MAP_POSITION for the INTENT_EDIT_STADIUM
				// branch to read back. The stadium itself travels through putPageData, not through
				// the intent.
				mAppContext.putData("MAP_POSITION", position);
				mAppContext.putPageData(mStadiumList.get(position));
				startActivityForResult(mIntent, REQUEST_SELECT_STADIUM);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled child leaves this screen and its list as they
		// are.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SELECT_STADIUM:
				Serializable stadium = data.getSerializableExtra("stadium");
				// A result without a Stadium extra leaves this screen open, as does the detail left
				// with back, which sends "favourited" too.
				if (stadium != null && stadium instanceof Stadium && !data.hasExtra("favourited")) {
					Intent mIntent = new Intent();
					mIntent.putExtra("stadium", (Stadium)stadium);
					setResult(RESULT_OK, mIntent);
					finish();
					overridePendingTransition(0, R.anim.slide_out_to_right);
				}
				break;
			// "favourited" set to false removes the row at the stored position; otherwise (the
			// default is true) the row is replaced by the returned stadium. With position 2 and
			// false, row 2 goes and the rows after it shift up by one.
			case AppConfig.INTENT_EDIT_STADIUM:
				if (data != null) {
					Stadium tempStadium = (Stadium) data
							.getSerializableExtra("stadium");
					int clickPostion = (Integer) mAppContext.getData(
							"MAP_POSITION", true);
					if (!data.getBooleanExtra("favourited", true)) {
						mStadiumList.remove(clickPostion);
					} else {
						mStadiumList.set(clickPostion, tempStadium);
					}
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(0, R.anim.slide_out_to_right);
	}

	@Override
	public void onClick(View v) {
		if (v == btnLeft) {
			finish();
			this.overridePendingTransition(0, R.anim.slide_out_to_right);
		} else if (v == btnRight) {
			Intent mIntent = new Intent(SelectStadiumActivity.this,
					AddStadiumActivity.class);
			startActivityForResult(mIntent, REQUEST_SELECT_STADIUM);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		} else if (v == mTextLoading) {
			// A tap on the hint takes the same path as a pull-down refresh.
			onHeaderRefresh(mPullView);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.trackCustomEvent(this, "StadiumManagerActivity", "");
		setContentView(R.layout.activity_select_stadium);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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
	 * The isLoading guard ignores further pulls until a reply comes. From page 1, a pull sends
	 * page 2.
	 */
	public void onFooterRefresh(PullToRefreshView view) {
		if (!isLoading) {
			isLoading = true;
			page++;
			getOtherStadium();
		}
	}

	/**
	 * A refresh always restarts at page 1, and its reply replaces the whole list in showData.
	 */
	public void onHeaderRefresh(PullToRefreshView view) {
		if (!isRefreshing) {
			isRefreshing = true;
			page = 1;
			getOtherStadium();
		}
	}

	public void onResume() {
		super.onResume();

		// A refresh runs only while the list is empty, so returning from the detail screen keeps
		// the rows already loaded.
		if (mStadiumList == null || mStadiumList.size() == 0) {
			mTextLoading.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			onHeaderRefresh(mPullView);
		}
	}

	@Override
	public void parseData(int requestType, Object requestCookie,
			String responseString) {
		switch (requestType) {
		case AppConfig.REQ_STADIUM_LIST:
		case AppConfig.REQ_STADIUM_MY_LIST:
			// This activity is passed as the shower, so the parsed list arrives in showData under
			// the same request type.
			mApiClient.handleStadiumList(requestType, requestCookie,
					responseString, this);
			break;
		}
	}

	@Override
	public void showData(int requestType, Object requestCookie,
			Object responseObject) {
		switch (requestType) {
		case AppConfig.REQ_STADIUM_LIST:
		case AppConfig.REQ_STADIUM_MY_LIST:
			// A null responseObject counts as a failed request and goes to the else branch.
			if (responseObject != null) {
				// responseObject返回的stadiumList
				if (isRefreshing) {
					isRefreshing = false;
					mStadiumList.clear();
					// The reply's list becomes mStadiumList itself, so later footer pages are
					// appended to that list.
					mStadiumList = (List<Stadium>) responseObject;
					// 结束下拉刷新
					mPullView.onHeaderRefreshComplete();
				} else if (isLoading) {
					// A footer load appends its rows. An empty page means there is no more data,
					// and page rolls back. A reply serves one pending load, the refresh first.
					isLoading = false;
					List<Stadium> tempOtherStadiumList = (List<Stadium>) responseObject;
					if (tempOtherStadiumList.size() > 0) {
						mStadiumList.addAll(tempOtherStadiumList);
					} else {
						UiHelper.ToastMessage(this, "亲，没有更多数据了");
						page--;
					}
					mPullView.onFooterRefreshComplete();
				}

				// For the type "3" request, an empty result falls back to a request for the
				// general list instead of showing the empty hint.
				if (requestType == AppConfig.REQ_STADIUM_MY_LIST
						&& (mStadiumList == null || mStadiumList.size() == 0)) {
					getOtherStadium();
				} else {
					showStadium();
				}
			} else {
				// On failure, each pending flag is cleared and its spinner stopped. A failed
				// footer load steps page back, so the next pull asks for the same page again: page
				// 3 fails, page returns to 2, and the next pull sends 3.
				UiHelper.ToastMessage(this, "获取数据失败，请重试");
				if (isRefreshing) {
					isRefreshing = false;
					mPullView.onHeaderRefreshComplete();
				}
				if (isLoading) {
					page--;
					isLoading = false;
					mPullView.onFooterRefreshComplete();
				}
			}
			break;
		}
	}
}

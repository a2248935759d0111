/*
 * Shows the logged-in user's stadiums in a pull-to-refresh list and keeps that list in step with
 * the server and with the add and detail screens. A header pull, the onResume check on an empty
 * list, or a tap on the hint text requests page 1 and replaces the list. A footer pull requests
 * the next page and appends it. Requests go out through getMyStadium, and replies come back
 * through parseData and then showData, which clears the matching in-flight flag and redraws
 * through showStadium. Results from AddStadiumActivity and StadiumDetailActivity add, replace or
 * drop single rows.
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
import com.tencent.yuezhan.adapter.StadiumManagerAdapter;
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

public class StadiumManagerActivity extends BaseActivity implements View.OnClickListener, AsyncDataParser,
		AsyncDataShower, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	private ImageButton btnLeft;
	private Button btnRight;
	private TextView mTextLoading;
	private PullToRefreshView mPullView;
	private ListView mListView;
	private StadiumManagerAdapter mAdapter;
	private AppConfig mAppConfig;
	StadiumDao mStadiumDao;
	private ApiClient mApiClient;
	List<Stadium> mStadiumList = new ArrayList<Stadium>();
	private AsyncHttpHelper mHttpClient;
	/**
	 * 1-based index of the last page requested; footer loads raise it before sending and lower it
	 * again when the page comes back empty or fails, so the next pull asks for the same page.
	 */
	private int page = 1;
	/**
	 * Each flag marks one request in flight for its pull direction, and a second pull of the same
	 * kind sends nothing until showData clears it.
	 */
	private boolean isRefreshing = false;
	private boolean isLoading = false;

	/**
	 * Requests the current page, sized by AppConfig.DEFINE_PAGE_SIZE and limited to the login user
	 * and the configured city; reqData is null and the reply is tagged REQ_STADIUM_LIST.
	 */
	private void getMyStadium() {
		RequestParams params = new RequestParams();
		params.add("pageSize", "" + AppConfig.DEFINE_PAGE_SIZE);
		params.add("pageIndex", "" + page);
		params.add("type", "2");
		params.add("userId", mAppContext.getLoginUserId());
		params.add("cityId", mAppConfig.getCityId());
		mApiClient.getStadiumList(mHttpClient, params, null, AppConfig.REQ_STADIUM_LIST);
	}

	private void initData() {
		mAppConfig = AppConfig.getInstance(this);
		mStadiumDao = StadiumDao.getInstance(this);
		mApiClient = ApiClient.getInstance(this);
		// The helper is given this activity as both parser and shower, which is how replies reach
		// parseData and showData.
		mHttpClient = new AsyncHttpHelper(this, this);
	}

	/**
	 * 从数据库中加载
	 */
	private void loadStadium() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				mStadiumList = mStadiumDao.getMyAddStadiums(mAppContext.getLoginUserId());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				showStadium();
			}
		}.execute();
	}

	/**
	 * 显示场地
	 */
	final void showStadium() {
		// A null or empty list shows the hint text instead of the list; otherwise the adapter is
		// built once, on the first non-empty list, and is handed the current list on every call.
		if (mStadiumList != null && mStadiumList.size() != 0) {
			mListView.setVisibility(View.VISIBLE);
			mTextLoading.setVisibility(View.GONE);
			if (mAdapter == null) {
				mAdapter = new StadiumManagerAdapter(this, mStadiumList);
				mListView.setAdapter(mAdapter);
			}
			mAdapter.updateList(mStadiumList);
		} else {
			mTextLoading.setText("你尚未添加过任何场地\n点击右上角“添加”");
			mTextLoading.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(StadiumManagerActivity.this, StadiumDetailActivity.class);
				// The tapped position is parked in the app context so onActivityResult knows which
				// row the detail screen edited.
				mAppContext.putData("MAP_POSITION", position);
				mAppContext.putPageData(mStadiumList.get(position));
				startActivityForResult(intent, AppConfig.INTENT_EDIT_STADIUM);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case AddStadiumActivity.REQUEST_ADD_STADIUM:
				Serializable stadium = data.getSerializableExtra("stadium");
				// Only a Stadium extra is appended; a missing or differently typed value leaves
				// the list unchanged.
				if (stadium != null && stadium instanceof Stadium) {
					mStadiumList.add((Stadium) stadium);
					showStadium();
				}
				break;
			case AppConfig.INTENT_EDIT_STADIUM:
				if (data != null) {
					Stadium detailStadium = (Stadium) data.getSerializableExtra("stadium");
					int position = (Integer) mAppContext.getData("MAP_POSITION", true);
					// A missing extra counts as still favourited, so the row is replaced rather
					// than removed.
					boolean favourite = data.getBooleanExtra("favourited", true);
					if (!favourite) {
						mStadiumList.remove(position);
					} else {
						mStadiumList.set(position, detailStadium);
					}
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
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
		} else if (v == btnRight) {
			startActivityForResult(new Intent(this, AddStadiumActivity.class), AddStadiumActivity.REQUEST_ADD_STADIUM);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		} else if (v == mTextLoading) {
			// The hint text doubles as a retry control that reloads page 1.
			onHeaderRefresh(mPullView);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.trackCustomEvent(this, "StadiumManagerActivity", "");
		setContentView(R.layout.activity_stadium_manager);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// initView must come first, because onResume, which follows onCreate, touches these views
		// and starts a request that needs the clients set by initData.
		initView();
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.yue, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (!isLoading) {
			isLoading = true;
			// Example: with pages 1 and 2 shown, a footer pull asks for page 3; if that page is
			// empty, showData lowers page back to 2.
			page++;
			getMyStadium();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (!isRefreshing) {
			isRefreshing = true;
			page = 1;
			getMyStadium();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The server is asked only when nothing is shown yet, so returning from a child screen
		// keeps the current rows.
		if (mStadiumList == null || mStadiumList.size() == 0) {
			mTextLoading.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			onHeaderRefresh(mPullView);
		}
	};

	@Override
	public void parseData(int reqId, Object reqData, String response) {
		switch (reqId) {
		case AppConfig.REQ_STADIUM_LIST:
			mApiClient.handleStadiumList(reqId, reqData, response, this);
			break;
		default:
			break;
		}
	}

	@Override
	public void showData(int reqId, Object reqData, Object data) {
		switch (reqId) {
		case AppConfig.REQ_STADIUM_LIST:
			if (data != null) {
				// Both flags may be set at once. A reply then serves the refresh, and the next one
				// the pending footer load.
				if (isRefreshing) {
					isRefreshing = false;
					mStadiumList.clear();
					// The reply's list object becomes the backing list, and showStadium below
					// passes it to the adapter through updateList.
					mStadiumList = (List<Stadium>) data;
					mPullView.onHeaderRefreshComplete();
				} else if (isLoading) {
					isLoading = false;
					List<Stadium> list = (List<Stadium>) data;
					// An empty page means the end was reached: nothing is appended and page is
					// lowered so a later pull retries the same index.
					if (list.size() > 0) {
						mStadiumList.addAll(list);
					} else {
						UiHelper.ToastMessage(StadiumManagerActivity.this, "亲，没有更多数据了");
						page--;
					}
					mPullView.onFooterRefreshComplete();
				}
				showStadium();
			} else {
				// Only the flags that are set get cleared, and a failed footer load gives back its
				// page number.
				UiHelper.ToastMessage(StadiumManagerActivity.this, "获取数据失败，请重试");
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
		default:
			break;
		}
	}
}

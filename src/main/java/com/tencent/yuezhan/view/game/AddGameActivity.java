/*
 * Runs the screen for creating a game: the user picks a sport or tag, a stadium, a start time, a
 * duration and a remark through pop-up panels, then submits. Each summary row toggles its panel
 * through showLayout, and a pick inside a panel updates the row's text and hides the panel with
 * hideLayout's fade. The picks are kept in selectedSportType, selectedStadiumId and
 * inputedGameTime, and addGame validates these fields before it asks for confirmation and calls
 * createGame. Network replies reach parseData, which passes them to ApiClient handlers that call
 * back into showData. Stadiums are first requested from the user's own list and, when that comes
 * back empty, from the general list.
 */
package com.tencent.yuezhan.view.game;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tencent.stat.StatService;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.adapter.DragAdapter;
import com.tencent.yuezhan.bean.DragItem;
import com.tencent.yuezhan.bean.Stadium;
import com.tencent.yuezhan.common.ApiClient;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.dao.SportDao;
import com.tencent.yuezhan.dao.StadiumDao;
import com.tencent.yuezhan.helper.AsyncDataParser;
import com.tencent.yuezhan.helper.AsyncDataShower;
import com.tencent.yuezhan.helper.AsyncHttpHelper;
import com.tencent.yuezhan.helper.ShareHelper;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.utils.DateUtil;
import com.tencent.yuezhan.utils.TimeUtil;
import com.tencent.yuezhan.view.base.BaseActivity;
import com.tencent.yuezhan.view.setting.SportManagerActivity;
import com.tencent.yuezhan.view.stadium.SelectStadiumActivity;
import com.tencent.yuezhan.widget.DragGrid;
import com.tencent.yuezhan.widget.ProgressView;
import com.tencent.yuezhan.widget.TimeSelector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddGameActivity extends BaseActivity implements OnClickListener,
		AsyncDataParser, AsyncDataShower {
	/**
	 * Request code for SportManagerActivity. When that screen returns RESULT_OK, onActivityResult
	 * reloads the sport and tag lists.
	 */
	public static final int REQ_MANAGER_SPORT_AND_TAG = 105;

	private AppConfig mAppConfig;
	private ShareHelper mShareHelper;
	private SportDao mSportDao;

	RelativeLayout layoutSport, layoutStadium, layoutBeginTime, layoutGameTime;
	private RelativeLayout layoutRemark;
	LinearLayout popSport, popRemark;
	/**
	 * selectSport and selectTag offer the sport choices, and a pick from either one hides
	 * popSport. popGameTime and popStadium are the duration and stadium panels.
	 */
	DragGrid selectSport, selectTag, popGameTime, popStadium;
	TimeSelector popBeginTime;

	/**
	 * Summary texts for each row. addGame reads them back and treats a field as unset while its
	 * text still holds the placeholder words.
	 */
	TextView txtSport, txtStadium, txtBeginTime, txtGameTime;
	private TextView txtRemark, btnSaveRemark;
	EditText editRemark;
	private ProgressView mProgressView;

	private ImageButton btnLeft;
	private Button btnRight;

	private InputMethodManager imm;// 软键盘管理类

	private StadiumDao mStadiumDao;
	ApiClient mApiClient;
	AsyncHttpHelper mHttpClient;
	ScrollView scrollMain;

	// data
	List<DragItem> selectTagItems;
	/**
	 * setSportTypeToOther checks the last entry of this list, so that entry stands for the "other"
	 * sport type.
	 */
	List<DragItem> selectSportItems;// 下面项目分类

	/**
	 * Holds one entry per string in R.array.gameTimes, and each entry's id is its index in that
	 * array.
	 */
	List<DragItem> selectGameTimeItems = new ArrayList<DragItem>();
	DragAdapter selectGameTimeAdapter;

	DragAdapter selectSportAdapter;
	DragAdapter selectTagAdapter;
	private List<Stadium> readStadiumList = new ArrayList<Stadium>();// 上次为编辑添加的
	List<Stadium> stadiumList = new ArrayList<Stadium>();// 本次从网络获取的
	/**
	 * Stadium entries followed by one trailing entry whose name starts with "@@". A click on the
	 * last position opens SelectStadiumActivity instead of picking a stadium.
	 */
	List<DragItem> selectStadiumItems = new ArrayList<DragItem>();
	DragAdapter selectStadiumAdapter;

	// 提交的项目信息
	String selectedSportName = "";
	/**
	 * -1 means no sport has been picked, and onClick refuses to open the stadium panel in that
	 * state. A tag pick sets this to 0 through setSportTypeToOther.
	 */
	int selectedSportType = -1;
	/**
	 * -1 means no stadium has been picked. A pick of a different sport resets it to -1.
	 */
	int selectedStadiumId = -1;
	/**
	 * Duration in minutes. 0 means no duration has been picked, and addGame rejects that value.
	 */
	int inputedGameTime = 0;

	/**
	 * 当创建成功后返回的Id
	 */
	String returnGameId = "";

	/**
	 * Used only to post Runnables, so that scrolling runs after a visibility change has been
	 * queued. No messages are handled.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Hides the soft keyboard, then checks each field in a fixed order and shows a toast for the
	 * first one that fails. Only when every check passes does it show the confirmation dialog.
	 */
	private void addGame() {
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(editRemark.getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		final String description = txtSport.getText().toString();
		String charge = txtStadium.getText().toString();
		final String beginTime = txtBeginTime.getText().toString();
		String gameTime = txtGameTime.getText().toString();
		// If the remark still shows its placeholder, a default invitation text is submitted in its
		// place.
		final String remarkStr = txtRemark.getText().toString().equals(
				"说两句邀好友") ? "快来吧，就差你了！" : txtRemark.getText().toString();
		if (description.contains("选择")) {
			UiHelper.ToastMessage(this, "请选择活动类型");
		} else if (charge.contains("选择")) {
			UiHelper.ToastMessage(this, "请选择活动地点");
		} else if (selectedStadiumId == -1) {
			UiHelper.ToastMessage(this, "请选择活动地点");
		} else if (beginTime.contains("选择")) {
			UiHelper.ToastMessage(this, "请输入开始时间");
		} else if (DateUtil.isGameExpired(beginTime, -60)) {
			UiHelper.ToastMessage(this, "开始时间必须在1小时之后");
		} else if (gameTime.contains("持续时间")) {
			UiHelper.ToastMessage(this, "请选择持续时间");
		} else if (inputedGameTime == 0) {
			UiHelper.ToastMessage(this, "请选择持续时间");
		} else {
			UiHelper.showHintDialog(this, "提示信息", "确定发起约战？", "确定",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The request is sent only when isLogin(true) reports a logged-in
							// user. The start time string is passed in three argument positions,
							// and the reply comes back through parseData with REQ_CREATE_GAME.
							if (mAppContext.isLogin(true)) {								
								mApiClient.createGame(mHttpClient, mAppContext
										.getLoginUserId(), beginTime,
										inputedGameTime, beginTime, beginTime,
										selectedSportType, 5, 10, "200",
										selectedStadiumId, remarkStr, "title",
										"", "0", AppConfig.REQ_CREATE_GAME);
							}
						}
					}, "取消", null, false, true);
		}
	}

	
    
	/**
	 * Builds one stadium entry with its phone and price in the subtitle and appends it to the end
	 * of selectStadiumItems. Unlike updateStadiumList, it passes empty values through unchanged.
	 */
	private void addStadiumItem(Stadium stadium) {
		DragItem item = new DragItem();
		item.setId(stadium.getStadiumId());
		item.setName(stadium.getName());
		item.setSubName("联系方式：" + stadium.getPhone() + " 场地价格："
				+ stadium.getPrice());
		selectStadiumItems.add(item);
	}

	/**
	 * Unchecks every tag entry, including the trailing "##" entry. It runs after a sport pick, so
	 * an earlier tag highlight is cleared.
	 */
	final void cleanSelectedTag() {
		for (DragItem item : selectTagItems) {
			item.setChecked(false);
		}
		this.selectTagAdapter.notifyDataSetChanged();
	}

	/**
	 * Requests the first page of three stadiums of type "2" for the chosen sport, user and city.
	 * showData handles the reply under REQ_STADIUM_MY_LIST and calls getOtherStadium when no
	 * stadium comes back.
	 */
	private void getMyStadium() {
		RequestParams params = new RequestParams();
		params.add("pageSize", "3");
		params.add("pageIndex", "1");
		params.add("sportId", selectedSportType + "");
		params.add("type", "2");
		params.add("userId", mAppContext.getLoginUserId());
		params.add("cityId", mAppConfig.getCityId());
		mApiClient.getStadiumList(mHttpClient, params, null,
				AppConfig.REQ_STADIUM_MY_LIST);
	}

	/**
	 * Same request with type "0", answered under REQ_STADIUM_LIST. For that reply, showData opens
	 * the stadium panel whatever the response contains.
	 */
	private void getOtherStadium() {
		RequestParams params = new RequestParams();
		params.add("pageSize", "3");
		params.add("pageIndex", "1");
		params.add("sportId", selectedSportType + "");
		params.add("type", "0");
		params.add("userId", mAppContext.getLoginUserId());
		params.add("cityId", mAppConfig.getCityId());
		mApiClient.getStadiumList(mHttpClient, params, null,
				AppConfig.REQ_STADIUM_LIST);
	}

	
	/**
	 * Leaves an update flag, the new game id and the share choice in mAppContext, then finishes
	 * this screen with the slide-out animation.
	 */
	final void goToMain(String gameId, boolean isShare) {
		mAppContext.putData("INTENT_UPDATE_MAIN_GAME", true);
		// 将结果标识放到内存中去
		mAppContext.putData("DEFINE_NEW_GAME_ID", gameId);
		mAppContext.putData("DEFINE_IS_SHARE_GAME", isShare);

		finish();
		overridePendingTransition(0, R.anim.slide_out_to_right);
	}

	/**
	 * Removes the last entry of selectStadiumItems. On an empty list the index is -1 and
	 * ArrayList.remove throws.
	 */
	private void hideAddingImgBtn() {
		selectStadiumItems.remove(selectStadiumItems.size() - 1);
	}

	/**
	 * Sets the view to GONE only in onAnimationEnd. Hiding it at once would cut the fade off, and
	 * clearAnimation drops the finished animation from the view.
	 */
	final void hideLayout(final View view) {
		Animation fadeout = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fadeout.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				view.clearAnimation();
				
			}
			
		});
		
		view.startAnimation(fadeout);
		
		
		
	}

	/**
	 * Must run after initView, because the init calls at the end configure the views that initView
	 * looks up. mHttpClient is given this activity both as parser and as shower, so replies come
	 * back to parseData and showData.
	 */
	private void initData() {
		mApiClient = ApiClient.getInstance(this);
		mAppConfig = AppConfig.getInstance(this);
		mShareHelper = ShareHelper.getInstance(this);

		mHttpClient = new AsyncHttpHelper(this, this);

		mSportDao = SportDao.getInstance(this);
		mStadiumDao = StadiumDao.getInstance(this);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		readStadiumList = mStadiumDao
				.getMyAddStadiums(mAppContext.getLoginUserId());

		// For an array of n strings, this produces n entries with ids 0 to n-1, each using the
		// hour word as its subtitle.
		String[] gameTimes = getResources().getStringArray(
				R.array.gameTimes);
		for (int i = 0; i < gameTimes.length; i++) {
			DragItem item = new DragItem();
			item.setId(i);
			item.setName(gameTimes[i]);
			item.setSubName("小时");
			selectGameTimeItems.add(item);
		}

		initSelectBeginTime();
		initSelectSport(DragGrid.MODE_CLICK_SINGLE);
		initSelectTag(DragGrid.MODE_CLICK_SINGLE);
		initSelectGameTime(DragGrid.MODE_CLICK_SINGLE);
		initSelectStadium(DragGrid.MODE_CLICK_SINGLE);
	}

	/**
	 * The confirm button reads the selector's calendar and writes the formatted time into
	 * txtBeginTime. addGame later passes that text to DateUtil.isGameExpired and createGame.
	 */
	private void initSelectBeginTime() {
		this.popBeginTime.config(null, "确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar beginCal = popBeginTime.getSetCalendar();
				txtBeginTime.setText(TimeUtil.getFormatTime(beginCal));
				setInputOK(txtBeginTime);
				hideLayout(popBeginTime);
			}
		}, null, null);
	}

	/**
	 * In single-click mode, a click unchecks every duration, checks the clicked one, stores it in
	 * minutes, updates the row text and hides the panel.
	 */
	private void initSelectGameTime(int mode) {
		this.popGameTime.setDragMode(mode);

		if (this.popGameTime.getDragMode() == DragGrid.MODE_CLICK_SINGLE
				|| this.popGameTime.getDragMode() == DragGrid.MODE_CLICK_MULTI) {
			this.popGameTime.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					for (DragItem item : selectGameTimeItems) {
						item.setChecked(false);
					}
					selectGameTimeItems.get(position).setChecked(true);
					selectGameTimeAdapter.notifyDataSetChanged();
					// Only the first character of the name is parsed. For example, the name "2"
					// gives number 2 and inputedGameTime 2 * 60 = 120, and the row then reads "2"
					// plus the hour word.
					int number = Integer.parseInt(selectGameTimeItems.get(
							position).getName().substring(0, 1));
					inputedGameTime = number * 60;
					txtGameTime.setText(selectGameTimeItems.get(position)
							.getName()
							+ "小时");
					hideLayout(popGameTime);
				}
			});
		}

		selectGameTimeAdapter = new DragAdapter(this, selectGameTimeItems, mode,1);
		this.popGameTime.setAdapter(selectGameTimeAdapter);
		selectGameTimeAdapter.notifyDataSetChanged();
	}

	/**
	 * The entries come from mAppContext.getClasses(). When that list is empty, they come from the
	 * DAO's getSports with argument 0.
	 */
	private void initSelectSport(int mode) {
		this.selectSport.setDragMode(mode);
		List<DragItem> enableItems = mAppContext.getClasses();
		selectSportItems = enableItems.size() == 0 ? mSportDao.getSports(mAppContext.getLoginUserId(), 0) : enableItems;
		if (this.selectSport.getDragMode() == DragGrid.MODE_CLICK_SINGLE
				|| this.selectSport.getDragMode() == DragGrid.MODE_CLICK_MULTI) {
			this.selectSport.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (selectSport.getDragMode() == DragGrid.MODE_CLICK_SINGLE) {						
							for (DragItem item : selectSportItems) {
								item.setChecked(false);
							}
							selectSportItems.get(position).setChecked(true);
							selectSportAdapter.notifyDataSetChanged();
							txtSport.setText(selectSportItems.get(position).getName());
							int tempTypeId = selectSportItems.get(position).getId();
							// Picking the sport that is already selected keeps the current
							// stadium. A different sport clears the stadium id, the row text and
							// stadiumList, so the next showStadium call fetches stadiums for the
							// new sport.
							if (tempTypeId != selectedSportType) {
								selectedSportName = "";
								selectedSportType = tempTypeId;
								selectedSportName = selectSportItems.get(position).getName();
								selectedStadiumId = -1;
								stadiumList.clear();
								txtStadium.setText("活动地点");
							}
							hideLayout(popSport);
							cleanSelectedTag();
							
						
					}
				}
			});
		}
		
		selectSportAdapter = new DragAdapter(this, selectSportItems, mode,0);
		this.selectSport.setAdapter(selectSportAdapter);
		selectSportAdapter.notifyDataSetChanged();
	}

	/**
	 * In single-click mode, a click on the trailing "@@" entry opens SelectStadiumActivity, and
	 * any other position selects that stadium and hides the panel.
	 */
	private void initSelectStadium(int mode) {
		this.popStadium.setDragMode(mode);
		if (this.popStadium.getDragMode() == DragGrid.MODE_CLICK_SINGLE
				|| this.popStadium.getDragMode() == DragGrid.MODE_CLICK_MULTI) {
			this.popStadium.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {										
						if (popStadium.getDragMode() == DragGrid.MODE_CLICK_SINGLE) {
							if (position == selectStadiumItems.size() - 1) {
								Intent it = new Intent(AddGameActivity.this,
										SelectStadiumActivity.class);
								// The sport id and name go along to SelectStadiumActivity. The
								// chosen stadium comes back through onActivityResult and is
								// applied by showSelectedStadium.
								it.putExtra("sportId", selectedSportType + "");
								it.putExtra("sportName", selectedSportName);
								AddGameActivity.this.startActivityForResult(
										it, SelectStadiumActivity.REQUEST_SELECT_STADIUM);
								overridePendingTransition(
										R.anim.slide_in_from_right,
										R.anim.slide_out_to_left);
							} else {
								for (DragItem item : selectStadiumItems) {
									item.setChecked(false);
								}
								selectStadiumItems.get(position)
										.setChecked(true);
								selectStadiumAdapter.notifyDataSetChanged();
								txtStadium.setText(selectStadiumItems.get(
										position).getName());
								selectedStadiumId = selectStadiumItems.get(
										position).getId();
								hideLayout(popStadium);
							}
						} else if (popStadium.getDragMode() == DragGrid.MODE_CLICK_MULTI) {
							selectStadiumItems.get(position).setChecked(
									!selectStadiumItems.get(position)
											.isChecked());
							selectStadiumAdapter.notifyDataSetChanged();
							StringBuilder strSportClasses = new StringBuilder();
							for (DragItem item : selectStadiumItems) {
								if (item.isChecked()) {
									strSportClasses.append(item.getName() + " ");
								}
							}
						}
					}
				
			});
		}
		selectStadiumAdapter = new DragAdapter(this, selectStadiumItems,
				mode,2);
		this.popStadium.setAdapter(selectStadiumAdapter);
		
		selectStadiumAdapter.notifyDataSetChanged();
	}

	/**
	 * Tags come from mAppContext.getTags(), or from getSports with argument 1 when that list is
	 * empty. A "##" entry is appended last, and a click on it opens SportManagerActivity.
	 */
	private void initSelectTag(int mode) {
		this.selectTag.setDragMode(mode);
		List<DragItem> enableItems = mAppContext.getTags();
		selectTagItems = enableItems.size() == 0 ? mSportDao.getSports(mAppContext.getLoginUserId(), 1) : enableItems;
		DragItem item = new DragItem();
		item.setName("##");
		selectTagItems.add(item);
		if (this.selectTag.getDragMode() == DragGrid.MODE_CLICK_SINGLE
				|| this.selectSport.getDragMode() == DragGrid.MODE_CLICK_MULTI) {
			this.selectTag.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position == selectTagItems.size() - 1) {
						Intent it = new Intent(AddGameActivity.this,
								SportManagerActivity.class);
						AddGameActivity.this.startActivityForResult(it,
								REQ_MANAGER_SPORT_AND_TAG);
						overridePendingTransition(R.anim.slide_in_from_right,
								R.anim.slide_out_to_left);
					} else {
						if (selectTag.getDragMode() == DragGrid.MODE_CLICK_SINGLE) {
							for (DragItem item : selectTagItems) {
								item.setChecked(false);
							}
							selectTagItems.get(position).setChecked(true);
							selectTagAdapter.notifyDataSetChanged();
							// A tag pick writes the tag name into the sport row and then switches
							// the sport selection to the last "other" entry with type 0.
							txtSport.setText(selectTagItems.get(position).getName());
							hideLayout(popSport);
							setSportTypeToOther();
						}
					}
				}
			});
		}
		selectTagAdapter = new DragAdapter(this, selectTagItems,mode,0);
		this.selectTag.setAdapter(selectTagAdapter);
		selectTagAdapter.notifyDataSetChanged();
	}

	/**
	 * The view ids differ from the field roles. The sport row is layout_city/tx_city, the stadium
	 * row is layout_charge/tx_charge, the duration row is layout_phone/tx_phone and the remark row
	 * is layout_description/tx_description.
	 */
	private void initView() {
		// 主界面的滚动条
		scrollMain = (ScrollView) findViewById(R.id.scroll_main);
		// 下面拖动表格
		selectSport = (
				DragGrid) findViewById(R.id.drag_sport);// 下面项目分类
		selectTag = (DragGrid) findViewById(R.id.drag_tag);// 头部常用标签
		popGameTime = (DragGrid) findViewById(R.id.drag_game_time);
		popBeginTime = (TimeSelector) findViewById(R.id.time_selector);
		popStadium = (DragGrid) findViewById(R.id.drag_stadium);
		// select的layout表格
		popSport = (LinearLayout) findViewById(R.id.layout_sport_type);
		// 主界面的layout
		layoutSport = (RelativeLayout) findViewById(R.id.layout_city);
		layoutStadium = (RelativeLayout) findViewById(R.id.layout_charge);
		layoutBeginTime = (RelativeLayout) findViewById(R.id.layout_begin_time);
		layoutGameTime = (RelativeLayout) findViewById(R.id.layout_phone);
		layoutRemark = (RelativeLayout) findViewById(R.id.layout_description);

		popRemark = (LinearLayout) findViewById(R.id.pop_remark);

		// 主界面的显示textview
		txtSport = (TextView) findViewById(R.id.tx_city);
		txtStadium = (TextView) findViewById(R.id.tx_charge);
		txtBeginTime = (TextView) findViewById(R.id.tx_begin_time);
		txtGameTime = (TextView) findViewById(R.id.tx_phone);
		txtRemark = (TextView) findViewById(R.id.tx_description);
		btnSaveRemark = (TextView) findViewById(R.id.btn_save_remark);
		editRemark = (EditText) findViewById(R.id.edit_remark);

		// 头部按钮
		btnLeft = (ImageButton) findViewById(R.id.main_header_left);
		btnRight = (Button) findViewById(R.id.btn_header_right);

		layoutSport.setOnClickListener(this);
		layoutStadium.setOnClickListener(this);
		layoutBeginTime.setOnClickListener(this);
		layoutGameTime.setOnClickListener(this);
		layoutRemark.setOnClickListener(this);
		btnSaveRemark.setOnClickListener(this);

		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);

		// Shown while stadium lists load, and dismissed in showData or onDestroy.
		mProgressView = new ProgressView(this);
	}

	/**
	 * Loads the btn_ok drawable and sets its bounds to its minimum width and height.
	 */
	final void setInputOK(TextView txt) {
		Drawable okDrawale = null;
		okDrawale = this.getResources().getDrawable(R.drawable.btn_ok);
		okDrawale.setBounds(0, 0, okDrawale.getMinimumWidth(),
				okDrawale.getMinimumHeight());
		
	}

	/**
	 * Needs a non-empty selectSportItems, since get(size - 1) throws on an empty list. It checks
	 * the last sport entry and sets type 0 with the matching name.
	 */
	final void setSportTypeToOther() {
		for (DragItem item : selectSportItems) {
			item.setChecked(false);
		}
		selectSportItems.get(selectSportItems.size() - 1).setChecked(true);
		selectSportAdapter.notifyDataSetChanged();

		selectedSportType = 0;
		selectedSportName = "其他";
	}

	/**
	 * The "@@" prefix marks this trailing entry. updateStadiumList chooses its label.
	 */
	private void showAddingStadiumBtn(String addingName) {
		DragItem itemAdding = new DragItem();
		itemAdding.setName("@@"+addingName);
		selectStadiumItems.add(itemAdding);
	}

	/**
	 * Reads the target's visibility before hiding all five panels, so the call acts as a toggle.
	 * If popSport was VISIBLE, every panel ends GONE; if it was GONE, only popSport ends VISIBLE.
	 */
	private void showLayout(View view) {
		int visibility = view.getVisibility();
		popSport.setVisibility(View.GONE);
		popBeginTime.setVisibility(View.GONE);
		popGameTime.setVisibility(View.GONE);
		popStadium.setVisibility(View.GONE);
		popRemark.setVisibility(View.GONE);
		view.setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);

	}

	/**
	 * When stadiums are already loaded, the panel toggles without a network call. An empty list
	 * shows the progress view and starts the chain with getMyStadium.
	 */
	private void showStadium() {
		if(stadiumList == null){
			if (mProgressView != null) {
				mProgressView.show();
			}
			// 需要判断之前是否已向网络获取数据
			getMyStadium();
		}else{
			if (stadiumList.size() != 0) {
				if (popStadium.getVisibility() == View.GONE) {
					selectSportAdapter.notifyDataSetChanged();
				}
				showLayout(popStadium);
				// Posted so the scroll runs after the panel's visibility change rather than before
				// it.
				mHandler.post(new Runnable() {
					public void run() {
						scrollMain.smoothScrollTo(0, (int) layoutStadium.getY());
					}
				});
			} else {
				if (mProgressView != null) {
					mProgressView.show();
				}
				
				// 需要判断之前是否已向网络获取数据
				getMyStadium();
			}
		}
	}

	

	// 增加项目和标签后要更新显示
	private void updateSportAndTag() {
		List<DragItem> enableItems = mAppContext.getClasses();
		selectSportItems.clear();
		selectSportItems.addAll(enableItems.size()==0 ? mSportDao.getSports(mAppContext.getLoginUserId(),0):enableItems);
		// The lists the adapters hold are refilled in place. The "##" entry is then re-appended so
		// it stays last.
		selectTagItems.clear();
		List<DragItem> enableTagItems = mAppContext.getTags();
		selectTagItems.addAll(enableTagItems.size() == 0 ? mSportDao.getSports(mAppContext.getLoginUserId(), 1) : enableTagItems);
		DragItem item = new DragItem();
		item.setName("##");
		selectTagItems.add(item);		
		selectSportAdapter.notifyDataSetChanged();
		selectTagAdapter.notifyDataSetChanged();
	}

	/**
	 * Callers clear selectStadiumItems first. Each stadium becomes an entry, with a fallback word
	 * in place of an empty phone or price, and then the trailing "@@" entry is appended. No
	 * stadiums gives the single entry "@@" plus the select-venue text; two stadiums give three
	 * entries, the last labeled for choosing another venue.
	 */
	private void updateStadiumList() {
		// 再将第一次获取的添加进来
		for (Stadium stadium : stadiumList) {
			DragItem item = new DragItem();
			item.setId(stadium.getStadiumId());
			item.setName(stadium.getName());
			item.setSubName("联系方式："
					+ (TextUtils.isEmpty(stadium.getPhone()) ? "暂无" : stadium
							.getPhone())
					+ " 场地价格："
					+ (TextUtils.isEmpty(stadium.getPrice()) ? "暂无" : stadium
							.getPrice()));
			selectStadiumItems.add(item);
		}
		showAddingStadiumBtn(stadiumList.isEmpty() ? "选择场地" : "选择其他场地");
	}

	/**
	 * Only RESULT_OK results are acted on. The stadium result is read from the "stadium" extra and
	 * applied only when it is a Stadium.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQ_MANAGER_SPORT_AND_TAG:
				updateSportAndTag();
				break;
			case SelectStadiumActivity.REQUEST_SELECT_STADIUM:
				Serializable obj=data.getSerializableExtra("stadium");
		        if (obj!=null&&obj instanceof Stadium) {
		        	showSelectedStadium((Stadium)obj);
		        }		
				break;
			}
			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_to_right);
	}

	/**
	 * Dispatches header buttons and row taps. Each row tap toggles its panel with showLayout, then
	 * posts a scroll to that row's Y position.
	 */
	@Override
	public void onClick(View view) {
		
		if (view == btnLeft) {
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_right);
		} else if (view == btnRight) {
			addGame();
		} else if (view == layoutRemark || view == txtRemark) {
			showLayout(popRemark);
			mHandler.post(new Runnable() {
				public void run() {
					scrollMain.smoothScrollTo(0, editRemark.getBottom());
					// Focus goes to the remark editor only when this tap opened the panel, not
					// when it closed it.
					if (popRemark.getVisibility() == View.VISIBLE) {
						editRemark.requestFocus();
					}
				}
			});
		} else if (view == btnSaveRemark) {
			// An empty edit restores the placeholder text, which addGame swaps for the default
			// remark on submit.
			if (!TextUtils.isEmpty(editRemark.getText().toString())) {
				txtRemark.setText(editRemark.getText().toString());
			} else {
				txtRemark.setText("说两句邀好友");
			}
			hideLayout(popRemark);
		} else if (view == layoutSport) {
			showLayout(popSport);
			mHandler.post(new Runnable() {
				public void run() {
					scrollMain.smoothScrollTo(0, (int) layoutSport.getY());
				}
			});
		} else if (view == layoutBeginTime) {
			showLayout(popBeginTime);
			mHandler.post(new Runnable() {
				public void run() {
					scrollMain
							.smoothScrollTo(0, (int) layoutBeginTime.getY());
				}
			});
		} else if (view == layoutGameTime) {
			showLayout(popGameTime);
			mHandler.post(new Runnable() {
				public void run() {
					scrollMain.smoothScrollTo(0, (int) layoutGameTime.getY());
				}
			});
		} else if (view == layoutStadium) {
			// Stadium requests send selectedSportType, so the panel opens only after a sport has
			// been picked.
			if (selectedSportType == -1) {
				UiHelper.ToastMessage(this, "请先选择活动类型");
			} else {
				showStadium();
			}
		}
	}

	/**
	 * Tracks the event, inflates the layout and keeps the keyboard hidden. It runs initView before
	 * initData, because initData uses the views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.trackCustomEvent(this, "YueActivity", "");
		setContentView(R.layout.activity_add_game);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();

		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the progress view if it is still showing when the screen is destroyed during a
		// request.
		if (mProgressView != null && mProgressView.isShowing()) {
			mProgressView.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * An empty response only shows a toast, and showData is not called. Otherwise the matching
	 * ApiClient handler parses the reply and is passed this activity as the shower.
	 */
	@Override
	public void parseData(int reqId, Object reqData, String response) {
		if (TextUtils.isEmpty(response)) {
			UiHelper.ToastMessage(this, "获取数据失败，请重试");
		} else {
			Log.w("QQ", "网络返回数据成功");
			switch (reqId) {
			
			case AppConfig.REQ_CREATE_GAME:
				mApiClient.handleCreateGame(reqId, reqData, response,
						this);
				break;
			case AppConfig.REQ_STADIUM_LIST:
			case AppConfig.REQ_STADIUM_MY_LIST:
				mApiClient.handleStadiumList(reqId, reqData,
						response, this);
				break;
			}
		}
	}

	

	@Override
	public void showData(int reqId, Object reqData, Object data) {
		boolean isShowStadium = true;
		switch (reqId) {
		// The panel opens and scrolls into view even when data is null. At that point the list
		// holds whatever was loaded before.
		case AppConfig.REQ_STADIUM_LIST:
			if (data != null) {
				selectStadiumItems.clear();
				List<Stadium> lst = (List<Stadium>) data;
				stadiumList.addAll(lst);
				updateStadiumList();
			}
			selectStadiumAdapter.notifyDataSetChanged();
			if (mProgressView != null && mProgressView.isShowing()) {
				mProgressView.dismiss();
			}
			showLayout(popStadium);
			mHandler.post(new Runnable() {
				public void run() {
					scrollMain
							.smoothScrollTo(0, (int) layoutStadium.getY());
				}
			});
			break;
		// stadiumList keeps the user's own stadiums. If the own list is null or empty, the
		// progress view stays up and getOtherStadium runs, and its stadiums are appended before
		// the panel opens.
		case AppConfig.REQ_STADIUM_MY_LIST:
			if (data != null) {
				selectStadiumItems.clear();
				List<Stadium> lst = (List<Stadium>) data;
				isShowStadium = lst.size() > 0;
				stadiumList.addAll(lst);
				updateStadiumList();
			} else {
				isShowStadium = false;
			}
			selectStadiumAdapter.notifyDataSetChanged();
			// 如果有数据就not null
			if (isShowStadium) {
				if (mProgressView != null && mProgressView.isShowing()) {
					mProgressView.dismiss();
				}
				showLayout(popStadium);
				mHandler.post(new Runnable() {
					public void run() {
						scrollMain
								.smoothScrollTo(0, (int) layoutStadium.getY());
					}
				});
				
			} else {
				getOtherStadium();
			}
			break;
		case AppConfig.REQ_CREATE_GAME:
			// A reply other than "" is taken as the new game id. Both dialog buttons call goToMain
			// and differ only in the share flag.
			if (data != "") {
				returnGameId = (String) data;
				UiHelper.showHintDialog(this, "提示信息", "恭喜，发起成功！\n是否马上邀请 基友？", "邀请",
						new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								goToMain(returnGameId, true);
							}
						}, "不邀请", new OnClickListener() {
							@Override
							public void onClick(View v) {
								goToMain(returnGameId, false);
							}
						}, false, true);
			}else{
				UiHelper.ToastMessage(this, "发起失败，请重试！");
			}
			break;
		}
	}

	/**
	 * Checks the list entry whose id equals the stadium id, skipping entries with id 0. A stadium
	 * that is not in the list leaves no entry checked, but the row text and selectedStadiumId are
	 * still set.
	 */
	public void showSelectedStadium(Stadium stadium) {
		if (stadium != null) {
			for (DragItem item : selectStadiumItems) {
				item.setChecked(false);
				if (item.getId() != 0) {
					if (item.getId() == stadium.getStadiumId()) {
						item.setChecked(true);
					}
				}
			}
			selectStadiumAdapter.notifyDataSetChanged();
			txtStadium.setText(stadium.getName());
			selectedStadiumId = stadium.getStadiumId();
			hideLayout(popStadium);
		}
	}
}

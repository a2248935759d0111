/*
 * Shows one game's detail page: a header with the game's data, a photo pager and the joiner grid,
 * followed by a reply list with pull-to-refresh and a reply bar. The game arrives either as a Game
 * object handed over through the app context or as an id taken from the intent data, the app
 * context or a stored push value. With only an id, the page fetches the detail itself. Every
 * request goes out through ApiClient on mHttpClient, and every response comes back to parseData.
 * parseData hands it to an ApiClient handler, which calls showData with the same request id. The
 * flags isRefreshing, isLoading, isLoadingReply and isReplying stop requests from overlapping and
 * tell showData how to merge reply lists. After each state change, addFooterView recomputes which
 * action buttons show for the logged-in user.
 */
package com.tencent.yuezhan.view.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.adapter.EncAdapter;
import com.tencent.yuezhan.adapter.JoinerAdapterLite;
import com.tencent.yuezhan.adapter.ReplyAdapter;
import com.tencent.yuezhan.bean.Game;
import com.tencent.yuezhan.bean.Reply;
import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.common.ApiClient;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.helper.AsyncDataParser;
import com.tencent.yuezhan.helper.AsyncDataShower;
import com.tencent.yuezhan.helper.AsyncHttpHelper;
import com.tencent.yuezhan.helper.ShareHelper;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.utils.DateUtil;
import com.tencent.yuezhan.view.MainActivity;
import com.tencent.yuezhan.view.base.BaseActivity;
import com.tencent.yuezhan.view.stadium.StadiumDetailActivity;
import com.tencent.yuezhan.widget.FaceWidget;
import com.tencent.yuezhan.widget.PullToRefreshView;
import com.tencent.yuezhan.widget.PullToRefreshView.OnFooterRefreshListener;
import com.tencent.yuezhan.widget.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameDetailActivity extends BaseActivity implements  OnClickListener
							,AsyncDataParser,AsyncDataShower,OnFooterRefreshListener,OnHeaderRefreshListener{

	/**
	 * Face of the game's hoster; clicking it opens the hoster's home page.
	 */
	private FaceWidget hoster;
	private TextView cancelGame,gameTitle,address,remark,
						userName,userLevel,myStatus,chargeType,newTitle,createTime,peopleCount,beginTime;
	private PullToRefreshView mPullView;
	private Button btnJoin,btnStart,btnNoJoin,btnShare;
	private FrameLayout btnLayoutStadium,btnJoinerDetail,btnCreater,layoutPhoto;
	private LinearLayout layoutJoiner,layoutStadium,layoutCreater,remarkLayout;
	private ImageView gameStatus,isTop,isTop2,btnQuit;
	private ImageButton btnClose,btnGender;
	private GridView gridView;
	private View joinerSplit,headerView,footerView,noJoinSplite;
	
	ListView replyListView;
	private EditText editReply;
	TextView btnReply;
	private LinearLayout mDotLayout;  
	private ImageView hint;
	
	/**
	 * isRefreshing is set by a header pull and cleared when the detail response or its failure
	 * arrives; isLoading does the same job for footer paging.
	 */
	private boolean isRefreshing = false;
	private boolean isLoading = false;
	/**
	 * True when the logged-in user is the game's hoster; set in showGameDetail and passed on to
	 * the joiner adapter.
	 */
	private boolean isHoster = false;
	/**
	 * isLoadingReply guards getReply so only one reply fetch runs at a time; the reply text
	 * watcher also reads it.
	 */
	boolean isLoadingReply = false;
	/**
	 * Set just before a reply is posted, so showData appends the returned list instead of
	 * replacing it.
	 */
	private boolean isReplying = false;
	/**
	 * Becomes true on the first scroll, after which the reply bar slide-in never runs again.
	 */
	boolean isReplyBarShow = false;
	private boolean isMyGame = false; 
	/**
	 * Reset to 1 on header refresh; lowered by one when a paging load returns nothing, but never
	 * below 1.
	 */
	private int replyPage = 1;
	
	private ReplyAdapter replyAdapter;
	private JoinerAdapterLite joinerAdapter;
	
	/**
	 * Replaced wholesale on a plain load and appended to on posting or paging; the reply adapter
	 * is refreshed from it.
	 */
	List<Reply> replyList = new ArrayList<>();
	
	private AsyncHttpHelper mHttpClient;
	private ApiClient mApiClient;
	private AppConfig mAppConfig;
	private ShareHelper mShare;
	/**
	 * Stays -1 unless MAP_POSITION was in the app context. If it is -1, no Game was handed over
	 * and no id was found, onCreate closes the page.
	 */
	private int mPosition = -1;
	private String mGameId = "";
	private Game mGame = null;
	private BroadcastReceiver mReceiver;
	/**
	 * True only when the id came from the stored push value; returnPage then opens MainActivity
	 * before finishing.
	 */
	private boolean isNeedGoToSplash = false;
	/**
	 * Base URL put in front of photo paths that do not start with "http".
	 */
	private String oldUrl;
	
	/**
	 * Message codes handled by mHandler.
	 */
	public static final int SCROLL_TO_TOP = 201;
	public static final int SCROLL_TO_BOTTOM = 202;
	
	Animation animTop;			//滑动动画
	
	/**
	 * Measured when the header is attached and used as the top offset when scrolling to the first
	 * reply.
	 */
	int headerViewHeight = 0;
	private int footerViewHeight = 0;
	
	private ViewPager mViewPager;  
	private ViewPagerAdapter mPagerAdapter;  
	private ImageView[] mDotList;  // 小点图片的列表 
	private ArrayList<View> mPageList; // 图片列表 
	
	/**
	 * Created on the main thread, so scroll messages posted from showData run on the UI thread
	 * after their delay.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case SCROLL_TO_TOP:
					// Position 0 is the header view, so position 1 is the first reply row.
					replyListView.setSelectionFromTop(1 , headerViewHeight);
					break;
				case SCROLL_TO_BOTTOM:
					// Last row of the list; this is the footer when one is attached.
					replyListView.setSelection(replyListView.getCount() - 1);
					break;
			}
		};
	};
	
	@Override
	protected boolean isChildHandled() {
		mAppContext.putData("INTENT_UPDATE_MAIN_GAME", true);
		if(!TextUtils.isEmpty(this.pushGameId)){
			mGameId = pushGameId;
			onHeaderRefresh(mPullView);
			return true;
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data); 
	}  
	
	@Override
	public void onBackPressed() {
		returnPage();
		super.onBackPressed();
	}  
	
	@Override
	public void onClick(View v) {
		if(v == btnClose){
			returnPage();
		}else if(v == btnShare){
			mShare.share(GameDetailActivity.this, mGameId,"");
		}else if(v == btnStart){
			UiHelper.showHintDialog(GameDetailActivity.this, "提示信息", "确定人数够了，可以开场了吗？", "确定", new OnClickListener(){
				@Override
				public void onClick(View v) {
					startGame();
				}}, "取消", null);
		}else if(v == btnQuit){
			UiHelper.showHintDialog(GameDetailActivity.this, "提示信息", "确定要放飞机吗？", "确定", new OnClickListener(){
				@Override
				public void onClick(View v) {
					quitGame();
				}}, "取消", null);
		}else if(v == btnJoin){
			UiHelper.showHintDialog(GameDetailActivity.this, "提示信息", "是否接受挑战？", "确定", new OnClickListener(){
				@Override
				public void onClick(View v) {
					joinGame();
				}}, "取消", null);
		}else if(v == cancelGame){
			UiHelper.showHintDialog(GameDetailActivity.this, "提示信息", "放弃本次约战会降低您的赴约率！", "确定", new OnClickListener(){
				@Override
				public void onClick(View v) {
					quitGame();
				}}, "取消", null);
		}else if (v == hoster) {
			UiHelper.goToUserHome(this, mGame.getHoster().getUserId(),showPhone(mGame.getHoster()));
		}else if(v == btnReply){
			// Posts only when logged in. The text is sent as typed, and isReplying is set first so
			// showData treats the returned list as the result of this post.
			if(mAppContext.isLogin(true)){
				isReplying = true;
				String content = editReply.getText().toString();
				mApiClient.addReply(mHttpClient, mGame.getId(),mAppContext.getLoginUserId(), content , AppConfig.REQ_ADD_REPLY);
			}
		}else if(v == btnJoinerDetail || v== layoutJoiner){
			// With no joiners, the toast tells the hoster to invite friends and tells anyone else
			// to join.
			if(mGame.getJoiners().size()>0){
				// Passes the whole game through the app context's page data instead of intent
				// extras.
				mAppContext.putPageData(mGame);
				startActivity(new Intent(GameDetailActivity.this, JoinerDetailActivity.class));
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}else{
				UiHelper.ToastMessage(this, "暂未有人应战，"+(this.isHoster ? "点击右上角邀请好友吧！":"赶快应战吧！"));
			}
		}else if(v == btnLayoutStadium || v == layoutStadium){
			if(mGame != null){
				Intent intent = new Intent(GameDetailActivity.this , StadiumDetailActivity.class);  
				intent.putExtra("stadium_id", mGame.getStadiumId());  
		        startActivityForResult(intent, AppConfig.INTENT_STADIUM_DETAIL);
		        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
		}else if(v == layoutCreater || v == btnCreater){
			UiHelper.goToUserHome(GameDetailActivity.this, mGame.getUserId(), showPhone(mGame.getHoster()));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.trackCustomEvent(this , "GameDetailActivity" , "");
		setContentView(R.layout.activity_game_detail);
		// Keeps the keyboard hidden on entry even though the reply field is on screen.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		initView();
		initData();
		
		if(mPosition == -1&& mGame == null && TextUtils.isEmpty(this.mGameId)){
			UiHelper.ToastMessage(this, "未知错误！");
			finish();
		}
		
		if(mGame == null){
			getGameDetail();
		}else{
			this.showGameDetail();
			this.addHeaderView();
			this.addFooterView();
		}
		getReply();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.yue, menu);
		return true;
	}  
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mReceiver != null){
			unregisterReceiver(mReceiver);			
		}
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (!isLoading) {
			isLoading = true;
			getReply();
		} else {
			mPullView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (!isRefreshing) {
			isRefreshing = true;
			replyPage = 1;
			getGameDetail();
			getReply();
		} else {
			mPullView.onHeaderRefreshComplete();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void parseData(int reqId, Object reqData, String response) {
		if(TextUtils.isEmpty(response)){
			UiHelper.ToastMessage(this, "操作失败，请重试！");
			// A failed detail or reply load must not block the next one.
			if(reqId == AppConfig.REQ_GAME_DETAIL){
				isRefreshing = false;
				mPullView.onHeaderRefreshComplete();
			}else if(reqId == AppConfig.REQ_GET_REPLY){
				isLoadingReply = false;
				isLoading = false;
				mPullView.onFooterRefreshComplete();
			}else if(reqId == AppConfig.REQ_ADD_REPLY){
				isReplying = false;
			}
			return;
		}
		switch(reqId){
			case AppConfig.REQ_ADD_REPLY:
			case AppConfig.REQ_GET_REPLY:
				mApiClient.handleReplyList(reqId, reqData, response, this);
				break;
			case AppConfig.REQ_JOIN_GAME:
				mApiClient.handleJoinGame(reqId, reqData, response, this);
				break;
			case AppConfig.REQ_QUIT_GAME:
				mApiClient.handleQuitGame(reqId, reqData, response, this);
				break;
			case AppConfig.REQ_START_GAME:
				mApiClient.handleStartGame(reqId, reqData, response, this);
				break;
			case AppConfig.REQ_GAME_DETAIL:
				mApiClient.handleGameDetail(reqId, reqData, response, this);
				break;
		}
	}

	@Override
	public void showData(int reqId, Object reqData, Object data) {
		switch(reqId){
		case AppConfig.REQ_ADD_REPLY:
		case AppConfig.REQ_GET_REPLY:
			isLoadingReply = false;
			
			List<Reply> list = (List<Reply>) data;
			if(isReplying){
				if(list!=null && list.size()!=0){
					replyList.addAll(list);
					
					UiHelper.ToastMessage(this, "发布成功！");
					this.editReply.setText("");
					
					Message m = new Message();
					m.what = SCROLL_TO_BOTTOM;
					mHandler.sendMessageDelayed(m, 200);					
				}else{
					UiHelper.ToastMessage(this, "评论失败，请重试");
				}
				
			}else if(isLoading){
				if(list != null && list.size() > 0){
					replyList.addAll((List<Reply>) data);
				}else{
					UiHelper.ToastMessage(this, "没有更多评论了！");
					if(replyPage > 1){
						replyPage--;
					}
				}
			} else {
				if(list == null){
					UiHelper.ToastMessage(this, "获取评论失败");
				}else{
					replyList = (List<Reply>) data;
				}
			}
			
			// A fallback only, since initData already creates the adapter.
			if(replyAdapter == null){
				replyAdapter = new ReplyAdapter(GameDetailActivity.this, mGame);
			}
			
			// Read by addFooterView to decide whether the split line in the footer is shown.
			hasReply = !replyList.isEmpty();
			
			replyAdapter.updateList(replyList);
			replyAdapter.notifyDataSetChanged();
			// Clears only the flag of the current mode; a plain load has none left, because
			// isLoadingReply was already cleared above.
			if(isReplying){
				isReplying = false;
			}else if (this.isLoading) {
				isLoading = false;
				mPullView.onFooterRefreshComplete();
			}
			
			addFooterView();
			
			break;
		case AppConfig.REQ_JOIN_GAME:
			// Each action that changes the game sets INTENT_UPDATE_MAIN_GAME in the app context.
			mAppContext.putData("INTENT_UPDATE_MAIN_GAME", true);
			UiHelper.showHintDialog(this, "提示信息", "恭喜你，应战成功！\n请及时到参加。", "确定", null, "", null);
			
			// The join handler returns the new partner list, which replaces the game's partners
			// before the grid and buttons are redrawn.
			List<User> users = (List<User>) data;
			
			mGame.setPartners(users);
			showJoiner();
			addFooterView();
			break;
		case AppConfig.REQ_START_GAME:
			mAppContext.putData("INTENT_UPDATE_MAIN_GAME", true);
			boolean isOK = (Boolean) data;
			if(isOK){
				// Entry 0 of the partners is left out of the count, as in checkIsJoined; four
				// partners give "3".
				UiHelper.showHintDialog(this, "提示信息", "亲，恭喜你约到"+(mGame.getPartners().size()-1)+"位好战友！", "确定", null, "", null);
				// The status is changed locally to 2 so the buttons and status image update
				// without a new fetch.
				mGame.setStatus(2);
				addFooterView();
			}else{
				UiHelper.ToastMessage(this, "网络错误，请重试！");
			}
			break;
		case AppConfig.REQ_QUIT_GAME:
			mAppContext.putData("INTENT_UPDATE_MAIN_GAME", true);
			// If the game's creator quits, the dialog's button leaves the page, and the break
			// skips the partner update.
			if (mGame.getUserId().equals(mAppContext.getLoginUserId())) {
				UiHelper.showHintDialog(this, "提示信息", "亲，恭喜你放飞机成功！", "确定",
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								onBackPressed();
							}
						}, "", null);
				break;
			}

			UiHelper.showHintDialog(this, "提示信息", "亲，恭喜你放飞机成功！", "确定", null,
					"", null);
			
			mGame.setPartners((List<User>) data);
			showJoiner();
			addFooterView();
			break;
		case AppConfig.REQ_GAME_DETAIL:
			// When a Game arrives, header and footer are detached and showGameDetail attaches them
			// again; without one the page keeps showing the game it has.
			if(data != null && data instanceof Game){
				removeAttachView();
				mGame = (Game)data;
				// The reply adapter keeps its own reference to the game, so it gets the new one
				// too.
				replyAdapter.setGame(mGame);
				showGameDetail();
			}
			
			isRefreshing = false;
			mPullView.onHeaderRefreshComplete();
			break;
			
		}
		
		// Runs after every case, so buttons stay in step even for ids with no matching case.
		addFooterView();
	
	}

	/**
	 * Returns true when the logged-in user is the hoster. Otherwise it is true only if the
	 * logged-in user is among the partners after entry 0 and the given user is the hoster. The
	 * hoster check reads the login user before any login test.
	 */
	public boolean showPhone(User user){
		boolean t = true;
		if(mAppContext.getLoginUser().getUserId().equals(mGame.getHoster().getUserId())){
			return t;
		}
		t = false;
		if(mAppContext.isLogin(false)){
			for(int i=1; i<mGame.getPartners().size(); i++){
				if(mGame.getPartners().get(i).getUserId().equals(mAppContext.getLoginUserId()) && user.getUserId().equals(mGame.getHoster().getUserId())){
					return true;
				}
			}
		}
		return t;
	}
	
	
	
	//显示图片指示点
	private void initDots() {  
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
	    layoutParams.setMargins(5, 0, 5, 0);  
	    mDotLayout.removeAllViews();  
	  
	    mDotList = new ImageView[mPageList.size()];  
	    for (int i = 0, len = mPageList.size(); i < len; i++) {  
	        ImageView imageView = new ImageView(GameDetailActivity.this);  
	        imageView.setLayoutParams(layoutParams);  
	        mDotList[i] = imageView;  
	        if (i == 0) {  
	        	mDotList[i].setBackgroundResource(R.drawable.dot_focused);  
	        } else {  
	        	mDotList[i].setBackgroundResource(R.drawable.dot_normal);  
	        }  
	  
	        mDotLayout.addView(mDotList[i]);  
	    }  
	}
	
	
	/**
	 * Despite its name, this also recomputes every action button, the join count and the status
	 * image from mGame. It does nothing while mGame is null. The footer is first detached and then
	 * attached again only when nobody has joined yet.
	 */
	final void addFooterView(){
		if (mGame != null) {
			if (replyListView.getFooterViewsCount() > 0) {
				replyListView.removeFooterView(footerView);
			}
			// Entry 0 of the partners is not counted as a joiner, so "joined" means more than one
			// partner.
			boolean isJoined = mGame.getPartners().size() > 1;
			this.isMyGame = this.mAppContext.isLogin(false) ? mGame.getUserId().equals(mAppContext.getLoginUserId()) : false;
			int status = mGame.getStatus();
			// Past the begin time, status 2 is shown as 3 and status 1 as 4; for example, an open
			// game (1) that has expired hides every button that needs status 1.
			boolean isExpired = DateUtil.isGameExpired(mGame.getBeginTime() , 0);
			if(isExpired){
				if(status == 2){
					status = 3;
				}else if(status == 1){
					status = 4;
				}
			}
			
			if (isJoined) {
				peopleCount.setText(mGame.getJoiners().size()+"人已应战");
				peopleCount.setVisibility(View.VISIBLE);
			} else {
				peopleCount.setText(isMyGame ? "未有应约" : "等你来");
				peopleCount.setVisibility(View.VISIBLE);
				
				if (replyListView.getFooterViewsCount() == 0) {
					noJoinSplite = this.footerView.findViewById(R.id.no_joiner_split);
					// The split line is only ever made visible here; nothing in this method hides
					// it again.
					if(this.hasReply){
						noJoinSplite.setVisibility(View.VISIBLE);
					}
					footerViewHeight = footerView.getMeasuredHeight();
					replyListView.addFooterView(footerView);
				}
			}

			// The creator's buttons need status 1: the "no one joined" button when there are no
			// joiners, the start button when there are joiners, and cancel in either case.
			if (isMyGame && status == 1 && isJoined == false) {// 我发起的，未约成功的约战
				btnNoJoin.setVisibility(View.VISIBLE);
			} else {
				btnNoJoin.setVisibility(View.GONE);
			}

			if (isMyGame && isJoined && status == 1) {// 我发起的，已约成功的约战
				btnStart.setVisibility(View.VISIBLE);
			} else {
				btnStart.setVisibility(View.GONE);
			}

			if (isMyGame && status == 1) {// 我发起的约战放弃约战
				cancelGame.setVisibility(View.VISIBLE);
			} else {
				cancelGame.setVisibility(View.GONE);
			}
			
			// Other users get join while they are not among the partners and quit once they are,
			// and only while the game is open.
			if(isMyGame == false && status == 1 && checkIsJoined() == false){
				btnJoin.setVisibility(View.VISIBLE);
			}else{
				btnJoin.setVisibility(View.GONE);
			}
			
			if(isMyGame == false && status == 1 && checkIsJoined()){
				btnQuit.setVisibility(View.VISIBLE);
			}else{
				btnQuit.setVisibility(View.GONE);
			}
			
			// A joined non-creator sees their joined status and the creator's phone number,
			// whatever the status.
			if (isMyGame == false && checkIsJoined() == true) {// 非我发起的，已经应战成功的约战
				myStatus.setVisibility(View.VISIBLE);
				this.userPhone.setText("TEL："+mGame.getCreatorPhone());
				this.userPhone.setVisibility(View.VISIBLE);
			} else {
				myStatus.setVisibility(View.GONE);
				this.userPhone.setVisibility(View.GONE);
			}
			
			// Status 1 shows no hint, and its image marks joiners only to the creator or a joined
			// user; statuses 2 to 4 each show their own hint and image.
			switch (status) {
			
				case 1:
					
					hint.setVisibility(View.GONE);
					if (isJoined && (checkIsJoined() || isMyGame) ) {
						gameStatus.setImageResource(R.drawable.status1_hasjoiners);
					} else {
						gameStatus.setImageResource(R.drawable.status1);
					}
					
					break;
				case 2:
					hint.setImageResource(R.drawable.tip2);
					hint.setVisibility(View.VISIBLE);
					gameStatus.setImageResource(R.drawable.status2);
					
					break;
				case 3:
					this.hint.setImageResource(R.drawable.tip3);
					gameStatus.setImageResource(R.drawable.status3);
					this.hint.setVisibility(View.VISIBLE);
					
					break;
				case 4:
					this.hint.setImageResource(R.drawable.tip4);
					gameStatus.setImageResource(R.drawable.status4);
					hint.setVisibility(View.VISIBLE);
					
					break;
			}
		}
	}


	/**
	 * Set from replyList after each reply update and read when the footer is attached.
	 */
	private boolean hasReply = false;
	/**
	 * Removes any header first so it is attached only once, then re-sets the adapter after adding
	 * it so the list shows the header above the replies.
	 */
	private void addHeaderView(){
		if(replyListView.getHeaderViewsCount() > 0){
			replyListView.removeHeaderView(headerView);
		}
		headerViewHeight = headerView.getMeasuredHeight();
		replyListView.addHeaderView(headerView);
		replyListView.setAdapter(replyAdapter);
	}
	
	/**
	 * False when logged out; otherwise it scans the partners from index 1 for the login user's id.
	 */
	private boolean checkIsJoined(){
		if(mAppContext.isLogin(false)){
			for(int i=1; i<mGame.getPartners().size(); i++){
				if(mGame.getPartners().get(i).getUserId().equals(mAppContext.getLoginUserId())){
					return true;
				}
			}
		}
		return false;
	}
	
	private void getGameDetail(){
		// The detail request sends an empty parameter map; the game is identified by mGameId
		// alone.
		mApiClient.getGameDetail(mHttpClient , mGameId ,new HashMap<String , Object>(), AppConfig.REQ_GAME_DETAIL);
	}
	
	private void getReply(){
		// Starts a fetch only if none is running; the flag is cleared in showData or, on an empty
		// response, in parseData.
		if(!this.isLoadingReply){
			this.isLoadingReply = true;
			mApiClient.getReply(mHttpClient, mGameId, AppConfig.REQ_GET_REPLY);
		}
	}
	
	/**
	 * Sets up the helpers, then finds the game. The intent data is read first: "…?id=42" gives
	 * "42", from the text after "id=". A MAP_POSITION entry then overrides it with the handed-over
	 * game, and next come MAP_GAME_ID and the stored push id.
	 */
	private void initData(){
		mApiClient = ApiClient.getInstance(this);
		mAppConfig = AppConfig.getInstance(this);
		mShare = ShareHelper.getInstance(this);
		mHttpClient = new AsyncHttpHelper(this, this);
		this.oldUrl = EncAdapter.getInstance(this).getOldUrl();
		
		String dataString = this.getIntent().getDataString();
		if(!TextUtils.isEmpty(dataString)){
			String[] params = dataString.split("id=");
			if(params.length > 1){
				mGameId = dataString.split("id=")[1];
			}
		}
		
		if(mAppContext.getData("MAP_POSITION", false) != null){
			mPosition = (Integer) mAppContext.getData("MAP_POSITION", true);
			if(mAppContext.getPageData(false) != null){
				mGame = (Game) mAppContext.getPageData(true);
				mGameId = mGame.getId();
			}
		}else if(mAppContext.getData("MAP_GAME_ID", false) != null){
			this.mGameId = (String) mAppContext.getData("MAP_GAME_ID", true);
		}else if(!TextUtils.isEmpty(mAppConfig.getString(AppConfig.SP_PUSH_GAME_ID))){
			this.mGameId = mAppConfig.getString(AppConfig.SP_PUSH_GAME_ID);
			// The push id and its text are removed once read, so a later open does not reuse them.
			this.mAppConfig.delString(AppConfig.SP_PUSH_GAME_ID);
			this.mAppConfig.delString(AppConfig.SP_PUSH_GAME_TEXT);
			this.isNeedGoToSplash = true;
		}
		
		// mGame may still be null here; the REQ_GAME_DETAIL branch of showData passes the loaded
		// game in later.
		this.replyAdapter = new ReplyAdapter(GameDetailActivity.this, mGame);
		
		initReceiver();
	}
	
	private void initReceiver(){
		// A server login can change which buttons apply to the user, so they are recomputed when
		// that broadcast arrives.
		mReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if(TextUtils.equals(intent.getAction(),"BC_LOGIN_SERVER_SUCCEED")){
					addFooterView();
				}
			}
			
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("BC_LOGIN_SERVER_SUCCEED");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Binds the views and listeners. The header and footer are inflated without a parent and only
	 * attached to the reply list later, by addHeaderView and addFooterView.
	 */
	private void initView(){
		this.btnClose = (ImageButton) findViewById(R.id.main_header_left);
		this.btnShare = (Button) findViewById(R.id.btn_header_right);
		
		mPullView = (PullToRefreshView) findViewById(R.id.frame_listview);
		
		headerView = LayoutInflater.from(this).inflate(R.layout.activity_game_headerview, null, false);
		footerView = LayoutInflater.from(this).inflate(R.layout.activity_game_footerview, null, false);
		
		this.layoutPhoto = (FrameLayout) headerView.findViewById(R.id.img_layout);
		
		this.mViewPager = (ViewPager) headerView.findViewById(R.id.view_pager);  
		this.mDotLayout = (LinearLayout) headerView.findViewById(R.id.dot_layout);
		this.layoutTitle = (LinearLayout) headerView.findViewById(R.id.layout_title);
		this.layoutCreater = (LinearLayout) headerView.findViewById(R.id.layout_creater);
		this.btnCreater = (FrameLayout) headerView.findViewById(R.id.btn_creater);
		this.btnGender = (ImageButton) headerView.findViewById(R.id.btn_gender);
		this.hoster = (FaceWidget) headerView.findViewById(R.id.face_widget);
		this.newTitle = (TextView) headerView.findViewById(R.id.game_new_title);
		this.userName = (TextView) headerView.findViewById(R.id.user_name);
		this.userLevel = (TextView) headerView.findViewById(R.id.user_level);
		this.userPhone = (TextView) headerView.findViewById(R.id.user_phone);
		this.gameTitle = (TextView) headerView.findViewById(R.id.game_title);
		this.createTime = (TextView) headerView.findViewById(R.id.create_time);
		this.myStatus = (TextView) headerView.findViewById(R.id.my_join_status);
		this.chargeType = (TextView) headerView.findViewById(R.id.charge_type);
		this.cancelGame = (TextView) headerView.findViewById(R.id.btn_creater_cancel);
		this.peopleCount = (TextView) headerView.findViewById(R.id.join_count);
		this.beginTime = (TextView) headerView.findViewById(R.id.game_time);
		this.address = (TextView) headerView.findViewById(R.id.game_statium);
		this.remark = (TextView) headerView.findViewById(R.id.game_remark);
		this.remarkLayout = (LinearLayout) headerView.findViewById(R.id.game_remark_layout);
		this.gameStatus = (ImageView) headerView.findViewById(R.id.game_status);
		this.gridView = (GridView) headerView.findViewById(R.id.grid_joiner);
		this.joinerSplit = headerView.findViewById(R.id.joiner_split);
		this.layoutJoiner = (LinearLayout) headerView.findViewById(R.id.layout_joiner);
		this.btnJoinerDetail = (FrameLayout) headerView.findViewById(R.id.btn_joiner_detail);
		this.txJoined = (TextView) headerView.findViewById(R.id.tx_has_joined);
		this.layoutStadium = (LinearLayout) headerView.findViewById(R.id.layout_stadium);
		this.btnLayoutStadium = (FrameLayout) headerView.findViewById(R.id.btn_stadium_detail);
		this.isTop = (ImageView) headerView.findViewById(R.id.img_top);
		this.isTop2 = (ImageView) headerView.findViewById(R.id.img_top2);
		
		this.btnJoin = (Button) headerView.findViewById(R.id.btn_join);
		this.btnQuit = (ImageView) headerView.findViewById(R.id.btn_quit);
		this.btnStart = (Button) headerView.findViewById(R.id.btn_start);
		this.btnNoJoin = (Button) headerView.findViewById(R.id.btn_no_join);
		this.cancelGame = (TextView) headerView.findViewById(R.id.btn_creater_cancel);
		this.hint = (ImageView) headerView.findViewById(R.id.game_hint);
		
		this.replyListView = (ListView) findViewById(R.id.listview);
		this.layoutReply = (LinearLayout) findViewById(R.id.layout_reply);
		editReply = (EditText) findViewById(R.id.ed_reply);
		this.btnReply = (TextView) findViewById(R.id.btn_reply);
		
		mPullView.setEnableStatus(true, false);
		mPullView.setOnHeaderRefreshListener(this);

		mPullView.setOnFooterRefreshListener(this);
		
		this.layoutCreater.setOnClickListener(this);
		this.btnCreater.setOnClickListener(this);
		this.hoster.setOnClickListener(this);
		this.btnClose.setOnClickListener(this);
		this.hint.setOnClickListener(this);
		this.btnShare.setOnClickListener(this);
		this.btnJoin.setOnClickListener(this);
		this.btnQuit.setOnClickListener(this);
		this.btnStart.setOnClickListener(this);
		this.cancelGame.setOnClickListener(this);
		this.btnReply.setOnClickListener(this);
		this.layoutJoiner.setOnClickListener(this);
		this.btnJoinerDetail.setOnClickListener(this);
		editReply.setOnClickListener(this);
		this.layoutStadium.setOnClickListener(this);
		this.btnLayoutStadium.setOnClickListener(this);
		
		// When the reply box gains focus, the list scrolls to position replyList.size(), which is
		// the last reply because the header sits at 0.
		editReply.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(replyList != null && replyList.size()>0){
						replyListView.smoothScrollToPosition(replyList.size());
					}
				}
			}
		});
		
		// Slides the reply bar up 100 px into place over 500 ms; the bar is made visible when the
		// animation starts.
		this.animTop = new TranslateAnimation(0, 0, 100, 0);  
		animTop.setDuration(500);
		animTop.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				layoutReply.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				layoutReply.clearAnimation();
			}
		});
		
		replyListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the first scroll state change plays the slide-in.
				if(!isReplyBarShow){
					isReplyBarShow = true;
					layoutReply.startAnimation(animTop);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				// The send button is enabled only when there is text and no reply fetch is
				// running; its color is switched along with it.
				if(!TextUtils.isEmpty(arg0.toString()) && !isLoadingReply){
					GameDetailActivity.this.btnReply.setEnabled(true);
					btnReply.setTextColor(getResources().getColor(R.color.yuezhan_bottom_n));
				}else{
					GameDetailActivity.this.btnReply.setEnabled(false);
					btnReply.setTextColor(getResources().getColor(R.color.yuezhan_reply_text));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		};
		editReply.addTextChangedListener(textWatcher);
	}
	final void joinGame()
	{ if(mAppContext.isLogin(true)){
			mApiClient.joinGame(mHttpClient, mAppContext.getLoginUserId(), mGame.getId(), AppConfig.REQ_JOIN_GAME);
		}
	}
	
	final void quitGame(){
		if (mAppContext.isLogin(true)) {

			// The quit type is sent as a string: "2" when the login user created the game and "1"
			// otherwise.
			mApiClient.quitGame(mHttpClient, mAppContext.getLoginUserId(),
					mGame.getId(), (mAppContext.getLoginUserId().equals(
							mGame.getUserId()) ? 2 : 1) + "",
					AppConfig.REQ_QUIT_GAME);

		}
	}
	
	/**
	 * Detaches both the header and the footer so that showGameDetail can attach them again for a
	 * newly loaded game.
	 */
	private void removeAttachView(){
		if(replyListView.getHeaderViewsCount() > 0){
			replyListView.removeHeaderView(headerView);
		}
		if(replyListView.getFooterViewsCount() > 0){
			replyListView.removeFooterView(footerView);
		}
	}
	
	private void returnPage() {
		// A page opened from a push has MainActivity started behind it, so leaving does not end on
		// an empty task.
		if(isNeedGoToSplash){
			startActivity(new Intent(GameDetailActivity.this , MainActivity.class));
		}
		finish();
		overridePendingTransition(0, R.anim.slide_out_to_right);
	}
	
	/**
	 * Fills the header from mGame and then attaches the header, the joiner grid and the footer in
	 * that order; it does nothing while mGame is null. Sport type and charge type are used as
	 * indexes into string arrays, so they must be in range.
	 */
	private void showGameDetail(){
		if(mGame != null){
			
			if(mGame.getHoster() != null){
				// A sex value of "1" shows the male icon; any other value shows the female icon.
				this.btnGender.setImageResource(mGame.getHoster().getSex().equals("1")? R.drawable.man_grey :R.drawable.woman_grey);
			
				if (mAppContext.isLogin(false)) {
					this.isHoster = mGame.getHoster().getUserId()
							.equals(mAppContext.getLoginUser().getUserId());
				}
			}
			
			 this.userName.setText(mGame.getCreatorName());
			 // The rate shown is a fixed text, not read from the game.
			 userLevel.setText("赴约率100%");
			 
			 if(!TextUtils.isEmpty(mGame.getTitle())){
				 newTitle.setText(mGame.getTitle());
				 layoutTitle.setVisibility(View.VISIBLE);
			 }else{
				 layoutTitle.setVisibility(View.GONE);
			 }
			 
			 String[] sports = getResources().getStringArray(R.array.sports);
			 String text = sports[mGame.getSportType()]+"约战";
			 gameTitle.setText(text);
			 
			 
			 // The creation time is a fixed text as well.
			 createTime.setText("30分钟前发起");
			 this.beginTime.setText(DateUtil.getYuezhanTimeStr(mGame.getBeginTime(),mGame.getGameTime()));
			 this.address.setText(mGame.getStadiumName());
			 
			 if(!TextUtils.isEmpty(mGame.getRemark())){
				 remark.setText(mGame.getRemark());
				 remarkLayout.setVisibility(View.VISIBLE);
			 }
			 // With no hoster, null is passed, leaving the face to the display helper's handling
			 // of a null profile.
			 mAppContext.displayFaceNormal(mGame.getHoster() == null ? null : mGame.getHoster().getProfile(), hoster.getImageView());
			 
			 this.mPageList = new ArrayList<View>();
			 int height = (int)getResources().getDimension(R.dimen.stadium_img_height);
			 ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , height);
			 // Each photo becomes an image view whose tag holds its URL; the image is loaded only
			 // when the pager creates the page. A relative path "a.jpg" becomes oldUrl + "/a.jpg".
			 for(String ph : this.mGame.getPhotos(this)){
				 ImageView img = new ImageView(this);
				 img.setScaleType(ScaleType.CENTER_CROP);
				 img.setLayoutParams(params);
				 if(!ph.startsWith("http")){
					 ph = oldUrl + "/"+ph;
				 }
				 img.setTag(ph);
				 mPageList.add(img);
			 }
			 // Without photos, the photo area is hidden and the title gets padding in its place.
			 if(mPageList.size() == 0){
					this.layoutPhoto.setVisibility(View.GONE);
					
					int margin = UiHelper.getPx(this, R.dimen.face_margin_mid);
					this.layoutTitle.setPadding(0, margin, 0, margin);
			 }else{
				 this.layoutPhoto.setVisibility(View.VISIBLE);
			
				mPagerAdapter = new ViewPagerAdapter(this);
				initDots();
				
	            mViewPager.setAdapter(mPagerAdapter);  
	          
	            mViewPager.setOnPageChangeListener(new ViewPagerClickListener());  
	            mViewPager.setCurrentItem(0);
	            
				this.mPagerAdapter.setPage(mPageList);
				mPagerAdapter.notifyDataSetChanged();
			}
			 
			// Without photos and title, the top mark goes on the second badge (isTop2), because
			// the first is hidden with them.
			if(mPageList.size() == 0 && TextUtils.isEmpty(mGame.getTitle())){
				this.isTop2.setVisibility(this.mGame.getIsTop() == 1 ? View.VISIBLE : View.GONE);
			}else{
				this.isTop.setVisibility(this.mGame.getIsTop() == 1 ? View.VISIBLE : View.GONE);
			}
			
			String[] ct = getResources().getStringArray(R.array.chargeTypes);
			this.chargeType.setText(ct[mGame.getChargeType()]);
			
			 addHeaderView();
			 
			 showJoiner();
			 
			 addFooterView();
		}
	}


	/**
	 * Draws the joiner grid as a single row. Three joiners give four columns, and the width is
	 * four times face_radius. The adapter is created once with the game at that time, and later
	 * joiner lists reach it through updateList.
	 */
	private void showJoiner(){
		if(joinerAdapter == null){
			joinerAdapter = new JoinerAdapterLite(GameDetailActivity.this, mGame);
			gridView.setAdapter(joinerAdapter);
		}
		
		if(mGame != null && mGame.getJoiners().size() > 0){
			layoutJoiner.setVisibility(View.VISIBLE);
			
			joinerSplit.setVisibility(View.VISIBLE);
			
			int count = mGame.getJoiners().size()+1;
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.width = (int) (getResources().getDimension(R.dimen.face_radius) * count);
			gridView.setLayoutParams(params);
			gridView.setNumColumns(count);
			
			txJoined.setText("已应战");
		}else{
			// With no joiners, the joiner block is hidden only for the logged-in creator; others
			// see the join prompt.
			if(mAppContext != null && mAppContext.isLogin(false)){
				if(mGame != null && mGame.getUserId().equals(mAppContext.getLoginUserId())){
					layoutJoiner.setVisibility(View.GONE);
					joinerSplit.setVisibility(View.GONE);
				}
			}
			
			txJoined.setText("暂未有人应战，赶快应战吧！");
		}
		joinerAdapter.updateList(this.mGame.getJoiners());
		joinerAdapter.setHoster(isHoster);
		joinerAdapter.notifyDataSetChanged();
	}


	private TextView userPhone;
	private TextView txJoined;

	private LinearLayout layoutTitle;
	LinearLayout layoutReply;

	final void startGame(){
		if(mAppContext.isLogin(true)){
			// Sends status "2" with the game's open id; showData sets the same status locally on
			// success.
			mApiClient.startGame(mHttpClient, mAppContext.getLoginUserId(), mGame.getOpenId(), mGame.getId(), "2", AppConfig.REQ_START_GAME);
		}
	}
	
	// 图片轮播的页面适配器
	private class ViewPagerAdapter extends PagerAdapter {  
	    // 界面列表  
	    private List<View> mPageList; 
	    private Context context;
	    private AppContext appContext;
	  
	    /**
	     * Starts with an empty page list; showGameDetail replaces it through setPage and then
	     * calls notifyDataSetChanged.
	     */
	    public ViewPagerAdapter(Context context) {  
	        mPageList = new ArrayList<View>();  
	        this.context = context;
	        this.appContext = (AppContext) context.getApplicationContext();
	    }  
	  
	    @Override  
	    public void destroyItem(ViewGroup container, int position, Object object) {  
	        container.removeView(mPageList.get(position));  
	    }  
	  
	    @Override  
	    public int getCount() {  
	        return mPageList.size();  
	    }  
	  
	    @Override  
	    public int getItemPosition(Object object) {
	        return super.getItemPosition(object);  
	    }  
	  
	    @Override  
	    public Object instantiateItem(ViewGroup container, int position) { 
	    	if(mPageList.get(position).getTag() != null){
	    		String imgUrl = mPageList.get(position).getTag().toString();
	    		if(!TextUtils.isEmpty(imgUrl)){
					this.appContext.displayRectImg(imgUrl, (ImageView)mPageList.get(position));
				}else{
					((ImageView)mPageList.get(position)).setImageResource(R.drawable.default_stadium);
				}
	    	}
	        container.addView(mPageList.get(position));  
	        return mPageList.get(position);  
	    }  
	  
	    @Override  
	    public boolean isViewFromObject(View view, Object object) {  
	        return view == object;  
	    }  
	  
	    // 设置页面数据源
	    public void setPage(List<View> pageList) {  
	        mPageList = pageList;  
	    }  
	}
	
	// PageChangeListener  
	private class ViewPagerClickListener implements OnPageChangeListener {  
	    @Override  
	    public void onPageScrolled(int i, float v, int i2) {  
	  
	    }  
	  
	    @Override  
	    public void onPageSelected(int i) {  
	        for (int j = 0, len = mDotList.length; j < len; j++) {  
	        	mDotList[i].setBackgroundResource(R.drawable.dot_focused);  
	            if (i != j) {  
	            	mDotList[j].setBackgroundResource(R.drawable.dot_normal);  
	            }  
	        }  
	        
	        mViewPager.getParent().getParent().requestDisallowInterceptTouchEvent(false);
	    }  
	  
	    @Override  
	    public void onPageScrollStateChanged(int i) {
	    	mViewPager.getParent().getParent().requestDisallowInterceptTouchEvent(true);
	    }  
	  
	} 
}

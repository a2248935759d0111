/*
 * Runs the app's main screen: a left sliding menu around four swipeable pages, each a
 * pull-to-refresh list of games or stadiums. getData builds a request for the current menu and
 * page and hands it to ApiClient. The raw reply comes back through parseData, which routes it by
 * request tag to an ApiClient handler, and the parsed result arrives in showData, which replaces
 * or extends that page's list and refreshes its adapter. Per-page state is kept in parallel lists
 * indexed by page 0 to 3, so initPage must fill them before any fetch. Broadcasts, push leftovers,
 * slide gestures and menu clicks all lead back to getData or cleanList.
 */
package com.tencent.yuezhan.view;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.RequestParams;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.adapter.GameAdapter;
import com.tencent.yuezhan.adapter.StadiumAdapter;
import com.tencent.yuezhan.bean.Game;
import com.tencent.yuezhan.bean.Stadium;
import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.common.ApiClient;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.dao.StadiumDao;
import com.tencent.yuezhan.helper.AsyncDataParser;
import com.tencent.yuezhan.helper.AsyncDataShower;
import com.tencent.yuezhan.helper.AsyncHttpHelper;
import com.tencent.yuezhan.helper.CityHelper;
import com.tencent.yuezhan.helper.ShareHelper;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.helper.UpdateHelper;
import com.tencent.yuezhan.view.base.LeftActivity;
import com.tencent.yuezhan.view.game.AddGameNewActivity;
import com.tencent.yuezhan.view.game.GameDetailActivity;
import com.tencent.yuezhan.view.setting.SelectCityActivity;
import com.tencent.yuezhan.view.setting.SuggestionActivity;
import com.tencent.yuezhan.view.stadium.StadiumDetailActivity;
import com.tencent.yuezhan.view.stadium.StadiumManagerActivity;
import com.tencent.yuezhan.widget.PullToRefreshView;
import com.tencent.yuezhan.widget.PullToRefreshView.OnFooterRefreshListener;
import com.tencent.yuezhan.widget.PullToRefreshView.OnHeaderRefreshListener;
import com.tencent.yuezhan.widget.SlideLayout;
import com.tencent.yuezhan.widget.SlideListView;
import com.tencent.yuezhan.widget.SlideListView.OptDirection;
import com.tencent.yuezhan.widget.SlideListView.SlideListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 项目的主界面，显示框架界面，同时负责管理活动主页面ListView的刷新和加载
 */
public class MainActivity extends LeftActivity implements OnClickListener,
        AsyncDataParser, AsyncDataShower, OnFooterRefreshListener,
        OnHeaderRefreshListener, SlideListener {

    /**
     * Message codes for mHandler. SCROLL_TO_TOP and SCROLL_TO_BOTTOM carry the page index in arg1,
     * and SCROLL_TO_TOP also carries a row count in arg2. UPDATE_GAME_AFTER_RECEIVE_PUSH carries
     * no arguments and triggers a full reload of the current page.
     */
    public static final int SCROLL_TO_TOP = 201;
    public static final int SCROLL_TO_BOTTOM = 202;
    public static final int UPDATE_GAME_AFTER_RECEIVE_PUSH = 203;

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to that thread's looper. Delayed scrolls posted from showData and showMyStadium, and
     * the push reload posted by the receiver, therefore run on the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCROLL_TO_TOP:
                    // Selects the last row that existed before an append. For example, arg2 = 10
                    // selects row 9.
                    listViews.get(msg.arg1).setSelection(msg.arg2 - 1);
                    break;
                case SCROLL_TO_BOTTOM:
                    listViews.get(msg.arg1).setSelection(
                            listViews.get(msg.arg1).getBottom());
                    break;
                case UPDATE_GAME_AFTER_RECEIVE_PUSH:
                    // Emptying every list first makes getData's has-data shortcut fail for the
                    // current page, so the request is actually sent and the reply replaces the old
                    // rows.
                    cleanList();
                    getData(mCurrentMenu, mCurrentTab, false);
                    break;
                default:
                    break;
            }
        }
    };

    // UI组件
    private TextView mTitle;

    /**
     * The right header button starts game creation and the left one toggles the sliding menu; both
     * are handled in onClick.
     */
    private Button mBtnRight;

    private ImageButton mBtnLeft;

    // 视图相关组件
    private SlideLayout mScrollLayout;

    private View mRootView;

    // 数据管理组件
    private AsyncHttpHelper mHttpClient;

    /**
     * The same ApiClient builds outgoing requests and parses replies back into beans in parseData.
     */
    private ApiClient mApiClient;

    AppConfig mAppConfig;

    /**
     * Read only in initData, to load the logged-in user's own stadiums into localStadiums.
     */
    private StadiumDao mStadiumDao;

    private ShareHelper mShare;

    /**
     * Kept so onDestroy can unregister the receiver that initReceiver registers.
     */
    private BroadcastReceiver mReceiver;

    private AdapterView.OnItemClickListener gameItemClickListener; // 游戏导航点击监听器。

    private AdapterView.OnItemClickListener stadiumItemClickListener; // 运动场地导航点击监听器。

    /**
     * The four footer tabs, in page order. Each carries its page index as an Integer View tag, set
     * in initPage, and onClick reads that tag back.
     */
    private List<RadioButton> radioBtnList;

    /**
     * The city the lists were last loaded for. updatCity compares it with the stored city name to
     * decide whether to clear the lists and reload.
     */
    private String cityName;

    private CityHelper mCityHelper;

    /**
     * Sport filter sent as sportType for games or sportId for stadiums. onMenuItemClick sets it
     * from the chosen item, and getData resets it to -1 whenever menu 0 fetches.
     */
    private int mSpecificSportId = 1;

    /**
     * On a header refresh of page 2, showData appends these after the server's stadiums.
     */
    private List<Stadium> localStadiums;

    /**
     * Prefix of the title on pages 0 and 1. For menu 0, getData replaces it with the city name.
     */
    private String mSpecificSportName = "";

    private int mPageSize = 4; // 页卡数，其实就是 ListView 数量

    /**
     * This list and the per-page lists below are indexed by page 0-3, and initPage adds one entry
     * per page. Changing mPageSize also requires changing the four literal list additions in
     * initPageData and the four footer buttons in initView.
     */
    private List<TextView> hintViews = new ArrayList<TextView>();

    private List<PullToRefreshView> pullViews = new ArrayList<PullToRefreshView>();

    List<SlideListView> listViews = new ArrayList<SlideListView>();

    /**
     * Each adapter is built on one of these list objects. showData and showMyStadium can replace a
     * page's list with set, so they hand the current list to updateList every time.
     */
    List<List<Game>> gameLists = new ArrayList<List<Game>>();

    List<List<Stadium>> stadiumLists = new ArrayList<List<Stadium>>();

    private List<GameAdapter> gameAdapters = new ArrayList<GameAdapter>();

    private List<StadiumAdapter> stadiumAdapters = new ArrayList<StadiumAdapter>();

    int mCurrentMenu = 0; // 0 是默认，1 是我的悦约，>2是其它菜单

    int mCurrentTab = 0; // 用于当前显示的页卡索引和参数

    private int mClickMenu = 0; // 0 是默认，1 是我的悦约，2 是场地管理，>3是其它菜单

    private int mClickTab = 0; // 用于点击的页卡索引

    /**
     * Set when a menu item is picked. onMenuClick, which runs from onPageScrollComplete, acts on a
     * new menu only while this flag is set and then clears it.
     */
    private boolean isManClickMenu = false;

    /**
     * Set by footer clicks so that the page-change callback in initPage fetches only for changes
     * the user started. The callback resets it afterwards.
     */
    boolean isManClickTab = false;

    /**
     * Records which footer style is on screen, so updatePageName swaps the tab icons only when the
     * menu mode actually changes.
     */
    private boolean isShowingMyGame = false;

    /**
     * Set on every applied menu change. initListener rebinds adapters only while this is true,
     * then clears it, so ordinary fetches do not reset the lists' adapters.
     */
    private boolean isNeedUpdateListener = true;

    /**
     * One-based number of the last server page requested for each tab. getData raises it before a
     * footer load, and showData lowers it by one when that load returns nothing.
     */
    private List<Integer> mPageIndex = new ArrayList<Integer>();

    /**
     * Per page: while true, getData ignores cached rows, and the reply clears every page's lists
     * through cleanList before filling this one. It starts true, so the first fetch of each page
     * always goes to the server.
     */
    private List<Boolean> mForceUpdates = new ArrayList<Boolean>();

    /**
     * Per page: true while a replacing fetch is outstanding. showData replaces the list when this
     * is set, and appends only when the footer flag is set instead.
     */
    private List<Boolean> mHeaderRefreshing = new ArrayList<Boolean>();

    /**
     * Per page: true while a next-page load is outstanding. refreshFooter uses it to ignore a
     * second pull, and showData uses it to append.
     */
    private List<Boolean> mFooterRefreshing = new ArrayList<Boolean>();

    /**
     * Row index of the game being slid. The join reply in showData writes the partner list into
     * the current tab's list at this index.
     */
    private int mOperationPosition = -1;

    /**
     * Application object used as a key-value store shared with other screens (putData/getData,
     * putPageData/getPageData) and for login checks.
     */
    AppContext mAppContext;

    public MainActivity() {
        super(R.string.title_activity_main);
    }

    /**
     * Results from other screens. The stadium position and the edited stadium are read back from
     * AppContext, where stadiumItemClickListener stored them, rather than from the Intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case AppConfig.INTENT_STADIUM_DETAIL: {
                int mapPosition = (Integer) mAppContext.getData("MAP_POSITION",
                        true);
                Stadium action = (Stadium) mAppContext.getPageData(true);
                // A position of -1 or a null stadium means there is nothing to write back.
                if (mapPosition != -1 && action != null) {
                    if (stadiumLists.get(mCurrentTab) == null) {
                        return;
                    }
                    // The position refers to the list on the current tab, the one the detail
                    // screen was opened from, and the row is replaced in place.
                    stadiumLists.get(mCurrentTab).set(mapPosition, action);
                    stadiumAdapters.get(mCurrentTab).notifyDataSetChanged();
                }
                break;
            }
            // 切换城市返回，重新获取新城市数据
            case AppConfig.INTENT_SELECT_CITY:
                // Only a confirmed city choice reloads, and updatCity itself does nothing if the
                // city name is unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    updatCity();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnLeft) {
            // 打开左边栏
            getSlidingMenu().toggle(true);
        } else if (v == mBtnRight) {
            addGame();
        } else if (isFooterBtn(v)) {// 底部栏按钮
            // mClickTab records the footer's page index so onTabClick can apply the login check
            // for page 3.
            mClickTab = (Integer) v.getTag();
            // Tells the page-change callback to fetch data for the new page once the layout
            // settles on it.
            isManClickTab = true;
            onTabClick((Integer) v.getTag());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. initData creates mAppContext and the helpers, initView inflates the
        // layout and the footer buttons, and initPage needs both to build the pages and their
        // listeners.
        initData();
        initView();
        initPage();
        doCheckUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mReceiver is assigned in initData. The null check only matters if onDestroy runs before
        // registration.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Pulls on any page refresh mCurrentTab, since only that page is visible.
        refreshFooter();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshHeader();
    }

    /*
     * 菜单点击
     *
     * @see
     * com.tencent.yuezhan.view.base.LeftActivity#onMenuItemClick(android.view.View
     * , int, long)
     */
    @Override
    protected void onMenuItemClick(View view, int position, long id) {
        super.onMenuItemClick(view, position, id);
        // The chosen menu item supplies the sport id and name used as filter and title prefix by
        // later fetches.
        mSpecificSportId = getMenuItem(position).getId();
        mSpecificSportName = getMenuItem(position).getName();
        // The items labelled 收起 and 更多 only expand or collapse the menu entries. The menu stays
        // open and nothing reloads.
        if ((mSpecificSportName.equals("收起"))
                || (mSpecificSportName.equals("更多"))) {
            this.toggleMenuItem();
        } else {
            // The choice is only recorded here. It is applied in onMenuClick when
            // onPageScrollComplete reports that the sliding has finished.
            mClickMenu = position;
            isManClickMenu = true;
            getSlidingMenu().toggle();
        }
    }

    /*
     * 页面滑动完毕
     */
    @Override
    public void onPageScrollComplete() {
        super.onPageScrollComplete();
        // Not forced, so it acts only when a new menu was picked that differs from the current
        // one.
        onMenuClick(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 增删游戏广播刷新
        if (mAppContext.getData("INTENT_UPDATE_MAIN_GAME", false) != null) {
            // The first lookup only tests whether the key is present; the second reads the flag.
            // Clearing every list makes the getData call below refetch the current page.
            if ((Boolean) mAppContext.getData("INTENT_UPDATE_MAIN_GAME", true)) {
                cleanList();
            }
        }

        // 分享遗留
        if (mAppContext.getData("DEFINE_NEW_GAME_ID", false) != null) {
            if (mAppContext.getData("DEFINE_IS_SHARE_GAME", false) != null) {
                // A pending share of a newly created game is opened on return, and the footer then
                // returns to page 0.
                if ((Boolean) mAppContext.getData("DEFINE_IS_SHARE_GAME", true)) {
                    String defineGameId = (String) mAppContext.getData(
                            "DEFINE_NEW_GAME_ID", true);
                    mShare.share(this, defineGameId, "");
                    mClickMenu = 0;
                    onTabClick(0);
                }
            }
        }

        // Menu 1 (my games) and page 3 (frequent stadiums) are tied to the user. Without a login,
        // the screen falls back to menu 0 through a forced menu switch.
        if (mCurrentMenu == 1 || mCurrentTab == 3) { // 我的悦约或常去场地
            if (mAppContext.isLogin(true)) {
                getData(mCurrentMenu, mCurrentTab, false);
            } else {
                mClickMenu = 0;
                isManClickMenu = true;
                onMenuClick(false);
            }
        } else {
            // getData sends no request when the page already has rows and is not forced, so an
            // ordinary resume only refreshes the title.
            getData(mCurrentMenu, mCurrentTab, false);
        }

        // 推送遗留
        String pushId = mAppConfig.getString(AppConfig.SP_PUSH_GAME_ID);
        String pushText = mAppConfig.getString(AppConfig.SP_PUSH_GAME_TEXT);
        if (!TextUtils.isEmpty(pushId) && !TextUtils.isEmpty(pushText)) {
            // Both push keys are deleted before acting, so the same push is handled at most once
            // across resumes.
            mAppConfig.delString(AppConfig.SP_PUSH_GAME_ID);
            mAppConfig.delString(AppConfig.SP_PUSH_GAME_TEXT);
            //来自前台push的推送，直接跳转
            if (mAppConfig.getBoolean(AppConfig.SP_PUSH_AUTO_RUN, false)) {
                // The auto-run flag is reset before navigating, so it applies only to this push.
                mAppConfig.setBoolean(AppConfig.SP_PUSH_AUTO_RUN, false);
                mAppContext.goToGameDetailByPush(this, pushId);
            } else {
                //如果来自通知栏，就显示弹窗
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Clears all of this app's status-bar notifications before showing the in-app
                // dialog.
                nm.cancelAll();
                final String gameId = pushId;
                UiHelper.showHintDialog(this, "提示消息", pushText, "马上查看",
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAppContext.goToGameDetailByPush(
                                        MainActivity.this, gameId);
                            }
                        }, "我知道了", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
            }
        }
    }

    @Override
    public void onSlideCallback(OptDirection direction, int position) {
        // Fires when a slide on a game row completes, and both directions behave the same. In menu
        // 1 the game is always shared. Elsewhere, a game the user created or joined is shared, and
        // any other game opens the join confirmation.
        mOperationPosition = position;
        Game game = gameLists.get(mCurrentTab).get(position);
        // Joined means the creator's user id equals the login id, or checkIsJoined finds the login
        // id among the partners.
        boolean isJoined = game.getUserId().equals(mAppContext.getLoginUserId()) ||
                checkIsJoined(game);
        switch (direction) { //分享时直接分享，participate时先弹窗
            case LEFT:
            case RIGHT:
                switch (mCurrentMenu) {
                    case 1:
                        slideShare(gameLists.get(mCurrentTab).get(position)
                                .getId());
                        break;
                    default:
                        if (isJoined) {
                            slideShare(gameLists.get(mCurrentTab).get(position)
                                    .getId());
                        } else {
                            slideJoin(position);
                        }
                        break;
                }
        }
    }

    @Override
    public void onSlideCancel(OptDirection direction, int position) {
        // Clears the operating mark on the row's game and puts back its normal action icons.
        mOperationPosition = -1;
        ((Game) listViews.get(mCurrentTab).getItemAtPosition(position))
                .setOperating(false);
        updateItemView(position, false);
    }

    @Override
    public void onSlidePrepare(OptDirection direction, int position) {
        // Vibrates, marks the row's game as operating and switches its icons to the _link variants
        // while the slide is in progress.
        mAppContext.vibrate();
        mOperationPosition = position;
        ((Game) listViews.get(mCurrentTab).getItemAtPosition(position))
                .setOperating(true);
        updateItemView(position, true);
    }

    @Override
    public void parseData(int tag, Object object, String data) {
        // An empty reply only shows a toast. Refresh flags set by getData stay set, so the next
        // refreshHeader or refreshFooter on that page only completes the pull and clears the flag
        // instead of fetching.
        if (TextUtils.isEmpty(data)) {
            UiHelper.ToastMessage(this, "获取数据失败，请重试");
            return;
        }
        Log.w("QQ", "网络返回数据成功");
        // Each handler gets this activity as the AsyncDataShower, so parsed results come back
        // through showData under the same tag.
        switch (tag) {
            case AppConfig.REQ_GAME_LIST:
                mApiClient.handleGameList(tag, object, data, this);
                break;
            case AppConfig.REQ_JOIN_GAME:
                mApiClient.handleJoinGame(tag, object, data, this);
                break;
            case AppConfig.REQ_STADIUM_LIST:
                mApiClient.handleStadiumList(tag, object, data, this);
                break;
            case AppConfig.REQ_UPDATE_TOKEN:
                mApiClient.handleLoginData(tag, object, data, this);
                break;
            default:
                break;
        }
    }

    /**
     * @see AsyncDataShower#showData(int, Object, Object) 网络请求返回调用函数
     */
    @Override
    public void showData(int tag, Object params, Object data) {

        // For list replies, the page is taken from the tab entry that getData put into the request
        // map, not from mCurrentTab, because the user may switch pages while a request is in
        // flight.
        switch (tag) {
            case AppConfig.REQ_GAME_LIST:
                // 显示游戏列表后的反应。

                int currentTab = (Integer) ((HashMap<String, Object>) params)
                        .get("tab");

                // 拉取数据成功处理
                if (data != null) {

                    // 强制更新
                    if (mForceUpdates.get(currentTab)) {
                        // A forced reply empties every page's lists, not just this one, before
                        // this page is refilled.
                        mForceUpdates.set(currentTab, false);
                        cleanList();
                    }

                    // A non-null result is a list of Game beans. An empty list means no rows,
                    // while null is handled below as an error.
                    @SuppressWarnings("unchecked")
                    List<Game> adapterList = (List<Game>) data;

                    // 填充有效数据处理
                    if (adapterList.size() > 0) {
                        hintViews.get(currentTab).setVisibility(View.GONE);
                        pullViews.get(currentTab).setVisibility(View.VISIBLE);
                        // 下拉填充
                        if (mHeaderRefreshing.get(currentTab)) {
                            // A header refresh swaps in the new list object, which updateList
                            // below passes to the adapter.
                            gameLists.set(currentTab, adapterList);
                        }
                        // 上拉填充
                        else if (mFooterRefreshing.get(currentTab)) {
                            // A footer load appends the next page. If neither flag is set, for
                            // example after a second pull cancelled the first, the rows are
                            // dropped and only the adapter refresh runs.
                            gameLists.get(currentTab).addAll(adapterList);
                        }
                    }
                    // 无数据填充
                    else {
                        // 下拉刷新
                        if (mHeaderRefreshing.get(currentTab)) {
                            // An empty first page hides the list and shows the hint. The hint's
                            // click listener from initPage calls refreshHeader to retry.
                            hintViews.get(currentTab).setText("暂无数据，点击重新获取");
                            hintViews.get(currentTab).setVisibility(View.VISIBLE);
                            pullViews.get(currentTab).setVisibility(View.GONE);
                        }
                        // 上拉填充
                        else if (mFooterRefreshing.get(currentTab)) {
                            UiHelper.ToastMessage(this, "亲，没有更多数据了");
                            // Undoes the increment getData made, so the next footer pull asks for
                            // the same page again. For example, if page 3 came back empty, the
                            // counter returns to 2 and the next pull requests 3 again.
                            int page = mPageIndex.get(currentTab);
                            mPageIndex.set(currentTab, page - 1);
                            // 上拉填充时滚动条滚到底部
                            Message message = new Message();
                            message.what = SCROLL_TO_BOTTOM;
                            message.arg1 = currentTab;
                            mHandler.sendMessageDelayed(message, 200);
                        }
                    }
                }
                // 拉取数据错误处理
                else {
                    // A null result is handled like an empty one: a retry hint for a header
                    // refresh, or a rollback of the counter for a footer load.
                    if (mHeaderRefreshing.get(currentTab)) {
                        hintViews.get(currentTab).setText("暂无数据，点击重新获取");
                        hintViews.get(currentTab).setVisibility(View.VISIBLE);
                        pullViews.get(currentTab).setVisibility(View.GONE);
                    } else if (mFooterRefreshing.get(currentTab)) {
                        UiHelper.ToastMessage(this, "亲，没有更多数据了");
                        int page = mPageIndex.get(currentTab);
                        mPageIndex.set(currentTab, page - 1);
                        // 上拉填充时滚动条滚到底部
                        Message message = new Message();
                        message.what = SCROLL_TO_BOTTOM;
                        message.arg1 = currentTab;
                        mHandler.sendMessageDelayed(message, 200);
                    }
                }

                // Ends every page's pending pull, not just the replying page's, so one reply also
                // stops a pull left open on another page.
                for (int i = 0; i < mPageSize; i++) {
                    if (mHeaderRefreshing.get(i)) {
                        mHeaderRefreshing.set(i, false);
                        pullViews.get(i).onHeaderRefreshComplete();
                    }
                    if (mFooterRefreshing.get(i)) {
                        mFooterRefreshing.set(i, false);
                        pullViews.get(i).onFooterRefreshComplete();
                    }
                }

                // 更新适配器
                gameAdapters.get(currentTab)
                        .updateList(gameLists.get(currentTab));
                gameAdapters.get(currentTab).notifyDataSetChanged();
                break;

            case AppConfig.REQ_STADIUM_LIST:
                // Same flow as the game case, using the page's stadium list and adapter.
                currentTab = (Integer) ((HashMap<String, Object>) params)
                        .get("tab");

                if (data != null) {

                    // 强制更新
                    if (mForceUpdates.get(currentTab)) {
                        mForceUpdates.set(currentTab, false);
                        cleanList();
                    }

                    @SuppressWarnings("unchecked")
                    List<Stadium> adapterList = (List<Stadium>) data;

                    if (currentTab == 2 && mHeaderRefreshing.get(currentTab)) {
                        // Appends the user's own stadiums loaded from StadiumDao after the server
                        // results, so page 2 can show rows even when the server returns none.
                        adapterList.addAll(localStadiums); // 追加
                    }

                    // 填充有效数据处理
                    if (adapterList.size() > 0) {
                        hintViews.get(currentTab).setVisibility(View.GONE);
                        pullViews.get(currentTab).setVisibility(View.VISIBLE);

                        // 下拉填充
                        if (mHeaderRefreshing.get(currentTab)) {
                            stadiumLists.set(currentTab, adapterList);
                        } else if (mFooterRefreshing.get(currentTab)) {
                            stadiumLists.get(currentTab).addAll(adapterList);
                        }
                    } else {
                        if (mHeaderRefreshing.get(currentTab)) {
                            // Page 2 gets the retry hint, and page 3 gets a hint pointing to
                            // creating a game.
                            hintViews.get(currentTab).setText(
                                    currentTab == 2 ? "暂无数据，点击重新获取" : "暂无常去场地，点击右上角马上发起约战吧！");
                            hintViews.get(currentTab).setVisibility(View.VISIBLE);
                            pullViews.get(currentTab).setVisibility(View.GONE);
                        }
                        // 上拉填充
                        else if (mFooterRefreshing.get(currentTab)) {
                            UiHelper.ToastMessage(this, "亲，没有更多数据了");
                            int page = mPageIndex.get(currentTab);
                            mPageIndex.set(currentTab, page - 1);
                            // 上拉填充时滚动条滚到底部
                            Message message = new Message();
                            message.what = SCROLL_TO_BOTTOM;
                            message.arg1 = currentTab;
                            mHandler.sendMessageDelayed(message, 200);
                        }
                    }
                }
                // 拉取数据错误处理
                else {
                    if (mHeaderRefreshing.get(currentTab)) {
                        hintViews.get(currentTab).setText("暂无数据，点击重新获取");
                        hintViews.get(currentTab).setVisibility(View.VISIBLE);
                        pullViews.get(currentTab).setVisibility(View.GONE);
                    } else if (mFooterRefreshing.get(currentTab)) {
                        UiHelper.ToastMessage(this, "亲，没有更多数据了");
                        int page = mPageIndex.get(currentTab);
                        mPageIndex.set(currentTab, page - 1);
                        // 上拉填充时滚动条滚到底部
                        Message message = new Message();
                        message.what = SCROLL_TO_BOTTOM;
                        message.arg1 = currentTab;
                        mHandler.sendMessageDelayed(message, 200);
                    }
                }

                for (int i = 0; i < mPageSize; i++) {
                    if (mHeaderRefreshing.get(i)) {
                        mHeaderRefreshing.set(i, false);
                        pullViews.get(i).onHeaderRefreshComplete();
                    }
                    if (mFooterRefreshing.get(i)) {
                        mFooterRefreshing.set(i, false);
                        pullViews.get(i).onFooterRefreshComplete();
                    }
                }
                // 更新适配器
                stadiumAdapters.get(currentTab).updateList(
                        stadiumLists.get(currentTab));
                stadiumAdapters.get(currentTab).notifyDataSetChanged();
                break;
            case AppConfig.REQ_JOIN_GAME:
                // The join reply carries the game's updated partner list. It is stored on the row
                // that was slid, found by mOperationPosition on the current tab.
                List<User> partners = (List<User>) data;
                gameLists.get(mCurrentTab).get(mOperationPosition)
                        .setPartners(partners);
                gameAdapters.get(mCurrentTab).notifyDataSetChanged();

                // More than one partner selects the first message; one or none selects the second.
                if (partners.size() > 1) {
                    UiHelper.showHintDialog(this, "提示信息",
                            "恭喜你，应战成功！\n请及时到参加。", "确定", null, "", null);

                } else {
                    UiHelper.showHintDialog(this, "提示信息", "亲，恭喜你放飞机成功！", "确定", null,
                            "", null);
                }
                break;
            case AppConfig.REQ_UPDATE_TOKEN:
                //登录回调，更新个人全局信息
                mAppContext.updateUserInfo((User) data);
                break;
        }
    }

    // checkUpdate
    private void doCheckUpdate() {
        // Checks for a new app version on every create. The dialog listener ignores which button
        // was pressed.
        UpdateHelper updateHelper = UpdateHelper.getInstanse();
        updateHelper.setDialogListener(new UpdateHelper.OnDialogClickListener() {

            @Override
            public void OnBtnClick(int which) {
            }
        });
        updateHelper.checkAppUpdate(this, false, false);
    }

    /**
     * 页卡切换
     */
    final void selectTab(int i, boolean isForce) {
        // Ignores out-of-range indexes and, unless forced, a repeated choice of the current page.
        // onTabClick forces it to put the footer back on the current page after a refused login.
        if (i < 0 || i > pullViews.size() - 1 || (mCurrentTab == i && !isForce)) {
            return;
        }
        for (int l = 0; l < mPageSize; ++l) {
            // Exactly one footer button ends up checked: the one matching the page.
            radioBtnList.get(l).setChecked(l == i);
        }
        mCurrentTab = i;
        // Only the chosen page's pull view stays visible.
        for (int n = 0; n < pullViews.size(); n++) {
            if (n == i) {
                pullViews.get(n).setVisibility(View.VISIBLE);
            } else {
                pullViews.get(n).setVisibility(View.GONE);
            }
        }
    }

    private void addGame() {
        // Only a logged-in user can open game creation.
        if (mAppContext.isLogin(true)) {
            startActivity(new Intent(this, AddGameNewActivity.class));
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }

    private boolean checkIsJoined(Game game) {
        // Starts at index 1, so the first partner entry is never compared. onSlideCallback checks
        // the creator separately.
        for (int i = 1; i < game.getPartners().size(); i ++) {
            if (game.getPartners().get(i).getUserId().equals(mAppContext.getLoginUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * cleanList 清理数据集并 clear 各 GameList StadiumList
     */
    final void cleanList() {
        // Empties every page's game and stadium lists in place, so the adapters keep the same list
        // objects. The adapters are not notified here.
        for (int i = 0; i < mPageSize; i++) {
            gameLists.get(i).clear();
            stadiumLists.get(i).clear();
        }
    }

    /**
     * 初始化数据 实主要是 mAppContext ApiClient
     */
    private void initData() {
        // The application context is this app's AppContext, and it is used throughout as a shared
        // store.
        mAppContext = (AppContext) getApplicationContext();
        mApiClient = ApiClient.getInstance(this);
        mAppConfig = AppConfig.getInstance(this);
        mShare = ShareHelper.getInstance(this);
        mHttpClient = new AsyncHttpHelper(this, this);
        mStadiumDao = StadiumDao.getInstance(this);
        cityName = mAppConfig.getCityName();
        mCityHelper = CityHelper.getInstance(this);
        // Starts with no sport filter (-1) and uses the city name as the title prefix.
        mSpecificSportId = -1;
        mSpecificSportName = cityName;
        // Read only here, so localStadiums stays as loaded when the activity was created.
        localStadiums = mStadiumDao.getMyAddStadiums(mAppContext
                .getLoginUserId());
        // Counts this launch and may offer the feedback dialog.
        showAppComment();
        initReceiver();
        initXG();
        // Relies on mApiClient and mHttpClient, which are created earlier in this method.
        updateToken();
    }

    /**
     * 按当前菜单给各列表设置适配器和点击监听
     */
    private void initListener() {
        // Called on every getData, but rebinds only after a menu change has set
        // isNeedUpdateListener, so ordinary fetches keep each list's adapter and scroll state.
        if (isNeedUpdateListener) {
            isNeedUpdateListener = false;

            // Keys on mCurrentMenu. Menu 1 shows games on all four pages; other menus show games on
            // pages 0-1 and stadiums on pages 2-3.
            if (mCurrentMenu == 1) {
                for (int i = 0; i < mPageSize; ++i) {
                    listViews.get(i).setAdapter(gameAdapters.get(i));
                    listViews.get(i).setOnItemClickListener(gameItemClickListener);
                    // Registers this activity as the SlideListener for row slides on every page.
                    listViews.get(i).setRemoveListener(this);
                }
            } else {
                for (int i = 0; i < mPageSize; ++i) {
                    if (i < 2) {
                        listViews.get(i).setAdapter(gameAdapters.get(i));
                        listViews.get(i).setOnItemClickListener(gameItemClickListener);
                    } else {
                        listViews.get(i).setAdapter(stadiumAdapters.get(i));
                        listViews.get(i).setOnItemClickListener(stadiumItemClickListener);
                    }
                    listViews.get(i).setRemoveListener(this);
                }
            }
        }
    }

    /**
     * initPage 页卡初始化，创建各页卡视图并设置监听器
     */
    private void initPage() {
        // Builds one frame_list page per index and adds its views and per-page flags to the
        // parallel lists, so every list gets exactly mPageSize entries.
        mScrollLayout.removeAllViews();
        for (int i = 0; i < mPageSize; ++i) {
            LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.frame_list, null);
            PullToRefreshView pullView = (PullToRefreshView) view
                    .findViewById(R.id.frame_listview);
            SlideListView listView = (SlideListView) view
                    .findViewById(R.id.listview);
            TextView hintView = (TextView) view.findViewById(R.id.tx_hint_page);
            listView.setDividerHeight(0);
            mScrollLayout.addView(view);

            pullView.setEnableStatus(true, true);
            pullViews.add(pullView);
            listViews.add(listView);
            hintViews.add(hintView);
            // Tapping the empty-data hint retries in the same way as pulling down on the current
            // page.
            hintView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshHeader();
                }
            });
            mHeaderRefreshing.add(false);
            mFooterRefreshing.add(false);
            // Page counters start at 1 and force flags at true, so the first fetch of each page
            // goes to the server.
            mPageIndex.add(1);
            mForceUpdates.add(true);
        }

        for (int j = 0; j < mPageSize; ++j) {
            pullViews.get(j).setOnHeaderRefreshListener(this);
            pullViews.get(j).setOnFooterRefreshListener(this);
            // The tag is the page index that onClick passes to onTabClick.
            radioBtnList.get(j).setTag(j);
            radioBtnList.get(j).setChecked(false);
            radioBtnList.get(j).setOnClickListener(this);

            listViews.get(j).setEnableStatus(false, false);
        }

        mScrollLayout.setOnViewChangeListener(new SlideLayout.OnViewChangeListener() {
            @Override
            public void OnViewChange(int which) {
                // Runs when the SlideLayout settles on a page. The footer selection and
                // mCurrentTab follow that page, and a fetch runs only if a footer click started
                // the change.
                selectTab(which, false);
                if (isManClickTab) {
                    getData(mCurrentMenu, mCurrentTab, false);
                    isManClickTab = false;
                }
            }
        });

        // 初始化数据集合和适配器
        initPageData();

        mCurrentMenu = 0; // 启动刷新只刷新默认
        mCurrentTab = 0;
        radioBtnList.get(0).setChecked(true); // 启动刷新选中第一个
        updatePageName(); // 开始页面 title 设置
    }

    /**
     * initPageData 数据集合、点击监听和适配器初始化
     */
    private void initPageData() {
        // 每个页卡各一个 Game 列表和 Stadium 列表
        gameLists.add(new ArrayList<Game>());
        gameLists.add(new ArrayList<Game>());
        gameLists.add(new ArrayList<Game>());
        gameLists.add(new ArrayList<Game>());
        stadiumLists.add(new ArrayList<Stadium>());
        stadiumLists.add(new ArrayList<Stadium>());
        stadiumLists.add(new ArrayList<Stadium>());
        stadiumLists.add(new ArrayList<Stadium>());

        gameItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {
                Intent intent = new Intent(MainActivity.this,
                        GameDetailActivity.class);
                // The position and the game are handed to the detail screen through AppContext
                // rather than Intent extras.
                mAppContext.putData("MAP_POSITION", position);
                mAppContext.putPageData(gameLists.get(mCurrentTab).get(position));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        };
        stadiumItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {
                Intent intent = new Intent(MainActivity.this,
                        StadiumDetailActivity.class);
                mAppContext.putData("MAP_POSITION", position);
                mAppContext.putPageData(stadiumLists.get(mCurrentTab).get(position));
                // INTENT_STADIUM_DETAIL lets onActivityResult write an edited stadium back into this
                // row.
                startActivityForResult(intent, AppConfig.INTENT_STADIUM_DETAIL);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        };

        // APP第一次加载视图，对适配器进行初始化。
        for (int i = 0; i < mPageSize; i++) {
            // Both kinds of adapter are built for every page, each on that page's own list, so
            // initListener can pick either kind according to the menu.
            GameAdapter gameAdapter = new GameAdapter(this, gameLists.get(i));
            gameAdapters.add(gameAdapter);
            StadiumAdapter stadiumAdapter = new StadiumAdapter(this, stadiumLists.get(i));
            stadiumAdapters.add(stadiumAdapter);
        }
        // Binds the menu-0 layout, since mCurrentMenu is 0 and isNeedUpdateListener starts true.
        initListener();
    }

    /**
     * initReceiver 注册城市切换、登出和推送广播
     */
    private void initReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A city broadcast reloads only if the name changed. Logout and avatar broadcasts
                // clear every list and refetch the current page. A push broadcast posts a reload
                // to mHandler 500 ms later.
                if (TextUtils.equals(action, "BC_UPDATE_CITY")) {
                    updatCity();
                } else if (TextUtils.equals(action, "BC_LOGOUT_SERVER")) {
                    cleanList();
                    getData(mCurrentMenu, mCurrentTab, false);
                } else if (TextUtils.equals(action, "BC_UPDATE_USER_HEAD")) {
                    cleanList();
                    getData(mCurrentMenu, mCurrentTab, false);
                } else if (TextUtils.equals(action,
                        "BC_UPDATE_AFTER_RECEIVE_PUSH")) {
                    mHandler.sendEmptyMessageDelayed(
                            UPDATE_GAME_AFTER_RECEIVE_PUSH, 500);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BC_UPDATE_CITY");
        intentFilter.addAction("BC_LOGOUT_SERVER");
        intentFilter.addAction("BC_UPDATE_USER_HEAD");
        intentFilter.addAction("BC_UPDATE_AFTER_RECEIVE_PUSH");
        // Unregistered again in onDestroy.
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * 初始化界面需要用到的控件，然后设置基本属性，这些属性其实不会被改
     */
    private void initView() {
        getSlidingMenu().setMode(SlidingMenu.LEFT);
        // The menu opens from the left, and touch mode NONE stops it from being dragged open over
        // the content. The left header button toggles it instead.
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);
        mRootView = getWindow().getDecorView();
        mScrollLayout = (SlideLayout) findViewById(R.id.main_scroll);
        mScrollLayout.setIsScroll(false);
        mScrollLayout.setScrollWhenSwitch(false);
        mTitle = (TextView) findViewById(R.id.main_title);
        mBtnLeft = (ImageButton) findViewById(R.id.main_header_left);
        mBtnRight = (Button) findViewById(R.id.btn_header_right);

        radioBtnList = new ArrayList<RadioButton>();

        // The order of these four buttons defines page indexes 0-3.
        radioBtnList.add((RadioButton) findViewById(R.id.main_footbar_page1));
        radioBtnList.add((RadioButton) findViewById(R.id.main_footbar_page2));
        radioBtnList.add((RadioButton) findViewById(R.id.main_footbar_page3));
        radioBtnList.add((RadioButton) findViewById(R.id.main_footbar_page4));

        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        // At this point mSpecificSportName holds the city name set by initData.
        mTitle.setText(mSpecificSportName + getResources().getString(R.string.app_name));
    }

    /**
     * 注册信鸽推送，成功后保存 token
     */
    private void initXG() {
        // On success, the push token is saved in AppConfig, where updateToken reads it. Failures
        // are ignored.
        XGPushManager.registerPush(getApplicationContext(),
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        mAppConfig.setXgToken(data.toString());
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                    }
                });
    }

    /**
     * 判断是否为底部栏按钮
     */
    private boolean isFooterBtn(View v) {
        // Compares by identity against the four footer buttons.
        for (RadioButton button : radioBtnList) {
            if (v == button) {
                return true;
            }
        }
        return false;
    }

    final void joinGame(int index) {
        // Requires a login. The reply is handled under REQ_JOIN_GAME in showData, which locates
        // the row through mOperationPosition rather than this index.
        if (mAppContext.isLogin(true)) {
            Game game = gameLists.get(mCurrentTab).get(index);
            if (game != null) {
                mApiClient.joinGame(
                        mHttpClient,
                        mAppContext.getLoginUserId(),
                        game.getId(),
                        AppConfig.REQ_JOIN_GAME
                );
            }
        }
    }

    private synchronized void onMenuClick(boolean isForce) {
        // Applies a menu choice recorded by onMenuItemClick, or reapplies the current one when
        // forced. Menu 2 opens the stadium manager screen and leaves mCurrentMenu unchanged. Other
        // menus reset page counters, move to a page and fetch.
        if (isForce || (mClickMenu != mCurrentMenu && isManClickMenu)) {
            isManClickMenu = false;
            isNeedUpdateListener = true;
            // 场地管理需要登录后跳转
            if (mClickMenu == 2) {
                if (mAppContext.isLogin(true)) {
                    startActivity(new Intent(this, StadiumManagerActivity.class));
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
            } else {
                mCurrentMenu = mClickMenu;
                // 菜单点击先重置各页卡页码
                for (int i = 0; i < mPageSize; ++i) {
                    mPageIndex.set(i, 1);
                }

                switch (mCurrentMenu) {
                    case 1:
                        // 清理 Game 数据
                        for (int i = 0; i < mPageSize; ++i) {
                            // Only the game lists are cleared, since menu 1 shows games on all
                            // four pages. The empty lists also defeat getData's has-data shortcut.
                            gameLists.get(i).clear();
                        }
                        // 底部选中 1
                        onTabClick(0);
                        // mCurrentTab changes only when the layout reports a page change, so this
                        // fetch uses whatever page that leaves set. The page-change callback does
                        // not fetch again here because isManClickTab is false.
                        getData(mCurrentMenu, mCurrentTab, false);
                        updatePageName();
                        break;
                    default:
                        if(mCurrentMenu == 2) {
                            mClickTab = 3;
                            onTabClick(mClickTab);
                        } else {
                            onTabClick(0);
                        }
                        for (int i = 0; i < mPageSize; ++i) {
                            // Forcing every page makes the next fetch of each one ignore its
                            // cached rows, since the sport filter may have changed.
                            mForceUpdates.set(i, true);
                        }
                        getData(mCurrentMenu, mCurrentTab, false);
                        break;
                }
            }
        }
    }

    private void onTabClick(int i) {
        Log.d("QQ", "点击了底部按钮");
        // 只有常去场地和我的悦约里需要判断登录
        if (mClickTab == 3 || mCurrentMenu == 1) {
            if (mAppContext.isLogin(true)) {
                // Starts the layout's move to page i. mCurrentTab and the fetch follow in the
                // OnViewChangeListener.
                this.mScrollLayout.snapToScreen(i);
            } else if (mClickTab == 3) { // 常去场地未登录时要将底部条调回来
                // The forced reselect puts the footer back on the current page, undoing the check
                // the RadioButton applied to itself when clicked.
                selectTab(this.mCurrentTab, true);
            }
        } else {
            this.mScrollLayout.snapToScreen(i);
        }
    }

    private synchronized void refreshFooter() {
        // Works as a toggle. A first pull starts a next-page fetch. A pull while one is pending
        // only completes the pull view and clears the flag, so the later reply counts as neither a
        // header refresh nor a footer load.
        if (!mFooterRefreshing.get(mCurrentTab)) {
            mFooterRefreshing.set(mCurrentTab, true);
            getData(mCurrentMenu, mCurrentTab, true);
        } else {
            pullViews.get(mCurrentTab).onFooterRefreshComplete();
            mFooterRefreshing.set(mCurrentTab, false);
        }
    }

    /**
     * refreshHeader 刷新页面
     */
    final synchronized void refreshHeader() {
        // Setting the force flag makes getData skip its cached-rows shortcut, and the reply clears
        // all lists before refilling this page. A pull while one is pending only completes it.
        if (!mHeaderRefreshing.get(mCurrentTab)) {
            mHeaderRefreshing.set(mCurrentTab, true);
            mForceUpdates.set(mCurrentTab, true);
            // 还是走统一的 getData 逻辑
            getData(mCurrentMenu, mCurrentTab, false);
        } else {
            pullViews.get(mCurrentTab).onHeaderRefreshComplete();
            mHeaderRefreshing.set(mCurrentTab, false);
        }
    }

    final void updatCity() {
        // Clears only the lists that depend on the city: games on pages 0-1 and stadiums on pages
        // 2-3. It then refetches the current page. The other pages refetch on their next fetch,
        // because empty lists bypass the has-data shortcut.
        if (!TextUtils.equals(cityName, mAppConfig.getCityName())) {
            cityName = mAppConfig.getCityName();
            gameLists.get(0).clear();
            gameLists.get(1).clear();
            stadiumLists.get(2).clear();
            stadiumLists.get(3).clear();
            getData(mCurrentMenu, mCurrentTab, false);
        }
    }

    /**
     * updatePageName 更改 title 和 footerbar 项
     */
    private void updatePageName() {
        // Sets the footer labels for the menu mode, then the title for the current page.
        switch (mCurrentMenu) {
            case 1:
                radioBtnList.get(0).setText(getString(R.string.my_game_doing));
                radioBtnList.get(1).setText(getString(R.string.my_game_reach));
                radioBtnList.get(2).setText(getString(R.string.my_game_succeed));
                radioBtnList.get(3).setText(getString(R.string.my_game_failed));
                // 只改变状态时的处理，这样不需要重复 set null 又 set value
                if (!isShowingMyGame) {
                    isShowingMyGame = true;
                    for (int i = 0; i < mPageSize; i++) {
                        // My-games mode shows text-only tabs.
                        radioBtnList.get(i).setCompoundDrawables(null, null, null, null);
                    }
                }
                break;
            default:
                radioBtnList.get(0).setText(getString(R.string.game_tab_latest));
                radioBtnList.get(1).setText(getString(R.string.game_tab_going));
                radioBtnList.get(2).setText(getString(R.string.statium_tab_hot));
                radioBtnList.get(3).setText(getString(R.string.statium_tab_my));
                // 状态切换
                if (isShowingMyGame) {
                    isShowingMyGame = false;
                    Drawable latestIcon =
                            getResources().getDrawable(R.drawable.selector_bottom_zuixin);
                    // setCompoundDrawables needs explicit bounds, so each icon is given its
                    // minimum size.
                    latestIcon.setBounds(0, 0, latestIcon.getMinimumWidth(),
                            latestIcon.getMinimumHeight());
                    radioBtnList.get(0).setCompoundDrawables(null, latestIcon, null, null);
                    Drawable goingIcon =
                            getResources().getDrawable(R.drawable.selector_bottom_zuikuai);
                    goingIcon.setBounds(0, 0, goingIcon.getMinimumWidth(),
                            goingIcon.getMinimumHeight());
                    radioBtnList.get(1).setCompoundDrawables(null, goingIcon, null, null);
                    Drawable hotIcon =
                            getResources().getDrawable(R.drawable.selector_bottom_remen);
                    hotIcon.setBounds(0, 0, hotIcon.getMinimumWidth(),
                            hotIcon.getMinimumHeight());
                    radioBtnList.get(2).setCompoundDrawables(null, hotIcon, null, null);
                    Drawable myIcon =
                            getResources().getDrawable(R.drawable.selector_bottom_changqu);
                    myIcon.setBounds(0, 0, myIcon.getMinimumWidth(),
                            myIcon.getMinimumHeight());
                    radioBtnList.get(3).setCompoundDrawables(null, myIcon, null, null);
                    // A negative 5 dp padding, converted to pixels for the screen density, pulls
                    // each label toward its icon.
                    int padding = -UiHelper.dip2px(this, 5);
                    radioBtnList.get(0).setCompoundDrawablePadding(padding);
                    radioBtnList.get(1).setCompoundDrawablePadding(padding);
                    radioBtnList.get(2).setCompoundDrawablePadding(padding);
                    radioBtnList.get(3).setCompoundDrawablePadding(padding);
                }
                break;
        }
        switch (mCurrentTab) {
            case 0:
            case 1:
                // Pages 0 and 1 show the sport name, or the city name for menu 0, followed by the
                // app name.
                mTitle.setText(mSpecificSportName + getResources().getString(R.string.app_name));
                break;
            case 2:
                mTitle.setText(cityName + "热门场地");
                break;
            case 3:
                mTitle.setText("常去场地");
                break;
            default:
                break;
        }
    }

    /**
     * 显示我的场地列表（第 3 个页卡）
     */
    private void showMyStadium(List<Stadium> stds) {
        // Fills page 2 the same way as the stadium branch of showData. A footer append, however,
        // posts SCROLL_TO_TOP with the old row count, so the list stops at the last old row
        // instead of scrolling to the bottom.
        if (mForceUpdates.get(2)) {
            mForceUpdates.set(2, false);
            cleanList();
        }

        Log.e("QQ", "获取到数量：" + stds.size());

        if (stds.size() > 0) {
            hintViews.get(2).setVisibility(View.GONE);
            pullViews.get(2).setVisibility(View.VISIBLE);
            // 下拉填充
            if (mHeaderRefreshing.get(2)) {
                stadiumLists.set(2, stds);
            }
            // 上拉填充
            else if (mFooterRefreshing.get(2)) {
                // Row count before the append. For example, with 20 old rows mHandler selects row
                // 19.
                int listSize = stadiumLists.get(2).size();
                stadiumLists.get(2).addAll(stds);
                // 上拉填充后滚动到新数据之前的位置
                Message message = new Message();
                message.what = SCROLL_TO_TOP;
                message.arg1 = 2;
                message.arg2 = listSize;
                mHandler.sendMessageDelayed(message, 200);
            }
        }
        // 无数据显示
        else {
            if (mHeaderRefreshing.get(2)) {
                hintViews.get(2).setText("暂无数据，点击重新获取");
                hintViews.get(2).setVisibility(View.VISIBLE);
                pullViews.get(2).setVisibility(View.GONE);
            }
            // 上拉填充
            else if (mFooterRefreshing.get(2)) {
                UiHelper.ToastMessage(this, "亲，没有更多数据了");
                int page = mPageIndex.get(2);
                mPageIndex.set(2, page - 1);
                // 上拉填充时滚动条滚到底部
                Message message = new Message();
                message.what = SCROLL_TO_BOTTOM;
                message.arg1 = 2;
                mHandler.sendMessageDelayed(message, 200);
            }
        }

        if (mHeaderRefreshing.get(2)) {
            mHeaderRefreshing.set(2, false);
            pullViews.get(2).onHeaderRefreshComplete();
        }
        if (mFooterRefreshing.get(2)) {
            mFooterRefreshing.set(2, false);
            pullViews.get(2).onFooterRefreshComplete();
        }
        // 更新适配器
        stadiumAdapters.get(2).updateList(stadiumLists.get(2));
        stadiumAdapters.get(2).notifyDataSetChanged();
    }

    private void slideJoin(final int index) {
        // Asks for confirmation first. Only the confirm button calls joinGame with the slid row.
        UiHelper.showHintDialog(this, "提示信息", "是否接受挑战？",
                "确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        joinGame(index);
                    }
                }, "取消", null);
    }

    private void slideShare(String gameId) {
        mShare.share(this, gameId, "");
    }

    // 启动次数超过 5 次后提示一次用户反馈建议
    private void showAppComment() {
        // Offers feedback once the stored count is above five. For example, a stored count of 6
        // shows the dialog and 5 does not. The shown flag is saved before the dialog opens, so the
        // dialog is offered only once even if it is dismissed.
        final int count = mAppConfig.getInt(AppConfig.SP_APP_LAUNCH_TIME);
        final boolean hasShow = mAppConfig.getBoolean(
                AppConfig.SP_APP_COMMENT_DISPLAY, false);
        if (!hasShow && count > 5) {
            mAppConfig.setBoolean(AppConfig.SP_APP_COMMENT_DISPLAY, true);
            final Intent intent = new Intent(MainActivity.this,
                    SuggestionActivity.class);
            UiHelper.showHintDialog(this, "提示信息", "亲，对我们的APP有什么建议吗？",
                    "建议", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                        }
                    }, "暂无", null);
        }
        // The counter is incremented on every create, whether or not the dialog was shown.
        mAppConfig.setInt(AppConfig.SP_APP_LAUNCH_TIME, count + 1);
    }

    /**
     * 更新ListItem，主要是用来显示正在进行的操作
     */
    public void updateItemView(int index, boolean toSlide) {
        // Only rows on screen have child views. getChildAt takes an offset from the first visible
        // row: with first visible 5 and index 7, child 2 is used. Rows above the screen are
        // skipped, and the null check covers rows below it.
        int firstVisible = listViews.get(mCurrentTab).getFirstVisiblePosition();
        if (index < firstVisible) {
            return;
        }
        // getChildAt 使用相对于第一个可见项的下标
        View view = listViews.get(mCurrentTab).getChildAt(index - firstVisible);
        if (view != null && view.getTag() != null) {
            // Only game rows are changed; other row holders are left alone.
            if (view.getTag() instanceof GameAdapter.GameViewHolder) {
                GameAdapter.GameViewHolder vh = (GameAdapter.GameViewHolder) view
                        .getTag();
                Drawable dAction;
                // The user's own games use one icon pair and other games the other pair. toSlide
                // selects the _link variant.
                if (vh.isMyGame) {
                    dAction = getResources().getDrawable(
                            toSlide ? R.drawable.yuezhan_yaoqing_link : R.drawable.yuezhan_yaoqing);
                } else {
                    dAction = getResources().getDrawable(
                            toSlide ? R.drawable.yuezhan_yingzhan_link : R.drawable.yuezhan_yingzhan);
                }
                dAction.setBounds(0, 0, dAction.getMinimumWidth(), dAction.getMinimumHeight());
                // The same drawable goes on the right of opt1 and on the left of opt2.
                vh.opt1.setCompoundDrawables(null, null, dAction, null);
                vh.opt2.setCompoundDrawables(dAction, null, null, null);
            }
        }
    }

    private void updateToken() {
        // Sends the token only with a login, a user id and a stored token. The reply comes back
        // under REQ_UPDATE_TOKEN.
        if (mAppContext.isLogin(false)
                && !TextUtils.isEmpty(mAppContext.getLoginUserId())
                && !TextUtils.isEmpty(mAppConfig.getXgToken())) {
            mApiClient.updateToken(mHttpClient, mAppContext.getLoginUserId(),
                    mAppConfig.getXgToken(), AppConfig.REQ_UPDATE_TOKEN);
        }
    }

    /**
     * Sends the list request for one page (0-3) of the given menu, or returns early when the page
     * can be shown from cached rows. isMore asks for the next server page. Without a stored city,
     * it opens the city picker instead, and the picker's result triggers updatCity.
     */
    final void getData(int menuFlag, int pageIndex, boolean isMore) {
        // 如果没有选择省市，将先出城市列表选择
        if (TextUtils.isEmpty(mAppConfig.getCityName())) {
            startActivityForResult(new Intent(this, SelectCityActivity.class),
                    AppConfig.INTENT_SELECT_CITY);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            return;
        }

        HashMap<String, Object> requestMap;
        RequestParams requestParams = new RequestParams();
        requestMap = new HashMap<String, Object>();
        // The id entry is a timestamp. The tab entry added below tells showData which page the
        // reply belongs to.
        requestMap.put("id", new Date().getTime());

        if (isMore) {
            // Next page: for example, counter 2 becomes 3 and pageIndex=3 is sent. showData lowers
            // it back to 2 if that page comes back empty.
            mPageIndex.set(pageIndex, mPageIndex.get(pageIndex) + 1);
        } else {
            // A plain fetch marks the page as header-refreshing even without a pull gesture, so
            // showData replaces the page's list instead of appending to it; a fetch answered from
            // cached data clears the mark again below.
            mHeaderRefreshing.set(pageIndex, true);
        }

        // pageSize and pageIndex are always sent; the other parameters depend on the menu and the
        // page.
        requestParams.add("pageSize", "" + AppConfig.DEFINE_PAGE_SIZE);

        if (isMore) {
            requestParams.add("pageIndex", "" + String.valueOf(mPageIndex.get(pageIndex)));
        } else {
            // A fetch that is not a next-page load always starts again from page 1.
            mPageIndex.set(pageIndex, 1);
            requestParams.add("pageIndex", "" + String.valueOf(mPageIndex.get(pageIndex)));
        }

        // Rebinds the adapters for a changed menu before any reply arrives.
        initListener();

        // 我的悦约：按页卡对应的状态获取自己的游戏
        if (menuFlag == 1) {
            // 已有数据且不是上拉或强制刷新时不再请求
            if ((!mFooterRefreshing.get(pageIndex) && !mForceUpdates
                    .get(pageIndex)) && (gameLists.get(pageIndex).size() != 0)) {
                // This path is taken only by fetches that are neither a footer pull nor forced,
                // and it sends no request, so no refresh is left pending.
                mHeaderRefreshing.set(pageIndex, false);
            } else {
                requestParams.add("dataType", "1");
                requestParams.add("userId", mAppContext.getLoginUserId());
                requestParams.add("orderType", "" + AppConfig.GAME_ORDER_TYPE_LATEST);
                requestParams.add("sportType", "" + AppConfig.SHOWING_GAME_ALL);
                // The my-games pages map to gameStatus 1-4 as pageIndex + 1.
                requestParams.add("gameStatus", "" + (pageIndex + 1));
                requestMap.put("tab", pageIndex);
                mApiClient.getGameList(mHttpClient, requestParams, requestMap,
                        AppConfig.REQ_GAME_LIST);
            }
        } else {
            if (pageIndex == 2 || pageIndex == 3) { //热门场地 2 和 常去场地 3
                // 已有数据且不是上拉或强制刷新时不再请求
                if ((!mFooterRefreshing.get(pageIndex) && !mForceUpdates.get(pageIndex))
                        && (stadiumLists.get(pageIndex).size() != 0)) {
                    mHeaderRefreshing.set(pageIndex, false);
                } else {
                    if (menuFlag == 0) {
                        // Menu 0 means no sport filter.
                        mSpecificSportId = -1;
                    }
                    requestParams.add("sportId", "" + mSpecificSportId);
                    if (pageIndex == 3) {
                        // type tells page 3 (sent as 1) apart from page 2 (sent as 0).
                        requestParams.add("type", "1");
                    } else {
                        requestParams.add("type", "0");
                    }
                    requestParams.add("userId", mAppContext.getLoginUserId());
                    requestParams.add("cityId", mAppConfig.getCityId());
                    requestMap.put("tab", pageIndex);
                    mApiClient.getStadiumList(mHttpClient, requestParams,
                            requestMap, AppConfig.REQ_STADIUM_LIST);
                }
            } else {
                // 已有数据且不是上拉或强制刷新时不再请求
                if ((!mFooterRefreshing.get(pageIndex) && !mForceUpdates
                        .get(pageIndex)) && (gameLists.get(pageIndex).size() != 0)) {
                    mHeaderRefreshing.set(pageIndex, false);
                } else {
                    requestParams.add("dataType", "0");
                    requestParams.add("cityId", mAppConfig.getCityId());
                    // Page 0 is ordered by the latest constant and page 1 by the going constant.
                    requestParams.add("orderType", (pageIndex == 0 ? AppConfig.GAME_ORDER_TYPE_LATEST
                            : AppConfig.GAME_ORDER_TYPE_GOING) + "");
                    if (menuFlag == 0) {
                        mSpecificSportId = -1;
                        mSpecificSportName = cityName;
                    }
                    requestParams.add("sportType", "" + mSpecificSportId);
                    requestMap.put("tab", pageIndex);
                    mApiClient.getGameList(mHttpClient, requestParams, requestMap,
                            AppConfig.REQ_GAME_LIST);
                }
            }
            // Outside menu 1, the title and footer labels are refreshed after every call, even
            // when no request was sent.
            updatePageName();
        }
    }
}

/*
 * Drives the screen for creating a game: the user fills in sport, stadium, start time, duration,
 * charge type, title, description and photos through fold-out panels, and addGame() then validates
 * the row labels and posts the request. Each summary row's click goes through onClick(), which
 * opens one panel with showLayout() and scrolls to it. Picking in a panel sets a field such as
 * selectedSportType or inputedGameTime and closes the panel with hideLayout(). Network replies
 * pass through parseData() and then showData() by request id, which chain the own-stadium and
 * default-stadium lookups and end game creation with an invite-or-share dialog. Photos go from the
 * album or camera through a crop activity to upload, and come back through a broadcast that
 * appends a tile.
 */
package com.tencent.yuezhan.view.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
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
import com.tencent.yuezhan.adapter.EncAdapter;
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
import com.tencent.yuezhan.utils.FileUtil;
import com.tencent.yuezhan.utils.ImageUtil;
import com.tencent.yuezhan.view.base.BaseActivity;
import com.tencent.yuezhan.view.setting.SportManagerActivity;
import com.tencent.yuezhan.view.stadium.SelectStadiumActivity;
import com.tencent.yuezhan.widget.DragGrid;
import com.tencent.yuezhan.widget.ProgressView;
import com.tencent.yuezhan.widget.TimeSelector;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

// 发起约战Activity
public class AddGameNewActivity extends BaseActivity implements View.OnClickListener, AsyncDataParser, AsyncDataShower {

	/**
	 * Request code for SportManagerActivity. A RESULT_OK under it makes onActivityResult reload
	 * the sport and tag grids through updateSportAndTag().
	 */
	public static final int REQ_MANAGER_SPORT_AND_TAG = 105;
	/**
	 * Passed to the crop activity as both outputX and outputY, together with a 1:1 aspect, so each
	 * cropped photo is requested as an 800 by 800 square.
	 */
	private static final int CROP = 800;

	private AppConfig mAppConfig;
	private ShareHelper mShareHelper;

	/**
	 * Built in initData with this activity as both parser and shower, so replies to the ApiClient
	 * calls made with it arrive in parseData() and then showData().
	 */
	AsyncHttpHelper mHttpClient;
	ApiClient mApiClient;

	private InputMethodManager imm;
	ScrollView scrollMain;

	private ImageButton btnLeft;
	private Button btnRight;

	private TextView btnSaveDesc;
	private TextView btnSaveTitle;
	private TextView btnSaveImage;

	DragGrid selectSport;
	DragGrid selectTag;
	private DragGrid selectImg;
	LinearLayout popTitle;
	EditText editDesc;
	EditText editTitle;


	RelativeLayout layoutSport;
	RelativeLayout layoutStadium;
	RelativeLayout layoutBeginTime;
	RelativeLayout layoutGameTime;
	RelativeLayout layoutChargeType;
	private RelativeLayout layoutDesc;
	private RelativeLayout layoutTitle;
	RelativeLayout layoutImage;

	LinearLayout popSport;
	TimeSelector popBeginTime;
	DragGrid popGameTime;
	DragGrid popChargeType;
	DragGrid popStadium;
	LinearLayout popDesc;
	private LinearLayout popImage;

	DragAdapter selectSportAdapter;
	DragAdapter selectTagAdapter;
	DragAdapter selectGameTimeAdapter;
	DragAdapter selectChargeTypeAdapter;
	DragAdapter selectStadiumAdapter;
	private DragAdapter selectImgAdapter;

	List<DragItem> selectTagItems;
	List<DragItem> selectSportItems;
	List<DragItem> selectGameTimeItems = new ArrayList<DragItem>();
	List<DragItem> selectChargeTypeItems = new ArrayList<DragItem>();
	List<DragItem> selectImgItems;
	/**
	 * Set by the adapter's delete listener to the tapped photo tile. delImg() removes it only
	 * after the user picks the delete entry.
	 */
	DragItem deletingItem;

	private Uri origUri;// 原图保存地址
	private Uri originalPhoto = null;// 裁剪输出地址
	private Uri cropUri;// 裁剪后保存路径
	private File pictureFile;// 临时图片
	private String protraitPath;// 上传本地地址
	private Bitmap protraitBitmap;
	String newPictureUrl = "";

	int addingIndex = -1;

	private ProgressView mProgressView;
	TextView txtSport;
	TextView txtStadium;
	TextView txtBeginTime;
	TextView txtGameTime;
	TextView txtChargeType;
	private TextView txtImage;
	private TextView txtDesc;
	private TextView txtTitle;
	private SportDao mSportDao;
	private StadiumDao mStadiumDao;

	private List<Stadium> readStadiumList = new ArrayList<Stadium>();

	/**
	 * Kept parallel to selectStadiumItems: updateStadiumList() adds one grid item per stadium in
	 * the same order and then one button tile, so a grid position below stadiumList.size() indexes
	 * the matching Stadium.
	 */
	List<Stadium> stadiumList = new ArrayList<Stadium>();
	List<DragItem> selectStadiumItems = new ArrayList<DragItem>();

	private BroadcastReceiver mReceiver;
	String selectedSportName = "";
	/**
	 * -1 until a sport is picked; onClick refuses to open the stadium panel while it is -1. The
	 * value 0 is set by setSportTypeToOther(), and no stadium lookup is started for it. It is sent
	 * as gameType.
	 */
	int selectedSportType = -1;
	/**
	 * Stays -1 until showSelectedStadium() stores an id; addGame() refuses to submit while it is
	 * -1, even if the stadium label has changed.
	 */
	int selectedStadiumId = -1;
	/**
	 * Duration in minutes, sent as duration. The game-time grid sets it to the picked hours times
	 * 60, so picking "3" gives 180.
	 */
	int inputedGameTime = 120;
	/**
	 * Grid position of the chosen charge type, sent as chargeType. Position 2 also shows the
	 * duration row as 0 hours.
	 */
	int inputedChargeType = 0;

	/**
	 * Semicolon-joined photo paths built by getAndShowSelectedImg() and posted unchanged as
	 * photos; empty when no photo is checked.
	 */
	String photos = "";
	/**
	 * Prefix from EncAdapter. showNewPhoto() puts it in front of each uploaded name, and
	 * getAndShowSelectedImg() strips it off again.
	 */
	private String oldUrl;
	String returnGameId = "";

	/**
	 * handleMessage adds nothing to the base class. The handler is only used with post(), to run
	 * scrolls and cursor moves after the current message, once a panel has been made visible.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * The checks run in a fixed order and stop at the first failure with a single toast. Each row
	 * label is compared with its placeholder text, so a row counts as filled once its text
	 * differs.
	 */
	private void addGame() {
		if (imm.isActive())
			imm.hideSoftInputFromWindow(editDesc.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		final String sport = txtSport.getText().toString();
		final String stadium = txtStadium.getText().toString();
		txtGameTime.getText().toString();
		final String charge = txtChargeType.getText().toString();
		final String newtime = txtBeginTime.getText().toString();
		// Untouched placeholders become defaults: the description becomes a fixed invitation line
		// and the title becomes an empty string, so placeholder text is never posted for these two
		// fields.
		final String desc = txtDesc.getText().toString().equals("活动简要") ? "快来吧，就差你了！" : txtDesc.getText().toString();
		final String title = txtTitle.getText().toString().equals("活动标题") ? "" : txtTitle.getText().toString();
		if (sport.equals("活动类型")) {
			UiHelper.ToastMessage(this, "请选择活动类型");
		} else if (charge.equals("费用方式")) {
			UiHelper.ToastMessage(this, "请选择费用方式");
		} else if (stadium.equals("活动地点") || selectedStadiumId == -1) {
			UiHelper.ToastMessage(this, "请选择活动地点");
		} else {
			if (newtime.equals("活动时间")) {
				UiHelper.ToastMessage(this, "请输入活动时间");
			} else if (DateUtil.isGameExpired(newtime, -60)) {
				UiHelper.ToastMessage(this, "活动时间必须在1小时之后");
			} else {

				DialogInterface.OnClickListener onClickConfirmed = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						RequestParams postData = new RequestParams();

						postData.add("gameTag", "0");
						//总场次
						postData.add("inviteCount", "1");
						//总名额
						postData.add("inviteSum", "1");
						postData.add("chargeType", inputedChargeType + "");
						postData.add("chargeFee", "0");
						postData.add("playTime", "0");
						postData.add("photos", photos);
						// The label is read with the pattern yyyy-MM-dd HH:mm in the device's
						// default time zone, then written in UTC with a literal Z. For example,
						// 19:30 picked on a device at UTC+8 is sent as 11:30:00.000Z on the same
						// day.
						SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

						long startLdate = DateUtil.parse(newtime, inputDateFormat).getTime();

						SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
						outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
						postData.add("gameTime", outputFormat.format(new Date(startLdate)));

						postData.add("gameType", "" + selectedSportType);

						postData.add("inviter", mAppContext.getLoginUserId());
						postData.add("address", selectedStadiumId + "");

						postData.add("bookTime", "0");
						// inputedGameTime holds the minutes of the hours picked; it stays 120 if nothing
						// was picked.
						postData.add("duration", inputedGameTime + "");
						// selectedSportName, not a user name, fills inviterName.
						postData.add("inviterName", selectedSportName);
						postData.add("inviterDesc", desc);
						// The reply comes back through parseData() and showData() under REQ_CREATE_GAME,
						// which opens the invite-or-share dialog.
						mApiClient.createGame(mHttpClient, postData, title,
								AddGameNewActivity.this, AppConfig.REQ_CREATE_GAME);
					}
				};

				// Nothing is posted until the user confirms; the cancel button has no listener and
				// only closes the dialog.
				UiHelper.showHintDialog(AddGameNewActivity.this, "提示信息", "确定发起约战？", "确定", onClickConfirmed, "取消", null, false, true);

			}
		}
	}

	/**
	 * Builds a stadium grid item the way updateStadiumList() does, but puts phone and price in as
	 * they are, with no fallback text for empty values.
	 */
	private void addStadiumItem(Stadium stadium) {
		final DragItem item = new DragItem();
		item.setId(stadium.getStadiumId());
		item.setName(stadium.getName());
		item.setSubName("联系方式：" + stadium.getPhone() + " 场地价格：" + stadium.getPrice());
		selectStadiumItems.add(item);
	}

	// 清除选中的标签
	final void cleanSelectedTag() {
		// Also unchecks the trailing "##" tile, then redraws the tag grid.
		for (final DragItem item : selectTagItems) {
			item.setChecked(false);
		}
		selectTagAdapter.notifyDataSetChanged();
	}

	// 删除图片
	final void delImg() {
		// A null deletingItem makes this a no-op. Removing the last tile empties the list, so the
		// "##" add tile is put back and the grid keeps a way to add photos.
		if (deletingItem != null) {
			selectImgItems.remove(deletingItem);
			if (selectImgItems.size() == 0) {
				showAddingImgBtn();
			}
			selectImgAdapter.notifyDataSetChanged();
		}
	}

	// 获取选中的图片
	private String getAndShowSelectedImg() {
		// Only checked tiles with a real name count; the "##" add tile is skipped. With prefix U,
		// a tile named U/a.jpg contributes /a.jpg, and two tiles build /a.jpg;/b.jpg; before the
		// trailing separator is cut, giving /a.jpg;/b.jpg. The row label then shows the count, or
		// goes back to its placeholder when nothing counts. The return value is always empty;
		// callers use photos.
		final StringBuilder sb = new StringBuilder();
		int selectCount = 0;
		final String sep = ";";
		for (final DragItem item : selectImgItems) {
			if (item.isChecked() && !TextUtils.isEmpty(item.getName()) && !TextUtils.equals("##", item.getName())) {
				sb.append(item.getName().substring(oldUrl.length()) + sep);
				selectCount++;
			}
		}
		photos = sb.toString();
		if (!TextUtils.isEmpty(photos)) {
			photos = photos.substring(0, photos.length() - sep.length());
			txtImage.setText("已添加" + selectCount + "张照片");
		} else {
			txtImage.setText("活动封面");
			photos = "";
		}
		return "";
	}

	/**
	 * Creates the image folder if needed and names a timestamped jpg in it. protraitPath,
	 * pictureFile, cropUri and origUri are all pointed at that file, and the camera result is
	 * later cropped from origUri. If external storage is not mounted, it shows a toast and returns
	 * null, and origUri keeps whatever value it had before.
	 */
	private Uri getCameraTempFile() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			final File cameraPath = new File(AppConfig.DEFINE_PATH_IMG);
			if (!cameraPath.exists())
				cameraPath.mkdirs();
			final String fileName = "yuezhan_camera_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
			protraitPath = AppConfig.DEFINE_PATH_IMG + fileName;
			pictureFile = new File(protraitPath);
			cropUri = Uri.fromFile(pictureFile);
			origUri = this.cropUri;
			return cropUri;
		} else {
			UiHelper.ToastMessage(this, "无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}
	}

	/**
	 * 裁剪图片
	 *
	 * @param data 原始图片
	 */
	private void getCropPhoto(Uri data) {
		Log.e("QQ", data.toString());
		if (data.toString().startsWith("content://com.android.providers.media.documents")) {
			String src = data.toString().split("%3A")[1];
			data = Uri.parse("content://media/external/images/media/" + src);
		}
		// getOriginalPhoto() picks a new output file and also repoints pictureFile, so
		// startUpload() sends the cropped image and not the camera or album original.
		originalPhoto = getOriginalPhoto(data);
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("output", originalPhoto);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是裁剪图片宽高
		intent.putExtra("outputX", CROP);
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);

		// Request code 0 brings the crop result back to onActivityResult, which starts the upload.
		startActivityForResult(intent, 0);
	}

	// 先获取个人自建场馆
	private void getMyStadium() {
		final RequestParams rp = new RequestParams();
		// Own stadiums (type "2") come back as REQ_STADIUM_MY_LIST. getOtherStadium() asks for type "0" under
		// REQ_STADIUM_LIST. showData() chains the two.
		rp.add("pageSize", "3");
		// Only page 1 with a page size of 3 is requested, for the chosen sport in the configured
		// city.
		rp.add("pageIndex", "1");
		rp.add("sportId", "" + Integer.valueOf(selectedSportType));
		rp.add("type", "2");
		rp.add("userId", mAppContext.getLoginUserId());
		rp.add("cityId", mAppConfig.getCityId());
		mApiClient.getStadiumList(mHttpClient, rp, null, AppConfig.REQ_STADIUM_MY_LIST);
	}

	// 生成裁剪输出Uri
	private Uri getOriginalPhoto(final Uri data) {

		// Uses the same storage check as getCameraTempFile(). The file extension follows the
		// source: ImageUtil first tries the URI as non-standard, then as standard, and jpg is used
		// when no format can be read, so a .png source gives yuezhan_crop_<timestamp>.png.
		// protraitPath, pictureFile and cropUri are overwritten; origUri is not.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			final File cameraPath = new File(AppConfig.DEFINE_PATH_IMG);
			if (!cameraPath.exists())
				cameraPath.mkdirs();

			final String dateString = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String absolutePath = ImageUtil.getAbsolutePathFromNoStandardUri(data);
			// 如果是标准Uri
			if (TextUtils.isEmpty(absolutePath))
				absolutePath = ImageUtil.getAbsoluteImagePath(this, data);
			String fmt = FileUtil.getFileFormat(absolutePath);
			fmt = TextUtils.isEmpty(fmt) ? "jpg" : fmt;
			final String fileName = "yuezhan_crop_" + dateString + "." + fmt;
			protraitPath = AppConfig.DEFINE_PATH_IMG + fileName;
			pictureFile = new File(protraitPath);
			cropUri = Uri.fromFile(pictureFile);
			return cropUri;
		} else {
			UiHelper.ToastMessage(this, "无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}
	}

	// 获取默认场馆
	private void getOtherStadium() {
		// Same query as getMyStadium() but with type "0". Its reply takes the REQ_STADIUM_LIST
		// branch of showData(), which toggles the panel whether or not any stadiums came back.
		final RequestParams rp = new RequestParams();
		rp.add("pageSize", "3");
		rp.add("pageIndex", "1");
		rp.add("sportId", "" + Integer.valueOf(selectedSportType));
		rp.add("type", "0");
		rp.add("userId", mAppContext.getLoginUserId());
		rp.add("cityId", mAppConfig.getCityId());
		mApiClient.getStadiumList(mHttpClient, rp, null, AppConfig.REQ_STADIUM_LIST);
	}

	/**
	 * Stores a refresh flag, the new game id and the share flag in mAppContext under fixed keys,
	 * then closes this screen with the slide-out animation.
	 */
	final void goToMain(final String gameId, final boolean isShare) {
		mAppContext.putData("INTENT_UPDATE_MAIN_GAME", true);
		mAppContext.putData("DEFINE_NEW_GAME_ID", gameId);
		mAppContext.putData("DEFINE_IS_SHARE_GAME", isShare);
		finish();
		overridePendingTransition(0, R.anim.slide_out_to_right);


	}

	private void hideAddingImgBtn() {
		// Removes the "##" add tile when it is the last item. showNewPhoto() then appends the
		// photo and the tile again so it stays at the end.
		if (!selectImgItems.isEmpty() && "##".equals(selectImgItems.get(selectImgItems.size() - 1).getName())) {
			selectImgItems.remove(selectImgItems.size() - 1);
		}
	}

	/**
	 * The panel is set GONE only when the fade ends, and the view then scrolls back to the top.
	 * Until then it still reads as visible, so a showLayout() call during the fade toggles against
	 * that old state.
	 */
	final void hideLayout(final View view) {
		final Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				scrollMain.fullScroll(View.FOCUS_UP); // 上滚动
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		view.startAnimation(anim);
	}

	private void initData() {
		// Singletons and the HTTP helper are created before the grids are set up, because the grid
		// setup reads mSportDao and the tap handlers call mApiClient.
		mApiClient = ApiClient.getInstance(this);
		mAppConfig = AppConfig.getInstance(this);
		mShareHelper = ShareHelper.getInstance(this);

		mHttpClient = new AsyncHttpHelper(this, this);
		mSportDao = SportDao.getInstance(this);
		mStadiumDao = StadiumDao.getInstance(this);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		oldUrl = EncAdapter.getInstance(this).getOldUrl();
		readStadiumList = mStadiumDao.getMyAddStadiums(mAppContext.getLoginUserId());

		// One item per entry of R.array.gameTimes, with its index as id and 小时 as sub-label. The
		// game-time click handler parses the name as a whole number of hours, so an entry that
		// isn't an integer makes Integer.valueOf throw.
		final String[] gameTimes = getResources().getStringArray(R.array.gameTimes);
		for (int i = 0; i < gameTimes.length; i++) {
			DragItem ditem = new DragItem();
			ditem.setId(i);
			ditem.setName(gameTimes[i]);
			ditem.setSubName("小时");
			selectGameTimeItems.add(ditem);
		}

		// Each item's array index is the value later posted as chargeType, so reordering
		// R.array.chargeTypes changes what is sent.
		final String[] chargeTypes = getResources().getStringArray(R.array.chargeTypes);
		for (int i = 0; i < chargeTypes.length; i++) {
			DragItem ditem = new DragItem();
			ditem.setId(i);
			ditem.setName(chargeTypes[i]);
			selectChargeTypeItems.add(ditem);
		}

		initSelectBeginTime();

		// Every grid gets single-click mode, which is the mode in which each init method attaches
		// its item-click listener.
		initSelectSport(DragGrid.MODE_CLICK_SINGLE);
		initSelectTag(DragGrid.MODE_CLICK_SINGLE);
		initSelectGameTime(DragGrid.MODE_CLICK_SINGLE);
		initSelectChargeType(DragGrid.MODE_CLICK_SINGLE);
		initSelectStadium(DragGrid.MODE_CLICK_SINGLE);
		initSelectImg(DragGrid.MODE_CLICK_SINGLE);

		// The receiver registered here is unregistered in onDestroy().
		initReceiver();
	}

	private void initReceiver() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {

				// Only this action is filtered. The string under NEW_PICTURE_URL goes to
				// showNewPhoto(), which prefixes it with oldUrl and a slash.
				if (intent.getAction().equals("BC_UPLOAD_PICTURE_SUCCEED")) {
					String result = intent.getExtras().getString("NEW_PICTURE_URL");
					showNewPhoto(result);
				}

			}
		};
		final IntentFilter filter = new IntentFilter();
		filter.addAction("BC_UPLOAD_PICTURE_SUCCEED");
		AddGameNewActivity.this.registerReceiver(mReceiver, filter);
	}

	private void initSelectBeginTime() {
		popBeginTime.config(null, "确定", new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// An empty selection leaves the label unchanged, so addGame() still sees the
				// placeholder; the panel closes in either case.
				if (!popBeginTime.getSelectedDate().equals("")) {
					txtBeginTime.setText(popBeginTime.getSelectedDate());
					setInputOK(txtBeginTime);
				}
				hideLayout(popBeginTime);
			}
		}, null, null);
	}

	private void initSelectChargeType(final int dragMode) {
		popChargeType.setDragMode(dragMode);
		if (popChargeType.getDragMode() == DragGrid.MODE_CLICK_SINGLE
				|| popChargeType.getDragMode() == DragGrid.MODE_CLICK_MULTI) {
			popChargeType.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// Single choice: every item is unchecked before the tapped one is checked.
					for (final DragItem item : selectChargeTypeItems) {
						item.setChecked(false);
					}
					selectChargeTypeItems.get(position).setChecked(true);
					selectChargeTypeAdapter.notifyDataSetChanged();
					txtChargeType.setText(selectChargeTypeItems.get(position).getName());
					inputedChargeType = position;
					setInputOK(txtChargeType);
					hideLayout(popChargeType);
					// Position 2 greys the duration label as 0 hours. Any other position starts
					// the stadium lookup, unless selectedSportType is 0.
					if (inputedChargeType == 2) {
						txtGameTime.setText("0 小时");
						txtGameTime.setTextColor(getResources().getColor(R.color.color_gray));
					} else {
						if (selectedSportType != 0) {
							getMyStadium();
						}
					}
					setInputOK(txtGameTime);
				}
			});
		}
		selectChargeTypeAdapter = new DragAdapter(this, selectChargeTypeItems, dragMode, 1);
		popChargeType.setAdapter(selectChargeTypeAdapter);
		selectChargeTypeAdapter.notifyDataSetChanged();
	}

	private void initSelectGameTime(final int dragMode) {
		popGameTime.setDragMode(dragMode);
		if (popGameTime.getDragMode() == DragGrid.MODE_CLICK_SINGLE
				|| popGameTime.getDragMode() == DragGrid.MODE_CLICK_MULTI) {
			popGameTime.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					for (final DragItem item : selectGameTimeItems) {
						item.setChecked(false);
					}
					selectGameTimeItems.get(position).setChecked(true);
					selectGameTimeAdapter.notifyDataSetChanged();
					txtGameTime.setText(selectGameTimeItems.get(position).getName() + " 小时");
					txtGameTime.setTextColor(txtChargeType.getCurrentTextColor());
					// Hours become minutes, so "2" becomes 120. The text colour is copied from the
					// charge-type row to undo the grey set for charge type 2.
					inputedGameTime = Integer.valueOf(selectGameTimeItems.get(position).getName()) * 60;
					setInputOK(txtGameTime);
					hideLayout(popGameTime);
				}
			});
		}
		selectGameTimeAdapter = new DragAdapter(this, selectGameTimeItems, dragMode, 1);
		popGameTime.setAdapter(selectGameTimeAdapter);
		selectGameTimeAdapter.notifyDataSetChanged();
	}

	private void initSelectImg(final int dragMode) {
		selectImg.setDragMode(dragMode);
		// A fresh list is created on each call and seeded with the "##" add tile before the
		// adapter is built on it.
		selectImgItems = new ArrayList<DragItem>();
		if (selectImg.getDragMode() == DragGrid.MODE_CLICK_SINGLE
				|| selectImg.getDragMode() == DragGrid.MODE_CLICK_MULTI) {
			selectImg.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
					// Only the add tile reacts to a tap here. Photos are deleted through the
					// adapter's delete listener below.
					if (selectImgItems.get(position).getName().equals("##"))
						pickPhoto();
				}
			});
		}
		showAddingImgBtn();
		selectImgAdapter = new DragAdapter(this, selectImgItems, dragMode, 4);
		selectImgAdapter.setOnDelClickListener(new DragAdapter.onItemDeleteListener() {

			@Override
			public void onDelClick(final int position) {
				// The tile is only remembered here; it is removed through delImg() when the single
				// 删除 entry is chosen.
				deletingItem = selectImgItems.get(position);

				List<String> mArray = new ArrayList<String>();
				mArray.add("删除");

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogg, int which) {
						delImg();
					}
				};

				UiHelper.showListDialog(AddGameNewActivity.this, "选择操作", mArray, listener, "取消", null, "", null, true);
			}
		});
		selectImg.setAdapter(selectImgAdapter);
		selectImgAdapter.notifyDataSetChanged();
	}

	private void initSelectSport(final int dragMode) {
		selectSport.setDragMode(dragMode);


		List<DragItem> tempClss = mAppContext.getClasses();
		// Sports come from the app context when it holds any; otherwise they come from SportDao
		// with second argument 0. initSelectTag() uses the same rule with 1.
		selectSportItems = tempClss.size() == 0 ? mSportDao.getSports(mAppContext.getLoginUserId(), 0) : tempClss;

		if (selectSport.getDragMode() == DragGrid.MODE_CLICK_SINGLE
				|| selectSport.getDragMode() == DragGrid.MODE_CLICK_MULTI) {
			selectSport.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					for (final DragItem item : selectSportItems) {
						item.setChecked(false);
					}
					DragItem selectedItem = selectSportItems.get(position);
					//选中高亮
					selectSportItems.get(position).setChecked(true);
					//刷新界面数据
					selectSportAdapter.notifyDataSetChanged();
					//给发起次活动的类型赋初值
					txtSport.setText(selectedItem.getName());
					//保存标签类型代码，即 选中的活动类型代码
					selectedSportType = selectedItem.getId();
					selectedSportName = selectedItem.getName();
					//回显选中值
					setInputOK(txtSport);
					//选中值后隐藏选项列表
					hideLayout(popSport);

					// Any type other than 0 starts the stadium lookup right away, and its reply
					// opens the stadium panel.
					if (selectedSportType != 0) {
						getMyStadium();
					}
				}
			});
		}
		selectSportAdapter = new DragAdapter(this, selectSportItems, dragMode, 0);
		selectSport.setAdapter(selectSportAdapter);
		selectSportAdapter.notifyDataSetChanged();
	}

	private void initSelectStadium(final int dragMode) {
		// 场馆选择网格
		popStadium.setDragMode(dragMode);

		if (popStadium.getDragMode() == DragGrid.MODE_CLICK_SINGLE
				|| popStadium.getDragMode() == DragGrid.MODE_CLICK_MULTI) {
			popStadium.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					DragItem selectedItem = selectStadiumItems.get(position);
					// Items with id 0 are the button tile from showAddingStadiumBtn(). Its label
					// is @@选择场地 only when no stadium was listed, and it picks type 0 for
					// SelectStadiumActivity; any other label picks type 1. All other items are
					// stadiums and map by position into stadiumList.
					if (selectedItem.getId() == 0) {
						if (selectedItem.getName().trim().equals("@@选择场地")) {
							Intent intent = new Intent(AddGameNewActivity.this, SelectStadiumActivity.class);
							intent.putExtra("type", 0);
							intent.putExtra("sportId", selectedSportType + "");
							intent.putExtra("sportName", selectedSportName);
							startActivityForResult(intent, SelectStadiumActivity.REQUEST_SELECT_STADIUM);
						} else {
							Intent intent = new Intent(AddGameNewActivity.this, SelectStadiumActivity.class);
							intent.putExtra("type", 1);
							intent.putExtra("sportId", selectedSportType + "");
							intent.putExtra("sportName", selectedSportName);
							startActivityForResult(intent, SelectStadiumActivity.REQUEST_SELECT_STADIUM);
						}
					} else
						showSelectedStadium(stadiumList.get(position));
				}
			});
		}
		selectStadiumAdapter = new DragAdapter(this, selectStadiumItems, dragMode, 2);
		popStadium.setAdapter(selectStadiumAdapter);
		selectStadiumAdapter.notifyDataSetChanged();
	}

	private void initSelectTag(final int dragMode) {
		selectTag.setDragMode(dragMode);

		DragItem item;

		List<DragItem> tempTags = mAppContext.getTags();
		selectTagItems = tempTags.size() == 0 ? mSportDao.getSports(mAppContext.getLoginUserId(), 1) : tempTags;


		// The "##" tile is appended last and opens SportManagerActivity. updateSportAndTag()
		// appends it again after reloading.
		item = new DragItem();
		item.setName("##");
		selectTagItems.add(item);

		if (selectTag.getDragMode() == DragGrid.MODE_CLICK_SINGLE
				|| selectSport.getDragMode() == DragGrid.MODE_CLICK_MULTI) {
			selectTag.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
					DragItem selectItem = selectTagItems.get(position);
					if (selectItem.getName().trim().equals("##")) {
						Intent intent = new Intent(AddGameNewActivity.this, SportManagerActivity.class);
						startActivityForResult(intent, REQ_MANAGER_SPORT_AND_TAG);
					}
				}

			});
		}
		selectTagAdapter = new DragAdapter(this, selectTagItems, dragMode, 0);
		selectTag.setAdapter(selectTagAdapter);
		selectTagAdapter.notifyDataSetChanged();
	}

	private void initView() {
		// Must run before initData(), because the init methods there configure the views found
		// here.
		scrollMain = (ScrollView) findViewById(R.id.scroll_main);

		btnLeft = (ImageButton) findViewById(R.id.main_header_left); // 返回
		btnRight = (Button) findViewById(R.id.btn_header_right); // 发起约战

		layoutSport = (RelativeLayout) findViewById(R.id.layout_city); // 活动类型
		layoutStadium = (RelativeLayout) findViewById(R.id.layout_stadium); // 活动地点

		layoutChargeType = (RelativeLayout) findViewById(R.id.layout_charge_type); // 计费方式
		layoutBeginTime = (RelativeLayout) findViewById(R.id.layout_begin_time); // 开始时间
		layoutGameTime = (RelativeLayout) findViewById(R.id.layout_phone); // 比赛时长
		layoutTitle = (RelativeLayout) findViewById(R.id.layout_game_title); // 活动标题
		layoutDesc = (RelativeLayout) findViewById(R.id.layout_description); // 活动简要
		layoutImage = (RelativeLayout) findViewById(R.id.layout_image);

		selectSport = (DragGrid) findViewById(R.id.drag_sport);
		selectTag = (DragGrid) findViewById(R.id.drag_tag);
		selectImg = (DragGrid) findViewById(R.id.drag_img);

		popChargeType = (DragGrid) findViewById(R.id.drag_charge_type);
		popGameTime = (DragGrid) findViewById(R.id.drag_game_time);
		popBeginTime = (TimeSelector) findViewById(R.id.time_selector);
		popStadium = (DragGrid) findViewById(R.id.drag_stadium);
		popSport = (LinearLayout) findViewById(R.id.layout_sport_type);
		popImage = (LinearLayout) findViewById(R.id.pop_image);
		popDesc = (LinearLayout) findViewById(R.id.pop_remark);
		popTitle = (LinearLayout) findViewById(R.id.pop_title);


		txtSport = (TextView) findViewById(R.id.tx_city);
		txtStadium = (TextView) findViewById(R.id.tx_stadium);
		txtBeginTime = (TextView) findViewById(R.id.tx_begin_time);
		txtGameTime = (TextView) findViewById(R.id.tx_phone);
		txtChargeType = (TextView) findViewById(R.id.tx_charge_type);
		txtImage = (TextView) findViewById(R.id.tx_image);
		txtDesc = (TextView) findViewById(R.id.tx_description);
		txtTitle = (TextView) findViewById(R.id.tx_title);
		btnSaveDesc = (TextView) findViewById(R.id.btn_save_desc);
		btnSaveTitle = (TextView) findViewById(R.id.btn_save_title);
		btnSaveImage = (TextView) findViewById(R.id.btn_save_image);
		editDesc = (EditText) findViewById(R.id.edit_desc);
		editTitle = (EditText) findViewById(R.id.edit_title);

		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		layoutSport.setOnClickListener(this);
		layoutStadium.setOnClickListener(this);
		layoutBeginTime.setOnClickListener(this);
		layoutGameTime.setOnClickListener(this);
		layoutChargeType.setOnClickListener(this);
		layoutDesc.setOnClickListener(this);
		layoutTitle.setOnClickListener(this);
		layoutImage.setOnClickListener(this);

		btnSaveDesc.setOnClickListener(this);
		btnSaveTitle.setOnClickListener(this);
		btnSaveImage.setOnClickListener(this);
		// The charge-type and image labels get their own click routing and are matched in
		// onClick() together with their rows.
		txtChargeType.setOnClickListener(this);
		txtImage.setOnClickListener(this);
		// Shown by showStadium() while stadiums load; dismissed in parseData(), showData() or
		// onDestroy().
		mProgressView = new ProgressView(this);
	}

	/**
	 * 从相册中获取
	 */
	final void pickPhotoFromAlbumn() {
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// An album pick returns under request code 2, and its URI goes straight to cropping.
		startActivityForResult(Intent.createChooser(intent, "选择照片"), 2);
	}

	/**
	 * 从相机获取
	 */
	final void pickPhotoFromCamera() {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());

		startActivityForResult(intent, 1);
	}

	private void saveLocalStadium(final Stadium stadium) {
		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected void onPostExecute(final Boolean result) {
			}

			@Override
			protected Boolean doInBackground(final Void... params) {
				mStadiumDao.getStadium(mAppContext.getLoginUserId(), stadium.getStadiumId());
				return true;
			}

			@Override
			protected void onPreExecute() {
			}
		}.execute(new Void[]{});
	}

	final void setInputOK(TextView txt) {
		Drawable drawable = getResources().getDrawable(
				R.drawable.btn_ok
		);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 设置边界
	}

	// 选中自定义的类型
	final void setSportTypeToOther() {
		// The last sport item is treated as the custom type: it is checked, and type 0 with the
		// fixed name 其他 is stored. The list must not be empty, or get(size - 1) throws. txtSport
		// is left unchanged.
		for (final DragItem item : selectSportItems) {
			item.setChecked(false);
		}
		selectSportItems.get(selectSportItems.size() - 1).setChecked(true);
		selectSportAdapter.notifyDataSetChanged();
		selectedSportType = 0;
		selectedSportName = "其他";
	}

	private void showAddingImgBtn() {
		DragItem item = new DragItem();
		// The add tile is recognised by the name "##" in the click, delete, upload and collection
		// code.
		item.setName("##");
		selectImgItems.add(item);
	}

	// 添加场馆
	private void showAddingStadiumBtn(String name) {
		DragItem item = new DragItem();
		// Id 0 together with the "@@" prefix marks the button tile. The click handler compares the
		// trimmed name with @@选择场地 to choose the SelectStadiumActivity type.
		item.setId(0);
		item.setName("@@" + name);
		selectStadiumItems.add(item);
	}

	// 显示某个选项
	private void showLayout(View view) {
		// Visibility is read before all eight panels are hidden, so the call toggles: a hidden
		// panel opens and the others close, and calling it on an open panel closes that panel as
		// well.
		int visibility = view.getVisibility();
		popSport.setVisibility(View.GONE);
		popBeginTime.setVisibility(View.GONE);
		popGameTime.setVisibility(View.GONE);
		popStadium.setVisibility(View.GONE);
		popDesc.setVisibility(View.GONE);
		popTitle.setVisibility(View.GONE);
		popChargeType.setVisibility(View.GONE);
		popImage.setVisibility(View.GONE);
		view.setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
	}

	final void showNewPhoto(String photoName) {
		// The add tile is removed first and appended again afterwards, so a new photo lands before
		// it. The new tile starts checked, so getAndShowSelectedImg() counts it.
		hideAddingImgBtn();
		DragItem item = new DragItem();
		item.setChecked(true);
		item.setName(oldUrl + "/" + photoName);
		item.setBelongUserId(mAppContext.getLoginUserId());
		item.setId(addingIndex);
		item.setOrderId(addingIndex);
		selectImgItems.add(item);
		showAddingImgBtn();
		selectImgAdapter.notifyDataSetChanged();
	}

	// 展示场馆列表
	private void showStadium() {

		// With no cached stadiums, the spinner shows and the own-then-default lookup runs;
		// showData() opens the panel when the reply arrives. Otherwise the cached list is shown at
		// once, without fetching again.
		if (stadiumList == null || stadiumList.size() == 0) {
			if (mProgressView != null) {
				mProgressView.show();
			}
			getMyStadium();
		} else {
			if (popStadium.getVisibility() == View.GONE)
				selectSportAdapter.notifyDataSetChanged();
			showLayout(popStadium);

			// The nested post delays the scroll by two turns of the main message loop, so the
			// newly visible panel has been laid out before fullScroll measures the content.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							scrollMain.fullScroll(View.FOCUS_DOWN);
						}
					});
				}
			});
		}

	}

	private void startUpload() {
		// pictureFile points at the crop output from getOriginalPhoto(); if no file exists there,
		// the user is asked to retry. The uploaded photo reaches the grid only through the
		// BC_UPLOAD_PICTURE_SUCCEED broadcast handled in initReceiver().
		if (pictureFile.exists()) {
			ApiClient.uploadImg(AddGameNewActivity.this, pictureFile);
		} else {
			UiHelper.ToastMessage(this, "选择照片出错，请重试！");
		}
	}

	private void updateSportAndTag() {
		List<DragItem> tempClss = mAppContext.getClasses();
		selectSportItems.clear();
		selectSportItems.addAll(tempClss.size() == 0 ? mSportDao.getSports(mAppContext.getLoginUserId(), 0) : tempClss);

		// The lists the adapters hold are refilled in place.
		selectTagItems.clear();
		List<DragItem> tempTags = mAppContext.getTags();
		selectTagItems.addAll(tempTags.size() == 0 ? mSportDao.getSports(mAppContext.getLoginUserId(), 1) : tempTags);

		// clear() dropped the trailing tile, so it is appended again to stay last.
		DragItem item = new DragItem();
		item.setName("##");
		selectTagItems.add(item);

		selectSportAdapter.notifyDataSetChanged();
		selectTagAdapter.notifyDataSetChanged();

	}

	private void updateStadiumList() {
		// Appends without clearing, so callers clear both parallel lists first, as showData()
		// does. An empty phone or price is shown as 暂无.
		for (final Stadium s : stadiumList) {
			final DragItem item = new DragItem();
			item.setId(s.getStadiumId());
			item.setName(s.getName());
			item.setSubName("联系方式："
					+ (TextUtils.isEmpty(s.getPhone()) ? "暂无" : s.getPhone())
					+ " 场地价格："
					+ (TextUtils.isEmpty(s.getPrice()) ? "暂无" : s.getPrice())
			);
			selectStadiumItems.add(item);
		}
		// The trailing button tile is labelled "选择场地" when no stadium came back and "选择其他场地"
		// otherwise, which picks the SelectStadiumActivity type on tap.
		showAddingStadiumBtn(stadiumList.isEmpty() ? "选择场地" : "选择其他场地");
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Only successful results are handled. A cancelled camera, crop or picker changes nothing
		// here, though the paths set before launch stay in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				/*
				 * 裁剪完成后回调，开始上传流程
				 */
				case 0:
					startUpload();
					break;
				/*
				 * 拍照后裁剪返回
				 */
				case 1:
					// origUri is the file passed as EXTRA_OUTPUT; it is null only if no camera
					// file was ever prepared.
					if (origUri != null) {
						getCropPhoto(origUri);
					}
					break;
				/*
				 * 从相册中选择 获取选择图片路径，调用裁剪流程
				 */
				case 2:
					getCropPhoto(data.getData());
					break;
				case SelectStadiumActivity.REQUEST_SELECT_STADIUM:
					//接受一个Stadium对象，刷新场馆列表 并选中场馆
					final Serializable item = data.getSerializableExtra("stadium");
					if (null != item && item instanceof Stadium) {
						showSelectedStadium((Stadium) item);
					}
					break;
				case AddGameNewActivity.REQ_MANAGER_SPORT_AND_TAG:
					updateSportAndTag();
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
	public void onClick(final View view) {
		// Each row opens its panel and posts a scroll to the bottom so the panel comes into view.
		// The save buttons copy the edit text into the summary label, or restore the placeholder
		// when the text is empty, so that addGame() treats the row as unset.
		if (view == btnLeft) {
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_right);
		} else if (view == btnRight) {
			addGame();
		} else if (view == layoutDesc || view == txtDesc) {
			showLayout(popDesc);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Puts the cursor after the existing text once the panel is showing.
					editDesc.setSelection(editDesc.getText().length());
				}
			});
		} else if (view == layoutTitle || view == txtTitle) {
			showLayout(popTitle);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					editTitle.setSelection(editTitle.getText().length());
				}
			});
		} else if (view == btnSaveDesc) {
			if (!TextUtils.isEmpty(editDesc.getText().toString())) {
				txtDesc.setText(editDesc.getText().toString());
			} else {
				txtDesc.setText("活动简要");
			}
			hideLayout(popDesc);
		} else if (view == btnSaveTitle) {
			if (!TextUtils.isEmpty(editTitle.getText().toString())) {
				txtTitle.setText(editTitle.getText().toString());
			} else {
				txtTitle.setText("活动标题");
			}
			hideLayout(popTitle);
		} else if (view == layoutSport) {
			showLayout(popSport);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					scrollMain.fullScroll(View.FOCUS_DOWN);
				}
			});
		} else if (view == layoutBeginTime) {
			showLayout(popBeginTime);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					scrollMain.fullScroll(View.FOCUS_DOWN);
				}
			});
		} else if (view == layoutGameTime) {
			showLayout(popGameTime);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					scrollMain.fullScroll(View.FOCUS_DOWN);
				}
			});
		} else if (view == layoutChargeType || view == txtChargeType) {
			showLayout(popChargeType);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					scrollMain.fullScroll(View.FOCUS_DOWN);
				}
			});
		} else if (view == layoutStadium || view == txtStadium) {
			// The stadium query needs a sport id, so the panel stays closed until a sport is
			// chosen.
			if (selectedSportType == -1) {
				UiHelper.ToastMessage(this, "请先选择活动类型");
			} else {
				showStadium();
			}
		} else if (view == layoutImage || view == txtImage) {
			showLayout(popImage);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					scrollMain.fullScroll(View.FOCUS_DOWN);
				}
			});
		} else if (view == btnSaveImage) {
			// Saving only recomputes photos from the checked tiles; nothing is sent until
			// addGame().
			getAndShowSelectedImg();
			hideLayout(popImage);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.trackCustomEvent(this, "YueActivity", "");
		setContentView(R.layout.activity_add_game_new);
		// The keyboard starts hidden; text entry happens only inside the description and title
		// panels.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The spinner is dismissed so it does not outlive the activity, and the receiver from
		// initReceiver() is released.
		if (mProgressView != null && mProgressView.isShowing()) {
			mProgressView.dismiss();
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void parseData(final int reqId, final Object reqData, final String response) {
		// An empty response stops here with a toast, so showData() is never reached; a spinner
		// opened by showStadium() is closed here.
		if (TextUtils.isEmpty(response)) {
			UiHelper.ToastMessage(this, "获取数据失败，请重试");
			if (mProgressView != null && mProgressView.isShowing()) {
				mProgressView.dismiss();
			}
			return;
		}
		Log.w("QQ", "网络返回数据成功");
		// After the empty check, any request id other than these three is ignored.
		switch (reqId) {
			case AppConfig.REQ_CREATE_GAME:
				mApiClient.handleCreateGame(reqId, reqData, response, AddGameNewActivity.this);
				break;
			// Both stadium replies share one parser; showData() tells them apart by reqId.
			case AppConfig.REQ_STADIUM_LIST:
			case AppConfig.REQ_STADIUM_MY_LIST:
				mApiClient.handleStadiumList(reqId, reqData, response, AddGameNewActivity.this);
				break;
		}
	}

	public void pickPhoto() {
		// The list order fixes which index is which: 0 is the album and 1 is the camera, so
		// reordering the entries requires changing the checks below.
		List<String> mArray = new ArrayList<String>();
		mArray.add("相册");
		mArray.add("拍照");

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogg, int which) {

				if (which == 0) {
					pickPhotoFromAlbumn();
				} else if (which == 1) {
					pickPhotoFromCamera();
				}
			}
		};

		UiHelper.showListDialog(AddGameNewActivity.this, "选择照片", mArray, listener, "", null, "", null, true);
	}

	@Override
	public void showData(final int reqId, final Object reqData, final Object data) {
		// Read only in the REQ_STADIUM_MY_LIST branch.
		boolean result = false;
		switch (reqId) {
			//场馆列表
			case AppConfig.REQ_STADIUM_LIST:
				// Both lists are rebuilt only for non-null data; a null reply keeps the previous
				// grid. In either case the spinner closes and the panel is toggled through
				// showLayout().
				if (data != null) {
					selectStadiumItems.clear();
					stadiumList.clear();
					stadiumList.addAll((List) data);
					updateStadiumList();
				}
				selectStadiumAdapter.notifyDataSetChanged();

				if (mProgressView != null && mProgressView.isShowing()) {
					mProgressView.dismiss();
				}
				showLayout(popStadium);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								scrollMain.fullScroll(View.FOCUS_DOWN);
							}
						});
					}
				});
				break;
			//场馆列表
			case AppConfig.REQ_STADIUM_MY_LIST:
				//先获取个人自建场馆，若无场馆则直接获取默认场馆
				if (data != null) {
					selectStadiumItems.clear();
					stadiumList.clear();
					List list = (List) data;
					// result stays false when data is null or the list is empty. Either case
					// falls through to getOtherStadium(), whose 306 reply then opens the panel.
					result = list.size() > 0;
					stadiumList.addAll(list);
					updateStadiumList();
				}
				selectStadiumAdapter.notifyDataSetChanged();
				if (result) {
					if (mProgressView != null && mProgressView.isShowing()) {
						mProgressView.dismiss();
					}
					showLayout(popStadium);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									scrollMain.fullScroll(View.FOCUS_DOWN);
								}
							});
						}
					});
				} else {
					getOtherStadium();
				}
				break;
			case AppConfig.REQ_CREATE_GAME:
				// A non-empty data is taken as the new game id; it is shown to the invite screen
				// or passed to share, then back to main.
				if (data != "") {
					returnGameId = (String) data;

					// Inviting opens CreateAnotherInviteActivity with the id under the keys
					// exactly as written, and finishes without goToMain(), so the mAppContext
					// flags are not set on that path. Declining shares with the current title
					// label and then calls goToMain() with isShare set to true.
					DialogInterface.OnClickListener onClickConfirmed = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(AddGameNewActivity.this, CreateAnotherInviteActivity.class);
							intent.putExtra("newGmeId", returnGameId);
							intent.putExtra("fromActivity", "createGame");
							startActivity(intent);
							finish();
						}
					};

					DialogInterface.OnClickListener cancleConflict = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mShareHelper.shareGameOrInvite(returnGameId, txtTitle.getText().toString(), "", "", "");
							goToMain(returnGameId, true);
						}
					};

					UiHelper.showHintDialog(AddGameNewActivity.this, "提示信息", "恭喜，发起成功！\n是否马上邀请 基友？", "邀请", onClickConfirmed, "不邀请", cancleConflict, false, true);
				} else {
					UiHelper.ToastMessage(this, "发起失败，请重试！");
				}

				break;
		}
	}

	/**
	 * The id-0 button tile is never checked. The label and selectedStadiumId are updated together
	 * before the panel closes; a null stadium changes nothing.
	 */
	public void showSelectedStadium(Stadium stadium) {
		if (stadium != null) {

			for (final DragItem item : selectStadiumItems) {
				item.setChecked(false);
				if (item.getId() != 0 && item.getId() == stadium.getStadiumId()) {
					item.setChecked(true);
				}
			}

			selectStadiumAdapter.notifyDataSetChanged();

			txtStadium.setText(stadium.getName());
			selectedStadiumId = stadium.getStadiumId();
			hideLayout(popStadium);
		}
	}
}

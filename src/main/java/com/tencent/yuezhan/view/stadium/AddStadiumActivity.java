/*
 * Drives a form screen for creating a new stadium or editing an existing one. Each summary row
 * opens a pop-up panel, and that panel's save button copies the input into a String field and into
 * the row's label. The add and edit requests send those fields (city, sport, name, address, phone,
 * charge, image, desc), not the inputs themselves. Photos go from camera or album to the system
 * crop screen and then to an upload, whose result arrives as a broadcast that adds a grid item. In
 * edit mode the form fills once from page data in onResume; server replies set mStadium, return it
 * as the result and store it locally.
 */
package com.tencent.yuezhan.view.stadium;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import com.tencent.yuezhan.helper.CityHelper;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.utils.FileUtil;
import com.tencent.yuezhan.utils.ImageUtil;
import com.tencent.yuezhan.view.base.BaseActivity;
import com.tencent.yuezhan.view.setting.SelectCityActivity;
import com.tencent.yuezhan.widget.DragGrid;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddStadiumActivity extends BaseActivity implements OnClickListener, AsyncDataParser, AsyncDataShower {

	/**
	 * Created and registered by initReceiver during initData, and unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver;

	/**
	 * Side length in pixels of the square image requested from the crop activity, used as both
	 * outputX and outputY.
	 */
	private final static int CROP = 800;

	private RelativeLayout layoutCity;
	private RelativeLayout layoutSport;
	RelativeLayout layoutName;
	RelativeLayout layoutAddress;
	RelativeLayout layoutPhone;
	RelativeLayout layoutCharge;
	RelativeLayout layoutImage;
	RelativeLayout layoutDesc;

	private DragGrid selectSport;
	private DragGrid selectImg;
	DragGrid popCity;
	private LinearLayout popSport;
	private LinearLayout popName;
	private LinearLayout popAddress;
	private LinearLayout popPhone;
	private LinearLayout popCharge;
	private LinearLayout popImage;
	private LinearLayout popDesc;

	DragAdapter selectCityAdapter;
	DragAdapter selectSportAdapter;
	private DragAdapter selectImgAdapter;
	/**
	 * Holds two entries: index 0 is the current city and index 1 opens SelectCityActivity. The
	 * click handler in initSelectCity depends on this order.
	 */
	List<DragItem> selectCityListItems;
	List<DragItem> selectSportItems;// 可选择的运动类型
	/**
	 * Photo grid items. The "##" add-photo placeholder is kept as the last entry: hideAddingImgBtn
	 * removes it and showAddingImgBtn re-appends it around each insertion.
	 */
	List<DragItem> selectImgItems;

	private ImageButton btnLeft;
	private Button btnRight;
	private TextView mTitle;
	TextView txtCity;
	private TextView txtSport;
	private TextView txtName;
	private TextView txtAddress;
	private TextView txtPhone;
	private TextView txtCharge;
	private TextView txtImage;
	private TextView txtDesc;

	private EditText editName;
	private EditText editAddress;
	private EditText editPhone;
	private EditText editCharge;
	private EditText editDesc;

	private TextView btnSaveSport;
	private TextView btnSaveName;
	private TextView btnSaveAddress;
	private TextView btnSavePhone;
	private TextView btnSaveCharge;
	private TextView btnSaveImage;
	private TextView btnSaveDesc;

	/**
	 * Set by the adapter's delete callback just before delImg runs.
	 */
	DragItem deletingItem;
	ScrollView scrollMain;

	private AsyncHttpHelper mHttpClient;
	private ApiClient mApiClient;
	private StadiumDao mStadiumDao;
	private SportDao mSportDao;
	private Stadium mStadium;

	/**
	 * Form values sent to the server. The "-1" values hold only until initSelectCity loads the
	 * configured city, and until a sport is chosen or edit data loads.
	 */
	String cityId = "-1";
	String city = "";
	private String sport = "";
	private String sportId = "-1";
	private String name = "";
	private String address = "";
	private String phone = "";
	private String charge = "";
	/**
	 * Photo paths joined with ";", each without the oldUrl prefix, as built by
	 * getAndShowSelectedImg.
	 */
	private String image = "";
	private String desc = "";

	private List<Stadium> cityList;

	private Bitmap protraitBitmap;
	/**
	 * These point at the file most recently named by getCameraTempFile or getOriginalPhoto.
	 * startUpload sends pictureFile, so after a crop it is the crop output.
	 */
	private String protraitPath;
	private Uri cropUri;
	private Uri origUri;
	private File pictureFile;

	/**
	 * Prefix from EncAdapter that is put in front of photo names in grid items and cut off again
	 * when image is built.
	 */
	private String oldUrl;

	private List<String> photos;
	/**
	 * Id and order given to photos added after an upload. It stays -1 until showOldPhoto sets it
	 * to the number of loaded photos.
	 */
	int addingIndex;

	/**
	 * True only between initData and the first showStadium call, so the edit data is loaded
	 * exactly once.
	 */
	private Boolean isEditing = false;

	private Uri originalPhoto = null;
	/**
	 * Last uploaded picture name, read from the app context when the upload broadcast arrives.
	 */
	String newPictureUrl = "";

	public static final int REQUEST_ADD_STADIUM = 105;

	/**
	 * dispatchMessage is overridden and never runs the message's callback. So each Runnable posted
	 * from onClick ends up here and shows the soft keyboard for scrollMain. Posting delays that
	 * request until the current click's panel and focus changes have been applied.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(scrollMain, 0); // 显示软键盘
		}

	};

	/**
	 * Lists exist before onCreate runs. An addingIndex of -1 is the id that uploaded photos get
	 * when no old photos were loaded.
	 */
	public AddStadiumActivity() {
		super();
		cityList = new ArrayList<Stadium>();
		selectCityListItems = new ArrayList<DragItem>();
		addingIndex = -1;
	}

	/**
	 * 添加新场地并上传
	 */
	final void addStadium() {
		// Sends the form fields rather than the EditTexts. The reply is tagged REQ_ADD_STADIUM;
		// showData then stores the returned Stadium in mStadium, so later saves call updateStadium
		// instead.
		mApiClient.addStadium(mHttpClient, mAppContext.getLoginUserId(), "" + cityId, name, sportId, address, phone, charge, image, desc,
				AppConfig.REQ_ADD_STADIUM);
	}

	/**
	 * 由输入框内容创建场地
	 * 
	 * @return 新场地
	 */
	private Stadium createNewStadium() {
		// Copies the same form fields that addStadium sends, plus the sport name and the logged-in
		// user, and marks the stadium as type 2.
		Stadium newStadium = new Stadium();
		newStadium.setCity_id("" + cityId);
		newStadium.setName(name);
		newStadium.setSportName(sport);
		newStadium.setClasses(sportId);
		newStadium.setAddress(address);
		newStadium.setPhone(phone);
		newStadium.setPrice(charge);
		newStadium.setPhotoString(image);
		newStadium.setIntro(desc);
		newStadium.setUserId(mAppContext.getLoginUserId());
		newStadium.setType(2);
		return newStadium;
	}

	/**
	 * 删除图片
	 */
	final void delImg() {
		// Does nothing until a delete click has set deletingItem. If the list becomes empty, the
		// placeholder is re-added so the grid can still add photos. The image field and txtImage
		// only change on the next getAndShowSelectedImg call.
		if (deletingItem != null) {
			selectImgItems.remove(deletingItem);
			if (selectImgItems.size() == 0) {
				showAddingImgBtn();
			}
			selectImgAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获得新建场地上显示选择的图片信息
	 */
	private String getAndShowSelectedImg() {
		// Collects checked photos other than the "##" placeholder, cuts oldUrl off the front of
		// each name and joins them with ";". For example, with oldUrl "P", checked items "P/a.jpg"
		// and "P/b.jpg" give image "/a.jpg;/b.jpg" and the label "已添加2张照片". The result lands in
		// the image field; the return value is always "".
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (DragItem item : selectImgItems) {
			if (item.isChecked() && !TextUtils.isEmpty(item.getName()) && !TextUtils.equals("##", item.getName())) {
				sb.append(item.getName().substring(oldUrl.length()) + ";");
				count++;
			}
		}
		image = sb.toString();
		if (!TextUtils.isEmpty(image)) {
			// Removes the ";" that was appended after the last name.
			image = image.substring(0, image.length() - ";".length());
			txtImage.setText("已添加" + count + "张照片");
		} else {
			txtImage.setText("场地风光");
			image = "";
		}
		return "";
	}

	/**
	 * 获得新建场地上显示选择的运动信息
	 */
	private String getAndShowSelectedSport() {
		// Joins checked sports, names with "/" into sport and ids with ";" into sportId. Checked
		// Football (id 3) and Tennis (id 5) give "Football/Tennis" and "3;5". With nothing
		// checked, both fields are reset to "" and the label shows its placeholder. The return
		// value is always "".
		StringBuilder sb = new StringBuilder();
		StringBuilder sbId = new StringBuilder();
		for (DragItem item : selectSportItems) {
			if (item.isChecked()) {
				sb.append(item.getName() + "/");
				sbId.append(item.getId() + ";");
			}
		}
		sport = sb.toString();
		sportId = sbId.toString();
		if (!TextUtils.isEmpty(sport) && !TextUtils.isEmpty(sportId)) {
			// Each builder ends with exactly one separator character, which is cut off here.
			sport = sport.substring(0, sport.length() - 1);
			sportId = sportId.substring(0, sportId.length() - 1);
			txtSport.setText(sport);
		} else {
			txtSport.setText("场地类型");
			sport = "";
			sportId = "";
		}
		return "";
	}

	/**
	 * Names a timestamped jpg under AppConfig.DEFINE_PATH_IMG for the camera to write, creating
	 * the folder if needed. The path is stored in protraitPath, pictureFile, cropUri and origUri;
	 * origUri is what onActivityResult case 1 crops. When external storage is not mounted it shows
	 * a toast and returns null.
	 */
	private Uri getCameraTempFile() {
		Uri uri = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File uploadFile = new File(AppConfig.DEFINE_PATH_IMG);
			if (!uploadFile.exists()) {
				uploadFile.mkdirs();
			}
			// The timestamp only goes down to seconds, so two photos taken in the same second get
			// the same file name.
			String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String fileName = "yuezhan_camera_" + date + ".jpg";
			protraitPath = AppConfig.DEFINE_PATH_IMG + fileName;

			pictureFile = new File(protraitPath);
			cropUri = Uri.fromFile(pictureFile);
			origUri = cropUri;
			uri = cropUri;
		} else {
			UiHelper.ToastMessage(AddStadiumActivity.this, "无法保存上传的头像，请检查SD卡是否挂载");
		}
		return uri;
	}

	@SuppressLint("NewApi")
	private void getCropPhoto(Uri uri) {
		if (uri.toString().startsWith("content://com.android.providers.media.documents")) {
			String docId = uri.toString();
			String[] ids = docId.split("%3A");
			uri = Uri.parse("content://media/external/images/media/" + ids[1]);
		}
		// Creates a new file for the crop output. This also moves pictureFile to that file, so
		// startUpload sends the cropped image.
		originalPhoto = getOriginalPhoto(uri);

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("output", originalPhoto);
		// 由于要求的宽高一样所以在这里就设置为true了
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);

		// Request code 0 brings the result to onActivityResult case 0, which starts the upload.
		startActivityForResult(intent, 0);
	}

	/**
	 * Builds the crop output file "yuezhan_crop_<timestamp>.<ext>", keeping the source's extension
	 * or using jpg when none is found. The source path is tried first with
	 * getAbsolutePathFromNoStandardUri and then with getAbsoluteImagePath. It sets protraitPath,
	 * pictureFile and the cropUri field; the local variable shadows that field. Returns null when
	 * storage is not mounted.
	 */
	private Uri getOriginalPhoto(Uri uri) {
		Uri cropUri = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File uploadFile = new File(AppConfig.DEFINE_PATH_IMG);
			if (!uploadFile.exists()) {
				uploadFile.mkdirs();
			}

			String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String path = ImageUtil.getAbsolutePathFromNoStandardUri(uri);
			if (TextUtils.isEmpty(path))
				path = ImageUtil.getAbsoluteImagePath(AddStadiumActivity.this, uri);

			String ft = FileUtil.getFileFormat(path);
			if (TextUtils.isEmpty(ft))
				ft = "jpg";

			String fileName = "yuezhan_crop_" + date + "." + ft;
			protraitPath = AppConfig.DEFINE_PATH_IMG + fileName;

			pictureFile = new File(protraitPath);
			this.cropUri = Uri.fromFile(pictureFile);
			cropUri = this.cropUri;
		} else {
			UiHelper.ToastMessage(AddStadiumActivity.this, "无法保存上传的头像，请检查SD卡是否挂载");
		}
		return cropUri;
	}

	/**
	 * Removes the last entry, which should be the "##" placeholder; the list must not be empty.
	 */
	private void hideAddingImgBtn() {
		selectImgItems.remove(selectImgItems.size() - 1);
	}

	/**
	 * The panel stays visible while it fades and is set GONE only when the animation ends.
	 */
	final void hideLayout(final View v) {
		Animation animFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		animFadeOut.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
			}
		});
		v.startAnimation(animFadeOut);
	}

	/**
	 * Must run after initView, because the grid setup uses its views. Edit mode is only flagged
	 * here; the form itself is filled by showStadium from onResume.
	 */
	private void initData() {
		mApiClient = ApiClient.getInstance(this);
		mHttpClient = new AsyncHttpHelper(this, this);
		mSportDao = SportDao.getInstance(this);
		mStadiumDao = StadiumDao.getInstance(this);
		oldUrl = EncAdapter.getInstance(this).getOldUrl();

		initSelectCity(DragGrid.MODE_CLICK_SINGLE);
		initSelectSport(DragGrid.MODE_CLICK_MULTI);
		initSelectImg(DragGrid.MODE_CLICK_SINGLE);

		if (getIntent().getIntExtra("INTENT_TYPE", 0) == AppConfig.INTENT_EDIT_STADIUM) {
			isEditing = true;
			// The stadium to edit comes from the app context's page data, not from the Intent
			// extras.
			mStadium = (Stadium) mAppContext.getPageData(true);
		}

		initReceiver();
	}

	/**
	 * Fires on "BC_UPLOAD_PICTURE_SUCCEED" but reads the result from mAppContext.getImgUrl(). An
	 * empty value is reported to the user as a failed upload.
	 */
	private void initReceiver() {
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				newPictureUrl = mAppContext.getImgUrl();
				if (!TextUtils.isEmpty(newPictureUrl)) {
					UiHelper.ToastMessage(AddStadiumActivity.this, "上传照片成功");
					showNewPhoto(newPictureUrl);
				} else {
					UiHelper.ToastMessage(AddStadiumActivity.this, "上传图片失败,请重试");
				}
			}
		};
		IntentFilter ift = new IntentFilter();
		ift.addAction("BC_UPLOAD_PICTURE_SUCCEED");
		registerReceiver(mReceiver, ift);
	}

	/**
	 * Position 0, the current city, does nothing on click. Position 1 opens SelectCityActivity,
	 * whose answer comes back in onActivityResult. The configured city also seeds the city and
	 * cityId fields.
	 */
	private void initSelectCity(int mode) {
		popCity.setDragMode(mode);
		if (popCity.getDragMode() == DragGrid.MODE_CLICK_SINGLE
				|| popCity.getDragMode() == DragGrid.MODE_CLICK_MULTI) {
			popCity.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position == 0)
						return;
					else if (position == 1) { // 选择其他城市
						Intent intent = new Intent();
						intent.setClass(AddStadiumActivity.this, SelectCityActivity.class);
						intent.putExtra("operation_type", 1);
						startActivityForResult(intent, AppConfig.INTENT_SELECT_CITY);
					}
				}

			});
		}

		city = mAppConfig.getCityName();
		cityId = mAppConfig.getCityId();
		DragItem item;
		item = new DragItem();
		item.setName(city);
		selectCityListItems.add(item);
		item = new DragItem();
		item.setName("@@选择其他城市");
		selectCityListItems.add(item);

		selectCityAdapter = new DragAdapter(this, selectCityListItems, mode, 3);
		popCity.setAdapter(selectCityAdapter);
		selectCityAdapter.notifyDataSetChanged();
	}

	/**
	 * Tapping "##" opens the photo-source dialog. Tapping a photo leaves only that photo checked,
	 * recomputes image and closes the panel. Delete clicks go through the adapter callback to
	 * delImg, and the list starts with just the placeholder.
	 */
	private void initSelectImg(int mode) {
		selectImg.setDragMode(mode);
		selectImgItems = new ArrayList<DragItem>();
		if (selectImg.getDragMode() == DragGrid.MODE_CLICK_SINGLE
				|| selectImg.getDragMode() == DragGrid.MODE_CLICK_MULTI) {
			selectImg.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (selectImgItems.get(position).getName().equals("##")) {
						pickPhoto();
						return;
					}
					// Unchecks every item except the tapped non-placeholder one, so afterwards
					// image holds a single photo.
					for (int i = 0; i < selectImgItems.size(); i++) {
						if (i == position && !selectImgItems.get(i).getName().equals("##")) {
							selectImgItems.get(i).setChecked(true);
						} else {
							selectImgItems.get(i).setChecked(false);
						}
					}
					selectImgAdapter.notifyDataSetChanged();
					getAndShowSelectedImg();
					hideLayout(popImage);
				}
			});
		}
		showAddingImgBtn();
		selectImgAdapter = new DragAdapter(this, selectImgItems, mode, 4);
		selectImgAdapter.setOnDelClickListener(new DragAdapter.DelClickListener() {

			@Override
			public void onDelClick(DragItem item) {
				deletingItem = item;
				delImg();
			}
		});
		selectImg.setAdapter(selectImgAdapter);
		selectImgAdapter.notifyDataSetChanged();
	}

	/**
	 * Sports come from the app context, or from SportDao when that list is empty. Each tap toggles
	 * one item's check and recomputes sport and sportId immediately.
	 */
	private void initSelectSport(int mode) {
		selectSport.setDragMode(mode);

		List<DragItem> allSports = mAppContext.getClasses();
		if (allSports.size() == 0) { // reload
			allSports = mSportDao.getSports(mAppContext.getLoginUserId(), 0);
		}
		// The adapter and click handler work on this same list object, so checked flags are set on
		// it directly.
		selectSportItems = allSports;

		if (selectSport.getDragMode() == DragGrid.MODE_CLICK_SINGLE
				|| selectSport.getDragMode() == DragGrid.MODE_CLICK_MULTI) {
			selectSport.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectSportItems.get(position).setChecked(!selectSportItems.get(position).isChecked());
					selectSportAdapter.notifyDataSetChanged();
					getAndShowSelectedSport();
				}
			});
		}
		selectSportAdapter = new DragAdapter(this, selectSportItems, mode, 0);
		selectSport.setAdapter(selectSportAdapter);
		selectSportAdapter.notifyDataSetChanged();
	}

	/**
	 * Finds the views and makes this activity the click listener for every row, its label and each
	 * panel's save button. onClick tells them apart by reference.
	 */
	private void initView() {

		btnLeft = (ImageButton) findViewById(R.id.main_header_left);
		btnRight = (Button) findViewById(R.id.btn_header_right);
		scrollMain = (ScrollView) findViewById(R.id.scroll_main);
		popCity = (DragGrid) findViewById(R.id.drag_city);
		selectSport = (DragGrid) findViewById(R.id.drag_sport);
		selectImg = (DragGrid) findViewById(R.id.drag_img);

		layoutCity = (RelativeLayout) findViewById(R.id.layout_city);
		layoutSport = (RelativeLayout) findViewById(R.id.layout_sport);
		layoutName = (RelativeLayout) findViewById(R.id.layout_name);
		layoutAddress = (RelativeLayout) findViewById(R.id.layout_address);
		layoutPhone = (RelativeLayout) findViewById(R.id.layout_phone);
		layoutCharge = (RelativeLayout) findViewById(R.id.layout_charge);
		layoutImage = (RelativeLayout) findViewById(R.id.layout_image);
		layoutDesc = (RelativeLayout) findViewById(R.id.layout_description);

		popSport = (LinearLayout) findViewById(R.id.pop_sport);
		popName = (LinearLayout) findViewById(R.id.pop_name);
		popAddress = (LinearLayout) findViewById(R.id.pop_address);
		popPhone = (LinearLayout) findViewById(R.id.pop_phone);
		popCharge = (LinearLayout) findViewById(R.id.pop_charge);
		popImage = (LinearLayout) findViewById(R.id.pop_image);
		popDesc = (LinearLayout) findViewById(R.id.pop_description);

		mTitle = (TextView) findViewById(R.id.main_title);
		txtCity = (TextView) findViewById(R.id.tx_city);
		txtSport = (TextView) findViewById(R.id.tx_sport);
		txtName = (TextView) findViewById(R.id.tx_name);
		txtAddress = (TextView) findViewById(R.id.tx_address);
		txtPhone = (TextView) findViewById(R.id.tx_phone);
		txtCharge = (TextView) findViewById(R.id.tx_charge);
		txtImage = (TextView) findViewById(R.id.tx_image);
		txtDesc = (TextView) findViewById(R.id.tx_description);

		editName = (EditText) findViewById(R.id.edit_name);
		editAddress = (EditText) findViewById(R.id.edit_address);
		editPhone = (EditText) findViewById(R.id.edit_phone);
		editCharge = (EditText) findViewById(R.id.edit_charge);
		editDesc = (EditText) findViewById(R.id.edit_description);

		btnSaveSport = (TextView) findViewById(R.id.btn_save_sport);
		btnSaveName = (TextView) findViewById(R.id.btn_save_name);
		btnSaveAddress = (TextView) findViewById(R.id.btn_save_address);
		btnSavePhone = (TextView) findViewById(R.id.btn_save_phone);
		btnSaveCharge = (TextView) findViewById(R.id.btn_save_charge);
		btnSaveImage = (TextView) findViewById(R.id.btn_save_image);
		btnSaveDesc = (TextView) findViewById(R.id.btn_save_description);

		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		layoutCity.setOnClickListener(this);
		layoutSport.setOnClickListener(this);
		layoutName.setOnClickListener(this);
		layoutAddress.setOnClickListener(this);
		layoutCharge.setOnClickListener(this);
		layoutPhone.setOnClickListener(this);
		layoutImage.setOnClickListener(this);
		layoutDesc.setOnClickListener(this);

		txtCity.setOnClickListener(this);
		txtSport.setOnClickListener(this);
		txtName.setOnClickListener(this);
		txtAddress.setOnClickListener(this);
		txtPhone.setOnClickListener(this);
		txtCharge.setOnClickListener(this);
		txtImage.setOnClickListener(this);
		txtDesc.setOnClickListener(this);

		btnSaveSport.setOnClickListener(this);
		btnSaveName.setOnClickListener(this);
		btnSaveAddress.setOnClickListener(this);
		btnSavePhone.setOnClickListener(this);
		btnSaveCharge.setOnClickListener(this);
		btnSaveImage.setOnClickListener(this);
		btnSaveDesc.setOnClickListener(this);
	}

	/**
	 * Request code 2: onActivityResult sends data.getData() to the crop screen.
	 */
	final void pickPhotoFromAlbumn() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择照片"), 2);
	}

	/**
	 * Request code 1: the camera writes to the file from getCameraTempFile, and onActivityResult
	 * then crops origUri.
	 */
	final void pickPhotoFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 1);
	}

	/**
	 * Writes the stadium to the local DAO in a background AsyncTask so the database work stays off
	 * the main thread.
	 */
	private void saveLocalStadium(final Stadium stadium) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				mStadiumDao.saveMyStadium(stadium);
				return null;
			}
		}.execute(new Void[0]);
	}

	private void setInputOK(TextView txt) {
		Drawable drawable = getResources().getDrawable(R.drawable.btn_ok);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	}

	/**
	 * Appends the "##" item that the grid shows as its add-photo button.
	 */
	private void showAddingImgBtn() {
		DragItem item = new DragItem();
		item.setName("##");
		selectImgItems.add(item);
	}

	/**
	 * Keeps the placeholder last: removes it, appends a checked item named oldUrl + "/" +
	 * photoName with addingIndex as its id and order, then re-appends it. The image field is only
	 * refreshed on the next getAndShowSelectedImg call.
	 */
	final void showNewPhoto(String photoName) {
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

	/**
	 * Checks the first grid item whose name equals city.
	 */
	private void showOldCity() {
		for (DragItem item : selectCityListItems) {
			if (item.getName().equals(city)) {
				item.setChecked(true);
				selectCityAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 重新读取传进来的图片
	 */
	private void showOldPhoto() {
		// Replaces the placeholder with one checked item per photo, adding a leading "/" when
		// missing and numbering ids from 1 to n, so addingIndex ends at n. For example, photos
		// "a.jpg" and "/b.jpg" become oldUrl + "/a.jpg" and oldUrl + "/b.jpg" with ids 1 and 2,
		// and the label reads "已添加2张照片". An empty list changes nothing.
		if (photos.size() > 0) {
			hideAddingImgBtn();
			addingIndex = 0;
			for (String url : photos) {
				DragItem item = new DragItem();
				item.setChecked(true);
				if (!url.startsWith("/"))
					url = "/" + url;
				item.setName(oldUrl + url);
				item.setBelongUserId(mAppContext.getLoginUserId());
				item.setId(++addingIndex);
				item.setOrderId(addingIndex);
				selectImgItems.add(item);
			}

			showAddingImgBtn();
			selectImgAdapter.notifyDataSetChanged();
			txtImage.setText("已添加" + addingIndex + "张照片");
		}
	}

	/**
	 * Checks every sport whose name matches one "/"-separated part of sport, the same format that
	 * getAndShowSelectedSport builds.
	 */
	private void showOldSport() {
		if (!TextUtils.isEmpty(sport)) {
			String[] oldSportArray = sport.split("/");
			for (String oldSport : oldSportArray)
				for (DragItem item : selectSportItems) {
					if (item.getName().equals(oldSport)) {
						item.setChecked(true);
						selectSportAdapter.notifyDataSetChanged();
					}
				}
		}
	}

	/**
	 * 第一次加载场地信息
	 */
	private void showStadium() {
		// Clearing isEditing first limits this to one run, so returning from the camera, crop or
		// city screens does not overwrite edits in progress. It fills the fields, labels and panel
		// inputs; selectAll makes typing replace the old text.
		if (isEditing == true && mStadium != null) {
			isEditing = false;

			// city
			city = CityHelper.getInstance(this).getCityNameById(mStadium.getCity_id());
			cityId = mStadium.getCity_id();
			txtCity.setText(city);
			showOldCity();

			// name
			name = mStadium.getName();
			editName.setText(name);
			editName.selectAll();
			txtName.setText(name);

			// sport
			sport = mStadium.getSportName(this);
			sportId = mStadium.getClasses();
			txtSport.setText(sport);
			showOldSport();

			// address
			address = mStadium.getAddress();
			if (!TextUtils.isEmpty(address)) {
				txtAddress.setText(address);
				editAddress.setText(address);
				editAddress.selectAll();
			}

			// phone
			phone = mStadium.getPhone();
			if (!TextUtils.isEmpty(phone)) {
				txtPhone.setText(phone);
				editPhone.setText(phone);
				editPhone.selectAll();
			}

			// price
			charge = mStadium.getPrice();
			// A price of "0" leaves the charge row showing its placeholder label, while charge
			// still holds "0".
			if (!TextUtils.isEmpty(charge) && !charge.equals("0")) {
				editCharge.setText(charge);
				editCharge.selectAll();
				txtCharge.setText(charge);
			}

			// image
			photos = mStadium.getPhotos(this);
			showOldPhoto();
			// Every loaded photo is checked, so this sets image to all of them without the oldUrl
			// prefix.
			getAndShowSelectedImg(); // 选择展示场面风光里的图片

			// description
			desc = mStadium.getIntro();
			if (!TextUtils.isEmpty(desc)) {
				txtDesc.setText(desc);
				editDesc.setText(desc);
				editDesc.selectAll();
			}

		}

	}

	/**
	 * Uploads pictureFile. The outcome arrives through the broadcast handled in initReceiver.
	 */
	private void startUpload() {

		if (pictureFile.exists()) {
			ApiClient.uploadImg(AddStadiumActivity.this, pictureFile);
		} else {
			UiHelper.ToastMessage(this, "选择照片出错，请重试！");
		}
	}

	/**
	 * 更新场地信息
	 */
	final void updateStadium() {
		// Sends the same fields as addStadium plus mStadium's id. The reply is tagged
		// REQ_EDIT_STADIUM.
		mApiClient.editStadium(mHttpClient, "" + mStadium.getStadiumId(), mAppContext.getLoginUserId(), cityId, name, sportId, address, phone, charge,
				image, desc, AppConfig.REQ_EDIT_STADIUM);
	}

	/**
	 * Checks city, sport, name and address in that order and shows a toast for the first one
	 * missing. Phone, charge, image and description may be empty.
	 */
	private boolean validInput() {
		if (TextUtils.isEmpty(city)) {
			UiHelper.ToastMessage(AddStadiumActivity.this, "请选择所在地区");
			return false;
		} else if (TextUtils.isEmpty(sport) || sportId == "-1") {
			UiHelper.ToastMessage(AddStadiumActivity.this, "请选择地点类型");
			return false;
		} else if (TextUtils.isEmpty(name)) {
			UiHelper.ToastMessage(AddStadiumActivity.this, "请输入名称");
			return false;
		} else if (TextUtils.isEmpty(address)) {
			UiHelper.ToastMessage(AddStadiumActivity.this, "请输入详细地址");
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1: // 拍照
				if (origUri != null) {
					getCropPhoto(origUri);
				}
				break;
			case 2: // 相册
				getCropPhoto(data.getData());
				break;
			case 0: // 设置照片
				startUpload();
				break;
			// Only a non-empty city name replaces city and cityId. popCity is hidden directly,
			// without the fade.
			case AppConfig.INTENT_SELECT_CITY: // 选择其他城市
				if (!TextUtils.isEmpty(data.getStringExtra("select_city_name"))) {
					city = data.getStringExtra("select_city_name");
					cityId = data.getStringExtra("select_city_id");
					txtCity.setText(city);
					popCity.setVisibility(View.GONE);
				}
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

		// The top-bar buttons are handled first; none of the branches in the chain below match
		// them.
		if (v == btnLeft) {
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_right);
		} else if (v == btnRight) {
			if (validInput()) {
				// The save request is sent only after the user confirms in this dialog.
				UiHelper.showHintDialog(AddStadiumActivity.this, "提示", "是否保存场地？", "确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A stadium being edited, or one already saved here, is updated in place.
						if (mStadium != null) {
							updateStadium();
						} else {
							addStadium();
						}
					}
				}, "取消", null);
			}
		}
		// Both a row and its label open the same panel through showLayout, which also closes any
		// other panel.
		if (v == layoutCity || v == txtCity) {
			showLayout(popCity);
		} else if (v == layoutSport || v == txtSport) {
			showLayout(popSport);
		} else if (v == layoutName || v == txtName) {
			showLayout(popName);
			editName.requestFocus();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(scrollMain, 0); // 显示软键盘
				}
			});
		} else if (v == layoutAddress || v == txtAddress) {
			showLayout(popAddress);
			editAddress.requestFocus();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(scrollMain, 0); // 显示软键盘
				}
			});
		} else if (v == layoutPhone || v == txtPhone) {
			showLayout(popPhone);
			editPhone.requestFocus();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(scrollMain, 0); // 显示软键盘
				}
			});
		} else if (v == layoutCharge || v == txtCharge) {
			showLayout(popCharge);
			editCharge.requestFocus();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(scrollMain, 0); // 显示软键盘
				}
			});
		} else if (v == layoutImage || v == txtImage) {
			showLayout(popImage);
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(scrollMain, 0); // 显示软键盘
				}
			});
		} else if (v == layoutDesc || v == txtDesc) {
			showLayout(popDesc);
			editDesc.requestFocus();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(scrollMain, 0); // 显示软键盘
				}
			});
		} else if (v == btnSaveSport) {
			// Sport and image are committed from the current checks. The text panels below copy
			// their EditText into the field; an empty input shows the placeholder label and sets
			// the field to "".
			getAndShowSelectedSport();
			hideLayout(popSport);
		} else if (v == btnSaveName) {
			if (!TextUtils.isEmpty(editName.getText().toString())) {
				txtName.setText(editName.getText().toString());
			} else {
				txtName.setText("场地名称");
			}
			hideLayout(popName);
			name = editName.getText().toString();
		} else if (v == btnSaveAddress) {
			if (!TextUtils.isEmpty(editAddress.getText().toString())) {
				txtAddress.setText(editAddress.getText().toString());
			} else {
				txtAddress.setText("场地地址");
			}
			hideLayout(popAddress);
			address = editAddress.getText().toString();
		} else if (v == btnSavePhone) {
			if (!TextUtils.isEmpty(editPhone.getText().toString())) {
				txtPhone.setText(editPhone.getText().toString());
			} else {
				txtPhone.setText("联系方式");
			}
			hideLayout(popPhone);
			phone = editPhone.getText().toString();
		} else if (v == btnSaveCharge) {
			if (!TextUtils.isEmpty(editCharge.getText().toString())) {
				txtCharge.setText(editCharge.getText().toString());
			} else {
				txtCharge.setText("场地价格");
			}
			hideLayout(popCharge);
			charge = editCharge.getText().toString();
		} else if (v == btnSaveImage) {
			getAndShowSelectedImg();
			hideLayout(popImage);
		} else if (v == btnSaveDesc) {
			if (!TextUtils.isEmpty(editDesc.getText().toString())) {
				txtDesc.setText(editDesc.getText().toString());
			} else {
				txtDesc.setText("场地介绍");
			}
			hideLayout(popDesc);
			desc = editDesc.getText().toString();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before initView, and initView runs before initData, because initData's
		// grid setup needs the views.
		super.onCreate(savedInstanceState);
		StatService.trackCustomEvent(this, "AddStadiumActivity", "");

		setContentView(R.layout.activity_add_stadium);
		// The keyboard stays hidden on entry; onClick shows it when a panel opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in initReceiver.
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// In edit mode, the first resume loads the stadium into the form; later resumes do
		// nothing.
		showStadium();
	}

	@Override
	public void parseData(int reqId, Object reqData, String response) {
		// Add and edit responses are both parsed by handleAddStadium, with this activity passed
		// in.
		switch (reqId) {
		case AppConfig.REQ_ADD_STADIUM:
		case AppConfig.REQ_EDIT_STADIUM:
			mApiClient.handleAddStadium(reqId, reqData, response, this);
			break;
		}
	}

	public void pickPhoto() {
		List<String> strings = new ArrayList<String>();
		strings.add("相册");
		strings.add("拍照");
		UiHelper.showListDialog(AddStadiumActivity.this, "选择照片", strings, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dialog item 0 is the album and item 1 is the camera; the position is read from
				// the clicked view's MyDialog tag.
				switch (((MyDialog) v.getTag()).getClickPosition()) {
				case 0:
					pickPhotoFromAlbumn();
					break;
				case 1:
					pickPhotoFromCamera();
					break;
				}
			}
		}, "", null, "", null, true);
	}

	@Override
	public void showData(int reqId, Object reqData, Object data) {
		// On success, mStadium takes the server's Stadium, which becomes the activity result under
		// "stadium" and is saved locally. The screen stays open, and later saves call
		// updateStadium.
		switch (reqId) {
		case AppConfig.REQ_ADD_STADIUM:
			if (data != null && data instanceof Stadium) {
				mStadium = (Stadium) data;
				setResult(RESULT_OK, new Intent().putExtra("stadium", mStadium));
				UiHelper.ToastMessage(AddStadiumActivity.this, "新增场地成功");
				saveLocalStadium(mStadium);
			}
			break;
		case AppConfig.REQ_EDIT_STADIUM:
			if (data != null && data instanceof Stadium) {
				mStadium = (Stadium) data;
				setResult(RESULT_OK, new Intent().putExtra("stadium", mStadium));
				UiHelper.ToastMessage(AddStadiumActivity.this, "修改场地成功");
				saveLocalStadium(mStadium);
			}
			break;
		}
	}

	public void showLayout(View view) {
		// Reads the target's visibility before hiding all eight panels, then flips it. With the
		// name panel open, tapping name closes it; tapping address closes name and opens address.
		int visibility = view.getVisibility();
		popCity.setVisibility(View.GONE);
		popSport.setVisibility(View.GONE);
		popName.setVisibility(View.GONE);
		popAddress.setVisibility(View.GONE);
		popPhone.setVisibility(View.GONE);
		popCharge.setVisibility(View.GONE);
		popImage.setVisibility(View.GONE);
		popDesc.setVisibility(View.GONE);
		view.setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
	}
}

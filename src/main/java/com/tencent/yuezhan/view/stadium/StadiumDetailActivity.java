/*
 * Displays one venue and lets the user favourite it, pick it for the caller, or edit it. The venue
 * comes from a server fetch when a "stadium_id" extra is given, or else from the page data held by
 * the app context. showStadium stores it in mStadium, fills the views and syncs the favourite
 * toggle. Favourite changes go to the server, and the reply's favourite flag replaces the local
 * one. Editing hands the venue to AddStadiumActivity through page data and repaints with the venue
 * that screen returns.
 */
package com.tencent.yuezhan.view.stadium;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.bean.Stadium;
import com.tencent.yuezhan.common.ApiClient;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.helper.AsyncDataParser;
import com.tencent.yuezhan.helper.AsyncHttpHelper;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.view.base.BaseActivity;

/**
 * 场地详情: a stadium from the "stadium_id" extra or else the page data. It can be favourited, chosen
 * (operation_type 102) and edited; on leaving, the stadium goes back as page data and, with
 * RESULT_OK, as "stadium" with "favourited", false once it is neither the user's own nor a favourite.
 */
public class StadiumDetailActivity extends BaseActivity implements View.OnClickListener, AsyncDataParser {

	/**
	 * operation_type value that makes the pick button visible.
	 */
	static final int OPERATION_SELECT = 102;

	private Stadium mStadium;
	private TextView txTitle;
	private TextView txSport;
	private TextView txAddress;
	private TextView txPhone;
	private TextView txCharge;
	private TextView txIntro;
	private ImageView imgStadium;
	private ToggleButton btnFavourite;
	private Button btnSelect;
	private Button btnEdit;
	private ApiClient mApiClient;
	private AsyncHttpHelper mHttpClient;
	/**
	 * True while the code itself sets the toggle, so the change listener does not take that change
	 * for a user tap and send a request.
	 */
	private boolean isShowing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stadium_detail);
		txTitle = (TextView) findViewById(R.id.main_title);
		txSport = (TextView) findViewById(R.id.tx_sport);
		txAddress = (TextView) findViewById(R.id.tx_address);
		txPhone = (TextView) findViewById(R.id.tx_phone);
		txCharge = (TextView) findViewById(R.id.tx_charge);
		txIntro = (TextView) findViewById(R.id.tx_intro);
		imgStadium = (ImageView) findViewById(R.id.img_stadium);
		btnFavourite = (ToggleButton) findViewById(R.id.btn_favourite);
		btnSelect = (Button) findViewById(R.id.btn_select);
		btnEdit = (Button) findViewById(R.id.btn_header_right);
		findViewById(R.id.main_header_left).setOnClickListener(this);
		btnSelect.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		// A user tap sends the new state to the server. Without a login the toggle is flipped
		// back. Before any venue is loaded, the tap is ignored.
		btnFavourite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (isShowing || mStadium == null) {
					return;
				}
				if (!mAppContext.isLogin(true)) {
					setFavourite(!checked);
					return;
				}
				mApiClient.collectStadium(mHttpClient, mAppContext.getLoginUserId(),
						String.valueOf(mStadium.getStadiumId()), checked, AppConfig.REQ_ADD_STADIUM_COLLECTION);
			}
		});
		btnSelect.setVisibility(getIntent().getIntExtra("operation_type", 0) == OPERATION_SELECT
				? View.VISIBLE : View.GONE);
		mApiClient = ApiClient.getInstance(this);
		mHttpClient = new AsyncHttpHelper(this, this);
		Object page = mAppContext.getPageData(true);
		// -1 is the default and means no extra. Page data is used only if it holds a Stadium. With
		// neither, the views stay empty, and the pick and edit buttons fall through to a back
		// press.
		int stadiumId = getIntent().getIntExtra("stadium_id", -1);
		if (stadiumId != -1) {
			mApiClient.getStadium(mHttpClient, String.valueOf(stadiumId), mAppContext.getLoginUserId(),
					AppConfig.REQ_GET_STADIUM);
		} else if (page instanceof Stadium) {
			showStadium((Stadium) page);
		}
	}

	/**
	 * Sets the toggle without triggering a favourite request; isShowing guards the listener for
	 * the duration of the call.
	 */
	private void setFavourite(boolean favourite) {
		isShowing = true;
		btnFavourite.setChecked(favourite);
		isShowing = false;
	}

	/**
	 * A venue counts as a favourite only when its favorite field is exactly "1"; null or any other
	 * value counts as false.
	 */
	private boolean isFavourite() {
		return mStadium != null && "1".equals(mStadium.getFavorite());
	}

	private void showStadium(Stadium stadium) {
		mStadium = stadium;
		txTitle.setText(stadium.getName());
		txSport.setText(stadium.getSportName(this));
		// Missing fields show as empty text after their label instead of "null".
		txAddress.setText("地址：" + nonNull(stadium.getAddress()));
		txPhone.setText("电话：" + nonNull(stadium.getPhone()));
		txCharge.setText("价格：" + nonNull(stadium.getPrice()));
		txIntro.setText(nonNull(stadium.getIntro()));
		String face = stadium.getFace(this);
		if (!TextUtils.isEmpty(face)) {
			mAppContext.displayRectImg(face, imgStadium);
		}
		setFavourite(isFavourite());
	}

	private static String nonNull(String text) {
		return text == null ? "" : text;
	}

	@Override
	public void onClick(View v) {
		// Picking returns the venue as "stadium" and finishes directly, skipping onBackPressed. No
		// "favourited" flag and no page data are set on this path.
		if (v == btnSelect && mStadium != null) {
			setResult(RESULT_OK, new Intent().putExtra("stadium", mStadium));
			finish();
		} else if (v == btnEdit && mStadium != null) {
			// The edit screen reads the venue from page data, and its result comes back through
			// onActivityResult.
			if (mAppContext.isLogin(true)) {
				mAppContext.putPageData(mStadium);
				Intent intent = new Intent(this, AddStadiumActivity.class);
				intent.putExtra(AppConfig.DEFINE_INTENT_TYPE, AppConfig.INTENT_EDIT_STADIUM);
				startActivityForResult(intent, AppConfig.INTENT_EDIT_STADIUM);
			}
		} else {
			// Any other click, the header's left button here, or a pick or edit before a venue is
			// loaded, leaves as a back press.
			onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK carrying a Stadium repaints; any other result leaves the shown venue
		// unchanged.
		if (resultCode == RESULT_OK && data.getSerializableExtra("stadium") instanceof Stadium) {
			showStadium((Stadium) data.getSerializableExtra("stadium"));
		}
	}

	@Override
	public void onBackPressed() {
		// The venue goes back both as page data and as the result. "favourited" is true for a
		// favourite, or when the venue's owner id equals the login user id. For example, an
		// unfavourited venue the user added still reports true.
		if (mStadium != null) {
			mAppContext.putPageData(mStadium);
			setResult(RESULT_OK, new Intent().putExtra("stadium", mStadium).putExtra("favourited",
					isFavourite() || mAppContext.getLoginUserId().equals(mStadium.getUserId())));
		}
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_to_right);
	}

	@Override
	public void parseData(int what, Object params, String result) {
		if (what == AppConfig.REQ_GET_STADIUM) {
			Stadium stadium = mApiClient.handleStadium(result, "获取场地失败");
			if (stadium != null) {
				showStadium(stadium);
			}
		} else if (what == AppConfig.REQ_ADD_STADIUM_COLLECTION) {
			Stadium stadium = mApiClient.handleStadium(result, "收藏失败，请重试");
			if (stadium != null) {
				// Only the favourite flag is taken from the reply; the other shown fields stay as
				// they were.
				mStadium.setFavorite(stadium.getFavorite());
				UiHelper.ToastMessage(this, isFavourite() ? "收藏成功" : "已取消收藏");
			}
			// This runs even when the reply fails, so a tap the server did not confirm is undone
			// and the toggle matches the last known flag.
			setFavourite(isFavourite());
		}
	}
}

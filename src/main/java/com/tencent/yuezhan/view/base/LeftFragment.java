/*
 * Builds the sliding menu's content: a header with avatar, login and settings buttons and user
 * details, and a list of menu entries. The hosting activity calls initSlidingMenu to inflate the
 * view eagerly, and onCreateView reuses that view rather than inflating a new one. The list has a
 * lite mode (three fixed entries, up to four classes, then an expand entry) and a full mode (every
 * class, then a collapse entry), and toggleMenuItem switches between them. Header clicks go to a
 * LeftTopButtonClickListener, and list clicks go to a listener that is applied whether it is set
 * before or after the view exists.
 */
package com.tencent.yuezhan.view.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.adapter.MenuAdapter;
import com.tencent.yuezhan.bean.DragItem;
import com.tencent.yuezhan.bean.Menu;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.widget.FaceWidget;

import java.util.List;

public class LeftFragment extends Fragment implements View.OnClickListener {
	private AppContext mAppContext;
	private AppConfig mAppConfig;

	private View rootView;
	private Activity mActivity;

	private ListView mListView;
	private MenuAdapter mAdapter;
	private FaceWidget faceWidget;
	private LinearLayout layoutInfo;
	private TextView btnLogin;
	private ImageButton btnSettings;
	private TextView nickname;
	private ImageButton gender;
	private TextView pointCount;
	/**
	 * initView calls showLiteMenu, which sets this flag to true again whenever a view is built.
	 */
	private boolean isShowingLiteMenu = true;

	private AdapterView.OnItemClickListener mClickListener;

	private LeftTopButtonClickListener mLeftTopButtonClickListener;

	private View initView(Activity activity) {
		// The view is inflated with a null parent because it is built before any container is
		// known.
		rootView = LayoutInflater.from(activity).inflate(
				R.layout.activity_left_menu, null);

		mListView = (ListView) rootView.findViewById(R.id.menu_listview);
		mListView.setCacheColorHint(0);
		mListView.setDividerHeight(0);
		btnLogin = (TextView) rootView.findViewById(R.id.btn_login_text);
		faceWidget = (FaceWidget) rootView.findViewById(R.id.face_widget);
		layoutInfo = (LinearLayout) rootView.findViewById(R.id.layout_info);
		btnSettings = (ImageButton) rootView.findViewById(R.id.btn_setting);
		nickname = (TextView) rootView.findViewById(R.id.nickname);
		gender = (ImageButton) rootView.findViewById(R.id.btn_gender);
		pointCount = (TextView) rootView.findViewById(R.id.point_count);

		faceWidget.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
		mAdapter = new MenuAdapter(activity);
		mListView.setAdapter(mAdapter);
		// showLiteMenu reads mActivity, so initView depends on initSlidingMenu having set it
		// first.
		showLiteMenu();
		// A listener set before the view existed is attached here; one set later is attached by
		// setOnItemClickListener.
		if (mClickListener != null) {
			mListView.setOnItemClickListener(mClickListener);
		}
		return rootView;
	}

	public LeftTopButtonClickListener getHeaderClickListener() {
		return mLeftTopButtonClickListener;
	}

	public MenuAdapter getmAdapter() {
		return mAdapter;
	}

	/**
	 * Must run before showUserInfo or the menu builders, because they use mAppContext and the
	 * views inflated here.
	 */
	public void initSlidingMenu(Activity activity) {
		this.mActivity = activity;
		mAppConfig = AppConfig.getInstance(mActivity);
		mAppContext = (AppContext) mActivity.getApplicationContext();
		initView(mActivity);
		showUserInfo();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by comparing view identity with the stored views. If no listener
		// is set, the click is dropped.
		if (v == btnLogin) {
			if (mLeftTopButtonClickListener != null) {
				mLeftTopButtonClickListener.onLoginClick();
			}
		} else if (v == btnSettings) {
			if (mLeftTopButtonClickListener != null) {
				mLeftTopButtonClickListener.onSettingClick();
			}
		} else if (v == faceWidget) {
			if (mLeftTopButtonClickListener != null) {
				mLeftTopButtonClickListener.onHeadClick();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the view already built by initSlidingMenu. If none exists, it inflates one using
		// the fragment's own activity.
		return rootView == null ? initView(getActivity()) : rootView;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
		this.mClickListener = clickListener;
		if (mListView != null) {
			mListView.setOnItemClickListener(mClickListener);
		}
	}

	public void setOnLeftTopButtonClickListener(
			LeftTopButtonClickListener leftTopButtonClickListener) {
		this.mLeftTopButtonClickListener = leftTopButtonClickListener;
	}

	public void setmAdapter(MenuAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}

	public void showAllMenu() {
		isShowingLiteMenu = false;
		mAdapter.clear();

		// Full mode lists every class between the fixed entries and the collapse entry. For
		// example, 6 classes give 3 + 6 + 1 = 10 entries.
		mAdapter.add(new Menu("首页"));
		mAdapter.add(new Menu("我的"));
		mAdapter.add(new Menu("场地"));

		List<DragItem> selected = mAppContext.getClasses();
		if (selected != null) {
			for (int i = 0; i < selected.size(); i++) {
				mAdapter.add(new Menu(selected.get(i).getName(), selected
						.get(i).getId()));
			}
		}

		mAdapter.add(new Menu("收起"));

		mAdapter.notifyDataSetChanged();
	}

	public void showLiteMenu() {
		isShowingLiteMenu = true;
		if (mAdapter != null) {
			mAdapter.clear();
		} else {
			// Creates an adapter when none exists yet; initView creates the adapter before calling
			// this, so that path finds one.
			mAdapter = new MenuAdapter(mActivity);
		}

		// Lite mode caps the class entries at four. For example, 6 classes give 3 + 4 + 1 = 8
		// entries, and 2 classes give 3 + 2 + 1 = 6.
		mAdapter.add(new Menu("首页"));
		mAdapter.add(new Menu("我的"));
		mAdapter.add(new Menu("场地"));

		mAppContext = (AppContext) mActivity.getApplicationContext();
		List<DragItem> selected = mAppContext.getClasses();
		if (selected != null) {
			// the lite menu shows at most the first four classes
			for (int i = 0; i < 4 && i < selected.size(); i++) {
				mAdapter.add(new Menu(selected.get(i).getName(), selected
						.get(i).getId()));
			}
		}

		mAdapter.add(new Menu("更多"));

		mAdapter.notifyDataSetChanged();
	}

	public void showUserInfo() {
		// When logged in, the avatar and info block are shown and the login button is hidden;
		// otherwise the reverse.
		if (mAppContext.isLogin(false)) {
			faceWidget.setVisibility(View.VISIBLE);
			layoutInfo.setVisibility(View.VISIBLE);
			btnLogin.setVisibility(View.GONE);
			nickname.setText(mAppContext.getLoginUser().getName());
			mAppContext.displayLoginUserFace(faceWidget.getImageView());

			// A sex value of "1" selects the man icon, and any other value selects the woman icon.
			if (mAppContext.getLoginUser().getSex().equals("1")) {
				gender.setImageResource(R.drawable.man_grey);
			} else {
				gender.setImageResource(R.drawable.woman_grey);
			}

		} else {
			// INVISIBLE keeps the header's layout space so the list does not shift when the user
			// logs out.
			faceWidget.setVisibility(View.INVISIBLE);
			layoutInfo.setVisibility(View.INVISIBLE);
			btnLogin.setVisibility(View.VISIBLE);
		}
	}

	public void toggleMenuItem() {
		// Each call flips between the two modes and rebuilds the adapter's contents from the
		// current class list.
		if (isShowingLiteMenu) {
			showAllMenu();
		} else {
			showLiteMenu();
		}
	}

	/**
	 * LeftActivity implements this interface to receive header button clicks.
	 */
	public interface LeftTopButtonClickListener {
		public void onLoginClick();

		public void onHeadClick();

		public void onSettingClick();
	}
}

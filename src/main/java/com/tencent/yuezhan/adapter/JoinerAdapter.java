/*
 * Lists the users who joined a game, showing gender icon, name, join time, avatar and, depending
 * on who is looking, a phone number. The phone line follows isShowPhone and the user's pub flag,
 * while a tap opens the user's home page with a separate showPhone decision passed along. Both
 * decisions compare the logged-in user against the game's hoster and the partners from index 1
 * onward.
 */
package com.tencent.yuezhan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.bean.Game;
import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.utils.DateUtil;
import com.tencent.yuezhan.widget.FaceWidgetSmall;

import java.util.ArrayList;
import java.util.List;

public class JoinerAdapter extends BaseAdapter {
	private List<User> list = new ArrayList<User>();
	Activity mContext;
	private AppContext mAppContext;
	private LinearLayout itemView;
	private final Game mGame;
	private View.OnClickListener mClickListener;

	public JoinerAdapter(Activity context, Game game) {
		mGame = game;
		mContext = context;
		mAppContext = (AppContext) mContext.getApplicationContext();
		// One listener for every row; it reads the user from the R.id.tag_user tag that getView
		// sets on the avatar, the creator frame and the row itself, so a tap on any of them opens
		// the same profile.
		mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User user = (User) v.getTag(R.id.tag_user);
				if (user != null) {
					UiHelper.goToUserHome(mContext, user.getUserId(), showPhone(user));
				}
			}
		};
	}

	/**
	 * Counts only a logged-in viewer; partner 0 is skipped, matching the other checks that start
	 * at index 1.
	 */
	private boolean checkIsJoined() {
		if (mAppContext.isLogin(false)) {
			for (int i = 1; i < mGame.getPartners().size(); i++) {
				if (mGame.getPartners().get(i).getUserId().equals(mAppContext.getLoginUserId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when the viewer hosts the game or has joined it; the result depends only on the viewer,
	 * so it is the same for every row.
	 */
	private boolean isShowPhone(User user) {
		User loginUser = mAppContext.getLoginUser();
		if (loginUser.getUserId() != null && loginUser.getUserId().equals(mGame.getHoster().getUserId())) {
			return true;
		}

		return checkIsJoined();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public User getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_joiner, null);
		}
		User user = list.get(position);
		if (user != null) {
			TextView nickname = (TextView) view.findViewById(R.id.tx_nickname);
			TextView phone = (TextView) view.findViewById(R.id.tx_phone);
			TextView joinTime = (TextView) view.findViewById(R.id.join_time);
			FrameLayout frame_start = (FrameLayout) view.findViewById(R.id.btn_creater);
			ImageButton bitmap = (ImageButton) view.findViewById(R.id.btn_gender);
			// Any sex value other than "1" gets the second icon.
			bitmap.setImageResource(user.getSex().equals("1") ? R.drawable.man_blue : R.drawable.woman_red);
			nickname.setText(user.getName());
			// The number shows when the viewer is hoster or joiner, or when the user's pub flag is
			// "1"; otherwise the line is hidden though its text is still set.
			if (isShowPhone(user) || user.getPub().equals("1")) {
				phone.setVisibility(View.VISIBLE);
				phone.setText("TEL：" + user.getPhone());
			} else {
				phone.setVisibility(View.GONE);
				phone.setText("TEL：" + (user.getPub().equals("1") ? user.getPhone() : "对方不公开号码"));
			}
			joinTime.setText(DateUtil.friendlyTime(user.getJoinTime()));

			FaceWidgetSmall face = (FaceWidgetSmall) view.findViewById(R.id.face_widget);
			mAppContext.displayFaceSmall(user.getProfile(), face.getImageView());
			itemView = (LinearLayout) view.findViewById(R.id.list_item);
			itemView = (LinearLayout) view.findViewById(R.id.list_item);
			// Odd rows use the first white background and even rows the second, the reverse parity
			// of GameAdapter.
			itemView.setBackgroundResource(position % 2 == 1 ? R.drawable.selector_yuezhan_white1 : R.drawable.selector_yuezhan_white2);
			face.setTag(R.id.tag_user, user);
			frame_start.setTag(R.id.tag_user, user);
			view.setTag(R.id.tag_user, user);
			face.setOnClickListener(mClickListener);
			frame_start.setOnClickListener(mClickListener);
			view.setOnClickListener(mClickListener);
		}
		return view;
	}

	/**
	 * Decides the flag passed to the user home page: always true for the game's hoster; otherwise
	 * true only when a logged-in viewer is a joined partner and the tapped user is the hoster. A
	 * joiner tapping the hoster gets true, tapping another joiner gets false.
	 */
	public boolean showPhone(User user) {
		if (!mAppContext.getLoginUser().getUserId().equals(this.mGame.getHoster().getUserId())) {
			if (mAppContext.isLogin(false)) {
				for (int i = 1; i < mGame.getPartners().size(); i++) {
					if (mGame.getPartners().get(i).getUserId().equals(mAppContext.getLoginUserId())) {
						if (user.getUserId().equals(this.mGame.getHoster().getUserId())) {
							return true;
						}
					}
				}
			}

			return false;
		} else {
			return true;
		}
	}

	/**
	 * Replaces the list reference without notifying the view.
	 */
	public void updateList(List<User> list) {
		this.list = list;
	}

}

/*
 * Shows only the avatars of a game's joiners, each tappable to open that user's home page. The
 * tapped user travels as the avatar's plain view tag, and showPhone decides the flag passed along
 * by the same rule as JoinerAdapter.
 */
package com.tencent.yuezhan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.bean.Game;
import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.widget.FaceWidgetSmall;

import java.util.ArrayList;
import java.util.List;

public class JoinerAdapterLite extends BaseAdapter {
	private List<User> list = new ArrayList<User>();
	Activity mContext;
	private AppContext mAppContext;
	private LinearLayout itemView;
	private View.OnClickListener mClickListener;
	private boolean isHoster = false;
	private Game mGame;

	public JoinerAdapterLite(Activity context, Game game) {
		this.mGame = game;
		mContext = context;
		mAppContext = (AppContext) mContext.getApplicationContext();
		// Reads the user from the unkeyed view tag set in getView; a view without a tag is
		// ignored.
		mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					User user = (User) v.getTag();
					if (user != null) {
						UiHelper.goToUserHome(mContext, user.getUserId(), showPhone(user));
					}
				}
			}
		};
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
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_joiner_lite, null);
		}
		User user = list.get(position);
		// A null entry leaves a recycled row showing its previous avatar, tag and listener.
		if (user != null) {
			FaceWidgetSmall face = (FaceWidgetSmall) view.findViewById(R.id.face_widget);
			mAppContext.displayFaceSmall(user.getProfile(), face.getImageView());
			face.setTag(user);
			face.setOnClickListener(mClickListener);
		}
		return view;
	}

	public void setHoster(boolean isHoster) {
		this.isHoster = isHoster;
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged.
	 */
	public void updateList(List<User> list) {
		this.list = list;
	}

	/**
	 * True whenever the viewer hosts the game; otherwise only when a logged-in viewer is a partner
	 * at index 1 or later and the given user is the hoster.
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

}

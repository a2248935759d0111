/*
 * Binds a list of Game records to recycled list rows, each showing time, title, the first
 * partner's avatar, a responder count, sport, a top marker and a charge label. getView asks
 * whether the logged-in user created or joined the game, using checkIsJoined, and switches the
 * whole colour scheme and option icons on that result. Row and option sizes come from static
 * dimensions measured by the first adapter constructed, so every instance shares them. The list is
 * held by reference; remove notifies the view, while updateList only swaps the reference.
 */
package com.tencent.yuezhan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.bean.Game;
import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.utils.DateUtil;
import com.tencent.yuezhan.utils.ImgParser;
import com.tencent.yuezhan.widget.FaceWidget;
import com.tencent.yuezhan.widget.RingButton;

import java.util.ArrayList;
import java.util.List;

public class GameAdapter extends BaseAdapter {

	private Context mContext;
	private List<Game> mList = new ArrayList<Game>();
	private UiHelper mDimens;
	private ImgParser mParser;
	private AppContext mAppContext;
	/**
	 * Shared by all instances and filled once: -1 (or 0 for margin) means not yet measured, so
	 * later constructors reuse the first screen width, item height and face margin.
	 */
	private static int width = -1;
	private static int height = -1;
	private static int margin = 0;

	/**
	 * Charge labels indexed by the clamped charge type in getView; the index can reach 3, so the
	 * array needs at least four entries.
	 */
	private String[] chargeTypes;

	public GameAdapter(Context context, List<Game> list) {
		mContext = context;
		mParser = new ImgParser(mContext);
		mAppContext = (AppContext) context.getApplicationContext();
		// The caller's list itself is kept, so changes made to it elsewhere appear once
		// notifyDataSetChanged is called.
		mList = list;
		mDimens = UiHelper.getInstance(mContext);

		chargeTypes = context.getResources().getStringArray(R.array.chargeTypes);

		if (width == -1 || height == -1) {
			width = mDimens.getScreenWidthPx();
			height = mDimens.getPx(R.dimen.game_list_item_height);
		}
		if (margin == 0)
			margin = (int) mContext.getResources().getDimension(R.dimen.face_margin);
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public Game getItem(int position) {

		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * True when the logged-in user appears among the partners from index 1 on; index 0 is skipped,
	 * the same entry whose avatar getView shows and which the responder count leaves out.
	 */
	private boolean checkIsJoined(Game game) {
		for (int i = 1; i < game.getPartners().size(); i++) {
			if (game.getPartners().get(i).getUserId().equals(mAppContext.getLoginUserId())) {
				return true;
			}
		}

		return false;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		GameViewHolder holder;
		// The holder is built only for a freshly inflated row; recycled rows carry it in their
		// tag. The item and both option views are forced to full screen width and the shared item
		// height.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_game, null);
			view.setTag(Integer.valueOf(position));
			holder = new GameViewHolder();
			holder.itemView = (FrameLayout) view.findViewById(R.id.layout_item);
			holder.opt1 = (TextView) view.findViewById(R.id.list_opt1);
			holder.opt2 = (TextView) view.findViewById(R.id.list_opt2);
			holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			holder.opt1.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			holder.opt2.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			holder.gameLayout = (LinearLayout) view.findViewById(R.id.layout_game);
			holder.face = (FaceWidget) view.findViewById(R.id.face_widget);
			holder.gameTitle = (TextView) view.findViewById(R.id.game_title);
			holder.gameTime = (TextView) view.findViewById(R.id.game_time);
			holder.gamePople = (TextView) view.findViewById(R.id.game_people);
			holder.gameType = (TextView) view.findViewById(R.id.game_type);
			holder.location = (ImageView) view.findViewById(R.id.game_location);
			holder.alert = (ImageView) view.findViewById(R.id.game_alert);
			holder.done = (ImageView) view.findViewById(R.id.game_done);
			holder.delete = (ImageView) view.findViewById(R.id.game_delete);
			holder.isTop = (ImageView) view.findViewById(R.id.img_top);
			view.setTag(holder);
			holder.chargeType = (RingButton) view.findViewById(R.id.charge_type);
		} else {
			holder = (GameViewHolder) view.getTag();
		}
		final Game game = mList.get(position);
		boolean isMyGame = false;
		// isMyGame is true when the user created the game or responded to it; it chooses the
		// colour scheme below and is stored on the holder.
		if (game.getUserId().equals(mAppContext.getLoginUserId()) || checkIsJoined(game)) {
			isMyGame = true;
		} else {
			isMyGame = false;
		}
		holder.gameTime.setText(DateUtil.date2StrWithWeek(game.getBeginTime()));
		// An empty or null title falls back to the stadium name followed by a fixed suffix.
		String title = TextUtils.isEmpty(game.getTitle()) ? game.getStadiumName() + "约战" : game.getTitle();
		holder.gameTitle.setText(title);
		// Only the first partner's avatar is loaded; with a null or empty partner list the
		// recycled image is left as it was.
		if (game.getPartners() != null && game.getPartners().size() > 0) {
			if (game.getPartners().get(0) != null) {
				mAppContext.displayFaceNormal(game.getPartners().get(0).getProfile(), holder.face.getImageView());
			}
		}
		holder.isTop.setVisibility(game.getIsTop() == 1 ? View.VISIBLE : View.GONE);
		if (isMyGame) {
			// The count excludes the first partner: three partners give 2, while a single partner
			// falls to the empty-state text.
			int size = game.getPartners().size() - 1;
			if (size > 0) {
				holder.gamePople.setText(size + "人应战");
			} else {
				holder.gamePople.setText("暂无应战");
			}
			holder.gameType.setText(mParser.parseBmp(game.getSportNameWhite(mContext), 2));
			holder.gameTitle.setTextColor(Color.WHITE);
			holder.gamePople.setTextColor(mContext.getResources().getColor(R.color.yuezhan_blue_text));
			holder.gameTime.setTextColor(Color.WHITE);
			holder.gameType.setTextColor(Color.WHITE);
			holder.gamePople.setBackgroundResource(R.drawable.bg_people_w);
			// Even and odd positions alternate between two background variants so adjacent rows
			// differ.
			holder.itemView.setBackgroundResource(position % 2 == 0 ? R.drawable.selector_yuezhan_blue1 : R.drawable.selector_yuezhan_blue2);
			Drawable drawable1 = mContext.getResources().getDrawable(R.drawable.yuezhan_yaoqing);
			// setCompoundDrawables draws nothing without bounds, so the icon gets its minimum
			// size; the same icon sits right of opt1 and left of opt2.
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
			holder.opt1.setCompoundDrawables(null, null, drawable1, null);
			holder.opt2.setCompoundDrawables(drawable1, null, null, null);
			holder.opt1.setBackgroundResource(position % 2 == 0 ? R.drawable.selector_yuezhan_orange1 : R.drawable.selector_yuezhan_orange2);
			holder.opt2.setBackgroundResource(position % 2 == 0 ? R.drawable.selector_yuezhan_orange1 : R.drawable.selector_yuezhan_orange2);
		} else {
			// Other users' games use grey text and white backgrounds, and zero responders shows a
			// different empty-state text from the own-game branch.
			int size = game.getPartners().size() - 1;
			if (size > 0) {
				holder.gamePople.setText(size + "人应战");
			} else {
				holder.gamePople.setText("等你来");
			}
			holder.gameType.setText(game.getSportTypeName(mContext));
			holder.gameTitle.setTextColor(mContext.getResources().getColor(R.color.yuezhan_grey_text));
			holder.gamePople.setTextColor(mContext.getResources().getColor(R.color.yuezhan_grey_text));
			holder.gameTime.setTextColor(mContext.getResources().getColor(R.color.yuezhan_grey_text));
			holder.gameType.setTextColor(mContext.getResources().getColor(R.color.yuezhan_grey_text));
			holder.gamePople.setBackgroundResource(R.drawable.bg_people_g);
			holder.itemView.setBackgroundResource(position % 2 == 0 ? R.drawable.selector_yuezhan_white1 : R.drawable.selector_yuezhan_white2);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.yuezhan_yingzhan);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.opt1.setCompoundDrawables(null, null, drawable, null);
			holder.opt2.setCompoundDrawables(drawable, null, null, null);
			holder.opt1.setBackgroundResource(position % 2 == 0 ? R.drawable.selector_yuezhan_white1 : R.drawable.selector_yuezhan_white2);
			holder.opt2.setBackgroundResource(position % 2 == 0 ? R.drawable.selector_yuezhan_white1 : R.drawable.selector_yuezhan_white2);
		}

		// Clamps the charge type into 0..3 before indexing chargeTypes: -2 becomes 0, 7 becomes 3,
		// 2 stays 2.
		int chargeType = game.getChargeType();
		if (chargeType < 0) {
			chargeType = 0;
		}
		if (chargeType > 3) {
			chargeType = 3;
		}
		holder.chargeType.setContent(chargeTypes[chargeType]);
		holder.gameLayout.setPadding(margin, 0, margin, 0);

		// Every branch rewrites all row state because recycled holders keep values from their last
		// position; both slide flags are set true for every row.
		holder.isMyGame = isMyGame;

		holder.canSlideLeft = true;
		holder.canSlideRight = true;

		view.setTag(holder);
		return view;
	}

	/**
	 * Removes the game at position, where an out-of-range index throws from List.remove, then
	 * refreshes the list view; the adapter itself is the lock.
	 */
	public synchronized void remove(int position) {

		mList.remove(position);
		this.notifyDataSetChanged();
	}

	/**
	 * Cached child views of one row plus flags describing it; getView stores it as the row view's
	 * tag and reads it back when the row is recycled.
	 */
	public static class GameViewHolder {

		public FrameLayout itemView;
		public LinearLayout gameLayout;
		public FaceWidget face;
		public TextView gameTitle;
		public TextView gameTime;
		public TextView gamePople;
		public TextView gameType;
		public ImageView location;
		public ImageView alert;
		public ImageView done;
		public ImageView delete;
		public ImageView isTop;
		public TextView opt1;
		public TextView opt2;
		public RingButton chargeType;

		public boolean canSlideLeft = false;
		public boolean canSlideRight = false;
		public boolean isMyGame = false;
	}

	/**
	 * Swaps the backing list without notifying; call notifyDataSetChanged afterwards for the rows
	 * to refresh.
	 */
	public void updateList(List<Game> list) {

		mList = list;
	}
}

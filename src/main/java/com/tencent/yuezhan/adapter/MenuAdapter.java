/*
 * Shows menu entries in two row kinds, class headers and plain items, with the two fixed expand
 * and collapse entries marked by an arrow icon. getItemViewType and getViewTypeCount keep the two
 * layouts in separate recycling pools, which getView relies on when it reuses a row without
 * checking its layout.
 */
package com.tencent.yuezhan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.bean.Menu;

public class MenuAdapter extends ArrayAdapter<Menu> {

	private Context context;

	public MenuAdapter(Context context) {
		super(context, 0);
		this.context = context;
	}

	/**
	 * Type 1 for class-name entries and 0 otherwise; values must stay below getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		return getItem(position).isClassName() ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Menu menuItem = getItem(position);
		LinearLayout itemView;
		if (convertView == null) {
			// The layout is chosen when a row is inflated; rows are recycled only within their view
			// type.
			itemView = (LinearLayout) LayoutInflater.from(getContext()).inflate(menuItem.isClassName() ? R.layout.list_item_menu_class : R.layout.list_item_menu, null);

		} else {
			itemView = (LinearLayout) convertView;
		}
		TextView title = (TextView) itemView.findViewById(R.id.row_title);
		// The two fixed names get a down or up arrow on the right; every other row clears its
		// drawables, since a recycled row may still carry an arrow.
		if (menuItem.getName().equals("更多") || menuItem.getName().equals("收起")) {
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rl.addRule(RelativeLayout.CENTER_IN_PARENT);
			Drawable drawable = context.getResources().getDrawable(menuItem.getName().equals("更多") ? R.drawable.yz_xiala : R.drawable.yz_shouqi);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			title.setCompoundDrawables(null, null, drawable, null);
			title.setCompoundDrawablePadding(8);
			title.setText(menuItem.getName());
		} else {
			title.setCompoundDrawables(null, null, null, null);
			title.setText(menuItem.getName());
		}
		// Odd positions use the dark selector and even positions the grey one.
		itemView.setBackgroundResource(position % 2 == 1 ? R.drawable.selector_left_menu_dark : R.drawable.selector_left_menu_grey);
		return itemView;
	}
}

/*
 * Lists Stadium objects for management, each row showing the name and a subtitle with phone and
 * price. An edit icon is visible only for stadiums whose user id matches the logged-in user.
 * remove and updateList change the backing list and redraw.
 */
package com.tencent.yuezhan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.bean.Stadium;
import com.tencent.yuezhan.common.AppContext;

import java.util.ArrayList;
import java.util.List;

public class StadiumManagerAdapter extends BaseAdapter {
    private Context mContext;
    private List<Stadium> mList = new ArrayList<Stadium>();
    private AppContext mAppContext;

    public StadiumManagerAdapter(Context context, List<Stadium> datas) {
        mContext = context;
        mAppContext = (AppContext) mContext.getApplicationContext();
        mList = datas;
    }

    public int getCount() {

        return mList.size();
    }

    public Stadium getItem(int position) {

        return mList.get(position);
    }

    public long getItemId(int position) {

        return 0;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_stadium_manager, null);
        }

        TextView title = (TextView) convertView.findViewById(R.id.tx_title);
        TextView subTitle = (TextView) convertView.findViewById(R.id.tx_sub_title);
        ImageView edit = (ImageView) convertView.findViewById(R.id.icon_edit);

        Stadium stadium = mList.get(position);
        title.setText(stadium.getName());
        // An empty phone or price each show "暂无"; unlike StadiumAdapter, a price of "0" is shown
        // as it is.
        subTitle.setText("联系方式："
                + (TextUtils.isEmpty(stadium.getPhone()) ? "暂无" : stadium.getPhone()) + "  " + "场地价格："
                + (TextUtils.isEmpty(stadium.getPrice()) ? "暂无" : stadium.getPrice()));

            // Both branches set visibility because rows are recycled; INVISIBLE keeps the icon's
            // space, so the row layout does not shift. An empty or null user id never shows the
            // icon.
            if (!TextUtils.isEmpty(stadium.getUserId()) && stadium.getUserId().equals(mAppContext.getLoginUserId())) {
                edit.setVisibility(View.VISIBLE);
            } else {
                edit.setVisibility(View.INVISIBLE);
            }
        return convertView;
    }

    /**
     * 删除操作
     * 
     * @param pos
     */
    public synchronized void remove(int pos) {

        // Removes from the list the caller passed in and redraws; a pos outside 0..getCount()-1
        // makes List.remove throw.
        mList.remove(pos);
        notifyDataSetChanged();
    }

    public void updateList(List<Stadium> datas) {
        mList = datas;
        notifyDataSetChanged();
    }
}

/*
 * Lists Stadium objects as rows with alternating backgrounds, showing name, sport, contact phone,
 * price and a face image. Row width, height and side padding are held in static fields that the
 * first constructor computes and all instances share. getView inflates a row only when no view is
 * recycled and sizes its item and two option views then. It rebinds every field on each call.
 * remove and updateList change the backing list and redraw.
 */
package com.tencent.yuezhan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.bean.Stadium;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.utils.ImgParser;
import com.tencent.yuezhan.widget.FaceWidget;

import java.util.ArrayList;
import java.util.List;

public class StadiumAdapter extends BaseAdapter {
    private Context mContext;
    private List<Stadium> mList = new ArrayList<Stadium>();
    private AppContext mAppContext;
    /**
     * These four fields point at whichever row was inflated most recently, not at the row being
     * bound.
     */
    private LinearLayout itemView;
    private LinearLayout mainView;
    private TextView opt1;
    private TextView opt2;
    private static int width = -1;
    private static int height = -1;
    private static int margin = 0;
    private UiHelper mDimens;
    private ImgParser mParser;

    public StadiumAdapter(Context context, List<Stadium> datas) {
        mContext = context;
        mAppContext = (AppContext) mContext.getApplicationContext();
        mList = datas;
        mDimens = UiHelper.getInstance(mContext);
        // The static sizes are filled once, by the first adapter constructed.
        if (width == -1 || height == -1) {
            width = mDimens.getScreenWidthPx();
            height = mDimens.getPx(R.dimen.game_list_item_height);
        }
        if (margin == 0) {
            margin = (int) mContext.getResources().getDimension(R.dimen.face_margin);
        }
        mParser = new ImgParser(context);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_stadium, null);
            mainView = (LinearLayout) convertView;
            itemView = (LinearLayout) convertView.findViewById(R.id.layout_stadium);
            opt1 = (TextView) convertView.findViewById(R.id.list_opt1);
            opt2 = (TextView) convertView.findViewById(R.id.list_opt2);
            // Sizing happens only when a row is inflated; recycled rows keep the sizes they
            // already have.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            opt1.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            opt2.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }
        // Looked up again because the field may still hold a different row's view after recycling.
        itemView = (LinearLayout) convertView.findViewById(R.id.layout_stadium);
        if (position % 2 == 0) {
            itemView.setBackgroundColor(mContext.getResources().getColor(R.color.yuezhan_white1));
        } else {
            itemView.setBackgroundColor(mContext.getResources().getColor(R.color.yuezhan_white2));
        }
        FaceWidget face = (FaceWidget) convertView.findViewById(R.id.face_widget);
        TextView name = (TextView) convertView.findViewById(R.id.tx_name);
        TextView sport = (TextView) convertView.findViewById(R.id.tx_city);
        TextView phone = (TextView) convertView.findViewById(R.id.tx_phone);
        TextView price = (TextView) convertView.findViewById(R.id.tx_charge);

        Stadium stadium = mList.get(position);
        name.setText(stadium.getName());
        sport.setText(stadium.getSportName(mContext));
        // An empty price or the string "0" shows "不详"; an empty phone shows "暂无".
        price.setText("场地价格："
                + (TextUtils.isEmpty(stadium.getPrice()) || stadium.getPrice().equals("0") ? "不详" : stadium.getPrice()));
        phone.setText("联系方式："
                + (TextUtils.isEmpty(stadium.getPhone()) ? "暂无" : stadium.getPhone()));
        
        itemView.setPadding(margin, 0, margin, 0);
        String url = stadium.getFace(mContext);
        // A non-empty face URL is loaded by displayRoundScaleImg; otherwise the default stadium
        // head image is set, which also replaces any image left from a recycled row.
        if (!TextUtils.isEmpty(url)) {
            mAppContext.displayRoundScaleImg(url, face.getImageView());
        } else {
            face.getImageView().setImageResource(R.drawable.default_stadium_head);
        }
        return convertView;
    }

    /**
     * 删除操作
     * 
     * @param pos
     */
    public synchronized void remove(int pos) {

        // Deletes from the caller's list, which this adapter holds by reference, then redraws.
        mList.remove(pos);
        notifyDataSetChanged();
    }

    public void updateList(List<Stadium> datas) {
        mList = datas;
        notifyDataSetChanged();
    }

}

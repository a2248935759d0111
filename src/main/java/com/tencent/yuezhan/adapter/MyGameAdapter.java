/*
 * Feeds a list of Game objects into a list view, one row per game, and styles each row by whether
 * its begin time has passed and by its status code. The constructor caches the application context
 * and an image parser. It also fills static fields, shared by every instance, with the row width,
 * row height and side padding. getView inflates a row and caches its child views in a
 * MyGameViewHolder on first use, then rebinds time, stadium name, responder count, status label,
 * colours and sport icon on every call. remove and updateList change the backing list and notify
 * the view.
 */
package com.tencent.yuezhan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.bean.Game;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.utils.DateUtil;
import com.tencent.yuezhan.utils.ImgParser;

import java.util.ArrayList;
import java.util.List;

public class MyGameAdapter extends BaseAdapter{

    private Context mContext;
    private List<Game> mList = new ArrayList<Game>();
    private AppContext mAppContext;
    private ImgParser mParser;
    /**
     * Shared by all instances and filled by the first constructor that finds them at -1; later
     * adapters reuse the same sizes.
     */
    private static int width = -1;
    private static int height = -1;
    /**
     * Side padding in pixels, read from R.dimen.face_margin whenever it is still 0, so a resource
     * value of 0 is re-read by each new adapter.
     */
    private static int margin = 0;
    private int colorBlueText;
    private UiHelper mDimens;
    
    public MyGameAdapter(Context context, List<Game> datas) {

        mContext = context;
        mAppContext = (AppContext) mContext.getApplicationContext();
        // The caller's list itself is kept, so remove later deletes from that same list object.
        mList = datas;
        mParser = new ImgParser(context);
        mDimens = UiHelper.getInstance(mContext);
        colorBlueText = mContext.getResources().getColor(R.color.yuezhan_blue_text);
        if(width == -1 || height == -1){
            width = mDimens.getScreenWidthPx();
            height = mDimens.getPx(R.dimen.game_list_item_height);
        }
        if(margin == 0){
            margin = (int) mContext.getResources().getDimension(R.dimen.face_margin);
        }
    }

    public int getCount() {

        return mList.size();
    }

    public Game getItem(int position) {

        return mList.get(position);
    }

    /**
     * Returns 0 for every position, so row ids do not tell rows apart.
     */
    public long getItemId(int position) {

        return 0;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {
        
        MyGameViewHolder holder;
        // Child views are looked up once per inflated row and stored in the tag; recycled rows
        // reuse that holder instead of calling findViewById again.
        if (convertView == null) {
            holder = new MyGameViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_game_mine, null);
            holder.itemView = (LinearLayout) convertView.findViewById(R.id.list_item);
            holder.opt1 = (TextView)convertView.findViewById(R.id.list_opt1);
            holder.opt2 = (TextView)convertView.findViewById(R.id.list_opt2);
            // The item view and both option views each get the full screen width and the fixed
            // item height.
            holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            holder.opt1.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            holder.opt2.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            holder.status = (TextView) convertView.findViewById(R.id.my_game_status);
            holder.sportImg = (TextView) convertView.findViewById(R.id.sport_img);
            holder.people = (TextView) convertView.findViewById(R.id.my_game_people);
            holder.point = (TextView) convertView.findViewById(R.id.my_game_point);
            holder.time = (TextView) convertView.findViewById(R.id.my_game_time);
            holder.statium = (TextView) convertView.findViewById(R.id.my_game_statium);
            holder.location = (ImageView) convertView.findViewById(R.id.game_location);
            holder.alert = (ImageView) convertView.findViewById(R.id.game_alert);
            holder.done = (ImageView) convertView.findViewById(R.id.game_done);
            holder.delete = (ImageView) convertView.findViewById(R.id.game_delete);
            convertView.setTag(holder);
        } else {
            holder = (MyGameViewHolder) convertView.getTag();
        }

        String text = "";
        Game game = mList.get(position);
        String time = DateUtil.date2StrWithWeek(game.getBeginTime());
        holder.time.setText(time);
        holder.statium.setText(game.getStadiumName());
        // The first partner entry is not counted as a responder: 3 partners give "2人应战", while 1
        // or 0 partners give "未有人应战".
        int partnerCount = game.getPartners().size() - 1;
        if (partnerCount > 0) {
            holder.people.setText(partnerCount + "人应战");
        } else {
            holder.people.setText("未有人应战");
        }

        
        int status = game.getStatus();
        holder.itemView = (LinearLayout) convertView.findViewById(R.id.list_item);
        // Games that DateUtil.isGameExpired reports as past, with an offset of 0, get both slide
        // flags cleared, and games still ahead get both set; nothing in this class reads the
        // flags.
        if( DateUtil.isGameExpired(game.getBeginTime(), 0)){ // 失效或完成
            holder.canSlideLeft = false;
            holder.canSlideRight = false;
            // Status 1 and 2 are the only codes handled; for any other code the label stays empty,
            // and the background and text colours keep whatever the recycled row last had.
            if (status == 1) {
                // Even and odd positions alternate between two variants of each background
                // selector.
                if(position % 2 == 0){
                    holder.itemView.setBackgroundResource(R.drawable.selector_yuezhan_black1);
                }else{
                    holder.itemView.setBackgroundResource(R.drawable.selector_yuezhan_black2);
                }
                text = "已失效";
                holder.time.setTextColor(Color.WHITE);
                holder.statium.setTextColor(Color.WHITE);
                holder.status.setTextColor(Color.WHITE);
                // parseBmp is given getSportNameWhite here and in every other branch, except an
                // upcoming status-1 game, which uses getSportName.
                holder.sportImg.setText(mParser.parseBmp(game.getSportNameWhite(mContext), 1));
            } else if (status == 2) {
                if(position % 2 == 0){
                    holder.itemView.setBackgroundResource(R.drawable.selector_yuezhan_green1);
                }else{
                    holder.itemView.setBackgroundResource(R.drawable.selector_yuezhan_green2);
                }
                text = "已完成";
                holder.time.setTextColor(Color.WHITE);
                holder.statium.setTextColor(Color.WHITE);
                holder.status.setTextColor(Color.WHITE);
                holder.sportImg.setText(mParser.parseBmp(game.getSportNameWhite(mContext), 1));
            }
        } else { //未失效
            holder.canSlideLeft = true;
            holder.canSlideRight = true;
            if (status == 1) {
                if(position % 2 == 0){
                    holder.itemView.setBackgroundResource(R.drawable.selector_yuezhan_white1);
                }else{
                    holder.itemView.setBackgroundResource(R.drawable.selector_yuezhan_white2);
                }
                // The label depends on whether the logged-in user is the host: the host sees "约战中"
                // and anyone else sees "应战中"; a host with a null user id also gets "应战中".
                if (game.getHoster().getUserId() != null
                        && game.getHoster().getUserId().equals(mAppContext.getLoginUserId())) {
                    text = "约战中";
                } else {
                    text = "应战中";
                }
                // Only upcoming games recolour the people text; past games leave it as it was last
                // set.
                holder.time.setTextColor(colorBlueText);
                holder.statium.setTextColor(colorBlueText);
                holder.people.setTextColor(colorBlueText);
                holder.status.setTextColor(colorBlueText);
                holder.sportImg.setText(mParser.parseBmp(game.getSportName(mContext), 1));
            } else if (status == 2) {
                if(position % 2 == 0){
                    holder.itemView.setBackgroundResource(R.drawable.selector_yuezhan_orange1);
                }else{
                    holder.itemView.setBackgroundResource(R.drawable.selector_yuezhan_orange2);
                }
                text = "已开战";
                holder.time.setTextColor(Color.WHITE);
                holder.statium.setTextColor(Color.WHITE);
                holder.people.setTextColor(Color.WHITE);
                // The alpha byte 0xB4 is 180 of 255.
                holder.status.setTextColor(0xB4FFFFFF); // alpha:70% white
                holder.sportImg.setText(mParser.parseBmp(game.getSportNameWhite(mContext), 1));
            }
            
        }

        holder.status.setText(text);
        // Padding is reapplied on every bind, to the left and right only, using the shared margin.
        holder.itemView.setPadding(margin, 0, margin, 0);
        
        
        return convertView;
    }
    

    /**
     * Caches a row's child views plus per-row slide flags; isMyGame defaults to true and is never
     * changed in this class.
     */
    public static class MyGameViewHolder {
        public LinearLayout itemView;
        public TextView opt1;
        public TextView opt2;
        public boolean isMyGame = true;
        public TextView status;
        public TextView sportImg;
        public TextView people;
        public TextView point;
        public TextView time;
        public TextView statium;
        public ImageView location;
        public ImageView alert;
        public ImageView done;
        public ImageView delete;
        public boolean canSlideLeft = false;
        public boolean canSlideRight = false;
    }


    /**
     * 删除操作
     * 
     * @param pos
     */
    public synchronized void remove(int pos) {

        // Deletes from the shared backing list, then notifies so the list view redraws; pos must
        // lie within 0..getCount()-1 or List.remove throws.
        mList.remove(pos);
        notifyDataSetChanged();
    }

    public void updateList(List<Game> datas){
        // Replaces the list reference rather than copying it, then redraws.
        mList = datas;
        notifyDataSetChanged();
    }
}

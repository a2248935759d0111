/*
 * Shows the replies on a game, each row with the author's avatar, gender icon, name, content and a
 * friendly timestamp. Tapping an avatar opens that author's home page through
 * UiHelper.goToUserHome. showPhone decides whether the phone number is shown there, using the game
 * set by the constructor or by setGame. The login name is captured once in the constructor, so the
 * current user's own replies show as "我".
 */
package com.tencent.yuezhan.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.bean.Game;
import com.tencent.yuezhan.bean.Reply;
import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.utils.DateUtil;
import com.tencent.yuezhan.widget.FaceWidgetSmall;

import java.util.ArrayList;
import java.util.List;

public class ReplyAdapter extends BaseAdapter {

    Activity mContext;
    private Game mGame;
    private List<Reply> list = new ArrayList<Reply>();
    private LinearLayout itemView;
    private AppContext mAppContext;
    private boolean isHoster = false;
    /**
     * Stays empty when no one is logged in at construction time.
     */
    private String myName = "";
    private View.OnClickListener mClickListener;

    public ReplyAdapter(Activity context, Game game) {
        mGame = game;
        mContext = context;
        mAppContext = (AppContext) mContext.getApplicationContext();

        mClickListener = new View.OnClickListener() {

            public void onClick(View v) {
                // The avatar's tag holds its User, set in getView.
                if (v.getTag() != null) {
                    User user = (User) v.getTag();
                    if (user == null) {
                        return;
                    }
                    // Prefers getUserId and falls back to getId when the user id is null or empty.
                    UiHelper.goToUserHome(mContext, TextUtils.isEmpty(user.getUserId()) ? user.getId()
                            : user.getUserId(), showPhone(user));
                }

            }
        };
        if (mAppContext.isLogin(false)) {
            myName = mAppContext.getLoginUser().getName();
        }
    }

    public int getCount() {

        return list.size();
    }

    public Reply getItem(int position) {

        return list.get(position);
    }

    public long getItemId(int position) {

        return 0;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_reply, null);
        }
        Reply reply = list.get(position);
        User user = null;
        if (reply != null) {
            user = reply.getUser();
        }
        // Rows whose reply or user is null are returned without rebinding, so a recycled view
        // keeps its earlier content.
        if (reply == null || user == null) {
            return convertView;
        }
        TextView name = (TextView) convertView.findViewById(R.id.tx_nickname);
        TextView content = (TextView) convertView.findViewById(R.id.tx_reply_content);
        TextView time = (TextView) convertView.findViewById(R.id.tx_reply_time);
        ImageButton gender = (ImageButton) convertView.findViewById(R.id.btn_gender);
        // Sex "1" selects the blue man icon; any other value selects the red woman icon.
        gender.setImageResource(user.getSex().equals("1") ? R.drawable.man_blue : R.drawable.woman_red);
        name.setText(user.getName().equals(myName) ? "我" : user.getName());
        
        content.setText(reply.getContent());
        time.setText(DateUtil.friendlyTime(reply.getCreateTime()));
        FaceWidgetSmall face = (FaceWidgetSmall) convertView.findViewById(R.id.face_widget);
        mAppContext.displayFaceSmall(user.getProfile(), face.getImageView());
        face.setTag(user);
        face.setOnClickListener(mClickListener);
        return convertView;
    }

    public boolean showPhone(User user) {
        // Index 0 of the partners is skipped. Returns true only when the logged-in user is a later
        // partner and the user asked about is the game's host. For example, a responder tapping
        // the host's avatar gets true, while the host tapping anyone gets false unless also listed
        // after index 0.
        if (mAppContext.isLogin(false)) {
            for(int i=1; i<mGame.getPartners().size(); i++){
                if(mGame.getPartners().get(i).getUserId().equals(mAppContext.getLoginUserId())
                        && user.getUserId().equals(mGame.getHoster().getUserId())){
                    return true;
                }
            }
        }
        return false;
    }

    public void setGame(Game game) {
        mGame = game;
    }

    public void updateList(List<Reply> datas) {
        // Only swaps the reference; callers must call notifyDataSetChanged for the view to pick up
        // the new list.
        list = datas;
    }
}

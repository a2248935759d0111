/*
 * Shows a user's profile: face, name, gender icon, an optional phone, and counts of games started,
 * games joined and saved venues. For the signed-in user, or when no id is given, it first paints
 * the locally held login user. It then asks the server for the same id, and parseData repaints the
 * page through showUser. Any other user appears only once that reply arrives.
 */
package com.tencent.yuezhan.view.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.common.ApiClient;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.helper.AsyncDataParser;
import com.tencent.yuezhan.helper.AsyncHttpHelper;
import com.tencent.yuezhan.view.base.BaseActivity;
import com.tencent.yuezhan.widget.FaceWidget;

/**
 * 个人主页: the user of "user_id" ("" for oneself), as the server counts them now, with the phone
 * when "show_phone" allows or the user made it public.
 */
public class HomeActivity extends BaseActivity implements AsyncDataParser {

    private FaceWidget face;
    private TextView txName;
    private TextView txPhone;
    private TextView txCounts;
    private ImageButton btnGender;
    /**
     * From the "show_phone" extra. It lets the phone show even when the user has not made it
     * public.
     */
    private boolean showPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        face = (FaceWidget) findViewById(R.id.face_widget);
        txName = (TextView) findViewById(R.id.tx_name);
        txPhone = (TextView) findViewById(R.id.tx_phone);
        txCounts = (TextView) findViewById(R.id.tx_counts);
        btnGender = (ImageButton) findViewById(R.id.btn_gender);
        findViewById(R.id.main_header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String userId = getIntent().getStringExtra("user_id");
        showPhone = getIntent().getBooleanExtra("show_phone", false);
        // An empty id is replaced with the login user's id, so the request below then asks for the
        // login user.
        if (TextUtils.isEmpty(userId) || userId.equals(mAppContext.getLoginUserId())) {
            showUser(mAppContext.getLoginUser());
            userId = mAppContext.getLoginUserId();
        }
        ApiClient.getInstance(this).getPerson(new AsyncHttpHelper(this, this), userId, AppConfig.REQ_GET_PERSON);
    }

    private void showUser(User user) {
        mAppContext.displayFaceNormal(user.getProfile(), face.getImageView());
        txName.setText(user.getName());
        // Sex "0" picks the woman icon; any other value, null included, picks the man icon.
        btnGender.setImageResource("0".equals(user.getSex()) ? R.drawable.woman_red : R.drawable.man_blue);
        // The phone shows when the extra allows it or pub equals "1", and only if it is non-empty.
        // Otherwise the view keeps its layout visibility. A later repaint never hides a phone that
        // is already shown.
        if ((showPhone || "1".equals(user.getPub())) && !TextUtils.isEmpty(user.getPhone())) {
            txPhone.setText(user.getPhone());
            txPhone.setVisibility(View.VISIBLE);
        }
        txCounts.setText("发起 " + nonNull(user.getCreateGameCount()) + "  参加 " + nonNull(user.getJoinGameCount())
                + "  收藏场地 " + nonNull(user.getStadiumCount()));
    }

    /**
     * Missing counts print as "0"; for example, a null created count and a joined count of "3"
     * give "发起 0  参加 3 ...".
     */
    private static String nonNull(String count) {
        return TextUtils.isEmpty(count) ? "0" : count;
    }

    @Override
    public void parseData(int what, Object params, String result) {
        // Every reply lands here regardless of request code. A reply that handleUser cannot turn
        // into a User leaves the page as it is.
        User user = ApiClient.getInstance(this).handleUser(result);
        if (user != null) {
            showUser(user);
        }
    }
}

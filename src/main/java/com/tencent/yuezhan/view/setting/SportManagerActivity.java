/*
 * Lets the user arrange sport categories and manage free-text tags in two drag grids, then save
 * both to the server. Each list comes from the app context, or from SportDao when that list is
 * empty, with type 0 for sports and 1 for tags. Adding a tag writes it to SportDao at once, while
 * deleting one only removes it from the in-memory list after a confirm dialog. Saving, also behind
 * a confirm dialog, joins sport ids and tag names into semicolon strings and posts them. parseData
 * then either stores the result on the user, in SportDao and through a broadcast, or rebuilds both
 * grids.
 */
package com.tencent.yuezhan.view.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.adapter.DragAdapter;
import com.tencent.yuezhan.bean.DragItem;
import com.tencent.yuezhan.common.ApiClient;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.dao.SportDao;
import com.tencent.yuezhan.helper.AsyncDataParser;
import com.tencent.yuezhan.helper.AsyncHttpHelper;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.view.base.BaseActivity;
import com.tencent.yuezhan.widget.DragGrid;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 编辑标签
 */
public class SportManagerActivity extends BaseActivity implements View.OnClickListener, AsyncDataParser {
    private AppContext           mAppContext;
    private ApiClient            mApiClient;
    private AsyncHttpHelper      mHttpHelper;

    private ImageButton          btnLeft;
    private TextView             btnRight;
    private Button               btnAddTag;

    private EditText             editTag;

    List<DragItem>               selectSportItems;
    List<DragItem>               selectTagItems;
    /**
     * Holds the item chosen in the delete callback until the confirm dialog's handler calls
     * delTag.
     */
    DragItem                     deletingItem;

    private DragGrid             selectTag;

    DragGrid                     selectSport;
    private DragAdapter          selectTagAdapter;
    DragAdapter                  selectSportAdapter;

    /**
     * Both strings are set by updateSportAndTag and read again by updateSucceed once the server
     * replies.
     */
    private String               sportString;
    private String               tagString;

    private SportDao             sportDao;

    private void addTag() {
        String tagName = editTag.getText().toString();
        if (!TextUtils.isEmpty(tagName)) {
            // The new id is one past the current count, so with three tags the new one gets id 4.
            // The same number is also passed as the fifth constructor argument.
            int id = selectTagItems.size() + 1;
            DragItem tagItem = new DragItem(id, mAppContext.getLoginUserId(), 1, tagName, id, 1);
            selectTagItems.add(tagItem);
            selectTagAdapter.notifyDataSetChanged();

            // The new tag is stored locally right away, before anything is saved to the server.
            sportDao.addSport(mAppContext.getLoginUserId(), tagItem);
            editTag.setText("");
        }
    }

    final void delTag() {
        // deletingItem is only ever taken from selectTagItems, so remove finds it in that list.
        // The removal touches only the list and the adapter.
        if (null != deletingItem) {
            selectTagItems.remove(deletingItem);
            selectTagAdapter.notifyDataSetChanged();
        }
    }

    private void initData() {
        mAppContext = (AppContext) getApplicationContext();
        mApiClient = ApiClient.getInstance(this);
        mHttpHelper = new AsyncHttpHelper(this, this);

        sportDao = SportDao.getInstance(this);

        initSportAndTag();
    }

    private void initSelectSport(int mode) {
        selectSport.setDragMode(mode);
        List<DragItem> classes = mAppContext.getClasses();
        // An empty cached list falls back to the sports stored for this user under type 0.
        if (classes.size() == 0) {
            classes = sportDao.getSports(mAppContext.getLoginUserId(), 0);
        }
        selectSportItems = classes;
        selectSport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps a single selection: every item is unchecked, then the tapped one is
                // checked, and the grid is hidden.
                for(DragItem item : selectSportItems){
                    item.setChecked(false);
                }

                selectSportItems.get(position).setChecked(true);
                selectSportAdapter.notifyDataSetChanged();
                selectSport.setVisibility(View.GONE);
            }
        });
        selectSportAdapter = new DragAdapter(this, selectSportItems, mode, 0);
        // 该item不能拖动
        List<Integer> unDragAble = new ArrayList<Integer>();
        // The same list goes to both the grid and the adapter, so that both treat the same entry
        // as not draggable.
        unDragAble.add(10);
        selectSport.setUnDragAbleItem(unDragAble);
        selectSportAdapter.setUnDragAbleItem(unDragAble);

        selectSport.setAdapter(selectSportAdapter);
        selectSportAdapter.notifyDataSetChanged();
    }

    private void initSelectTag(int mode) {
        selectTag.setDragMode(mode);

        List<DragItem> selectCustom = mAppContext.getTags();
        // Same fallback as for sports, but with type 1 for tags.
        if (selectCustom.size() == 0) {
            selectCustom = sportDao.getSports(mAppContext.getLoginUserId(), 1);
        }

        selectTagItems = selectCustom; // 当前选中的标签

        selectTagAdapter = new DragAdapter(this, selectTagItems, mode, 0);
        selectTagAdapter.setOnDelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the row position from the clicked view's tag, which is stored as an
                // Integer, and keeps the matching item for the confirm handler.
                int position = (Integer) v.getTag();
                deletingItem = selectTagItems.get(position);
                UiHelper.showHintDialog(SportManagerActivity.this, "提醒", "是否删除所选标签？", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delTag();
                    }
                }, "取消", null);
            }
        });
        selectTag.setAdapter(selectTagAdapter);
        selectTagAdapter.notifyDataSetChanged();
    }

    private void initSportAndTag() {
        initSelectSport(DragGrid.MODE_DRAG);
        // Sports get the drag mode. Tags get the click-delete mode, which goes with the delete
        // listener set in initSelectTag.
        initSelectTag(DragGrid.MODE_CLICK_DEL);
    }

    private void initView() {
        selectSport = (DragGrid) findViewById(R.id.drag_sport);
        selectTag = (DragGrid) findViewById(R.id.drag_tag);
        btnLeft = (ImageButton) findViewById(R.id.main_header_left);
        btnRight = (TextView) findViewById(R.id.tx_btn_right);
        editTag = (EditText) findViewById(R.id.ed_tag);
        btnAddTag = (Button) findViewById(R.id.btn_add_tag);

        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnAddTag.setOnClickListener(this);
    }

    final void updateSportAndTag() {
        StringBuilder sportStr = new StringBuilder();
        StringBuilder tagStr = new StringBuilder();
        // Sports are sent by id and tags by name, both in list order, so the order shown in the
        // grids is what the server receives.
        for (DragItem item : selectSportItems) {
            sportStr.append(item.getId() + ";");
        }
        for (DragItem item : selectTagItems) {
            tagStr.append(item.getName() + ";");
        }

        sportString = sportStr.toString();
        tagString = tagStr.toString();

        // Only non-empty strings are trimmed: an empty list gives "", and substring(0, -1) would
        // throw. With sport ids 2 and 7, "2;7;" becomes "2;7".
        if (!TextUtils.isEmpty(sportString)) {
            sportString = sportString.substring(0, sportString.length() - 1);
        }

        if (!TextUtils.isEmpty(tagString)) {
            tagString = tagString.substring(0, tagString.length() - 1);
        }

        // The reply arrives in parseData under REQ_UPDATE_CLASSES.
        mApiClient.updateClasses(mHttpHelper, mAppContext.getLoginUserId(), sportString, tagString, AppConfig.REQ_UPDATE_CLASSES);
    }

    private void updateSucceed() {
        UiHelper.ToastMessage(this, "更新成功");
        // Updates the user object first, then saves both lists to SportDao. It broadcasts
        // "BC_UPDATE_SPORT_TAG" to other receivers and returns RESULT_OK to the caller before
        // closing.
        mAppContext.getLoginUser().setPropclasses(sportString);
        mAppContext.getLoginUser().setPropcustom(tagString);
        sportDao.saveSports(mAppContext.getLoginUserId(), selectSportItems);
        sportDao.saveSports(mAppContext.getLoginUserId(), selectTagItems);
        sendBroadcast(new Intent("BC_UPDATE_SPORT_TAG"));
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        if (v == btnLeft) {
            finish();
            overridePendingTransition(0, R.anim.slide_out_to_right);
        } else if (v == btnAddTag) {
            addTag();
        } else if (v == btnRight) {
            UiHelper.showHintDialog(SportManagerActivity.this, "", "是否保存修改？", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSportAndTag();
                }
            }, "取消", null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatService.trackCustomEvent(this, "SportManagerActivity", "");
        setContentView(com.tencent.yuezhan.R.layout.activity_edit_class);
        // initView must run before initData, because initSportAndTag uses the grids that initView
        // finds.
        initView();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.tencent.yuezhan.R.menu.edit_class, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == com.tencent.yuezhan.R.id.action_settings) {
            // Consumes the settings menu item without any further action.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void parseData(int reqId, Object reqData, String response) {
        switch (reqId) {
            case AppConfig.REQ_UPDATE_CLASSES:
                if (mApiClient.handleUpdateClasses(reqId, reqData, response)) {
                    updateSucceed();
                } else {
                    // On failure, both grids are rebuilt with new adapters from the app context,
                    // or from SportDao when those lists are empty.
                    initSportAndTag();
                }
                break;
        }

    }
}

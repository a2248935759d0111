/*
 * Saves and reads a user's sport items through one shared DAO, matching rows by belong_user_id and
 * name, with "-1" used when the user id is empty. addSport and saveSports look each item up by
 * name and either update the found row, after copying its index, or insert the item. saveSports
 * also stores each item's list position as its order id and marks it selected, and getSports reads
 * one type sorted by order_id.
 */
package com.tencent.yuezhan.dao;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.yuezhan.bean.DragItem;
import com.tencent.yuezhan.helper.DBHelper;
import com.tencent.yuezhan.utils.db.dao.TemplateDAO;

import java.util.ArrayList;
import java.util.List;

public class SportDao extends TemplateDAO<DragItem> {

    /**
     * Set once by getInstance; addSport, getSport, getSports and saveSports all go through this
     * instance, so getInstance must be called before any of them.
     */
    private static SportDao mDao;

    private SportDao(Context context) {
        super(new DBHelper(context));
    }

    public static SportDao getInstance(Context context) {
        if (mDao == null) {
            mDao = new SportDao(context);
        }
        return mDao;
    }

    /**
     * Builds eleven fixed items without touching the database; they stay unsaved until saveSports
     * or addSport stores them. The last entry carries id 0 rather than 11.
     */
    public static List<DragItem> initDefaultSport(String userId) {
        List<DragItem> list = new ArrayList<DragItem>();
        list.add(new DragItem(1, userId, 0, "足球", 1, 1));
        list.add(new DragItem(2, userId, 0, "篮球", 2, 1));
        list.add(new DragItem(3, userId, 0, "羽毛球", 3, 1));
        list.add(new DragItem(4, userId, 0, "桌球", 4, 1));
        list.add(new DragItem(5, userId, 0, "跑步", 5, 1));
        list.add(new DragItem(6, userId, 0, "游泳", 6, 1));
        list.add(new DragItem(7, userId, 0, "健身", 7, 1));
        list.add(new DragItem(8, userId, 0, "自驾游", 8, 0));
        list.add(new DragItem(9, userId, 0, "爬山", 9, 0));
        list.add(new DragItem(10, userId, 0, "骑行", 10, 0));
        list.add(new DragItem(0, userId, 0, "其他", 11, 0));
        return list;
    }

    public void addSport(String userId, DragItem dragItem) {
        //首先查询出数据，判断名字有没有重复
        if (TextUtils.isEmpty(userId)) {
            userId = "-1";
        }
        DragItem temp = getSport(userId, dragItem.getName());
        if (temp != null) {
            //防止index重复导致无法更新
            dragItem.setIndex(temp.getIndex());
            mDao.update(dragItem);
        } else {
            mDao.insert(dragItem);
        }
    }

    /**
     * Does not normalize userId, so callers pass "-1" for an empty id. Returns the first matching
     * row, or null when there is none.
     */
    public DragItem getSport(String userId, String sportName) {
        List<DragItem> list = mDao.find(null, "belong_user_id=? and name=?",
                new String[]{
                        userId, sportName
                }, null, null, null, null);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 可选运动类型
     *
     * @param type
     * @return
     */
    public List<DragItem> getSports(String userId, int type) {
        List<DragItem> list = new ArrayList<DragItem>();
        if (TextUtils.isEmpty(userId)) {
            userId = "-1";
        }
        list = mDao.find(null, "belong_user_id=? and type=?", new String[]{
                userId, type + ""}, null, null, "order_id asc", null);
        // Only type 0 falls back to the defaults; for any other type an empty result is returned
        // as is.
        if (type == 0 && list.size() == 0) {
            list = initDefaultSport(userId);
        }
        return list;
    }

    /**
     * 保存用户选中的运动类型，在user_id和name两个字段进行复合确定
     *
     * @param list
     */
    public void saveSports(String userId, List<DragItem> list) {
        if (TextUtils.isEmpty(userId)) {
            userId = "-1";
        }
        for (int i = 0; i < list.size(); i++) {
            DragItem t = list.get(i);

            // The list position becomes the order id, so getSports returns the items in saved
            // order; the third item, for example, gets order id 2.
            t.setOrderId(i);
            t.setSelected(1);
            // An empty user id is looked up as "-1", as getSports stores it.
            DragItem temp = getSport(userId, list.get(i).getName());
            if (temp != null) {
                //防止index重复导致无法更新
                t.setIndex(temp.getIndex());
                mDao.update(t);
            } else {
                mDao.insert(t);
            }
        }
    }
}

/*
 * Keeps stadium rows per user in a singleton DAO, with "-1" standing for an empty user id. The
 * type column splits rows: getMyAddStadiums reads type 2, which saveMyStadium always sets,
 * getServerStadiums reads type 0, and getAllStadiums reads every type. addStadium matches an
 * existing row by name and saveMyStadium by stadium id; either copies the stored index into the
 * new object so update rewrites that row instead of inserting a second one.
 */
package com.tencent.yuezhan.dao;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.yuezhan.bean.Stadium;
import com.tencent.yuezhan.helper.DBHelper;
import com.tencent.yuezhan.utils.db.dao.TemplateDAO;

import java.util.ArrayList;
import java.util.List;

public class StadiumDao extends TemplateDAO<Stadium> {

    private static StadiumDao mDao;

    private StadiumDao(Context context) {
        super(new DBHelper(context));
    }

    public static StadiumDao getInstance(Context context) {
        if (mDao == null) {
            mDao = new StadiumDao(context);
        }
        return mDao;
    }

    /**
     * Returns the result of update or insert. Only the local lookup key is normalized; the stadium
     * object's own user id is left as passed.
     */
    public long addStadium(String userId, Stadium t) {
        //首先查询出数据，判断名字有没有重复
        if (TextUtils.isEmpty(userId)) {
            userId = "-1";
        }
        Stadium temp = getStadium(userId, t.getName());
        if (temp != null) {
            //防止index重复导致无法更新
            t.setIndex(temp.getIndex());
            return mDao.update(t);
        } else {
            return mDao.insert(t);
        }
    }

    /**
     * 所有的球场
     *
     * @param userId
     * @return
     */
    public List<Stadium> getAllStadiums(String userId) {
        List<Stadium> list = new ArrayList<Stadium>();
        if (TextUtils.isEmpty(userId)) {
            userId = "-1";
        }
        list = mDao.find(null, "user_id=?",
                new String[]{userId}, null, null, null, null);

        return list;
    }

    public List<Stadium> getMyAddStadiums(String userId) {
        List<Stadium> list = new ArrayList<Stadium>();
        if (TextUtils.isEmpty(userId)) {
            userId = "-1";
        }
        list = mDao.find(null, "user_id=? and type=2",
                new String[]{userId}, null, null, null, null);

        return list;
    }

    public List<Stadium> getServerStadiums(String userId) {
        List<Stadium> list = new ArrayList<Stadium>();
        if (TextUtils.isEmpty(userId)) {
            userId = "-1";
        }
        list = mDao.find(null, "user_id=? and type=0",
                new String[]{userId}, null, null, null, null);

        return list;
    }

    /**
     * Like the stadium-id overload below, it does not normalize userId and returns the first match
     * or null.
     */
    public Stadium getStadium(String userId, String stadiumName) {
        List<Stadium> list = mDao.find(null, "user_id=? and name=?",
                new String[]{userId, stadiumName}, null, null, null, null);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Keeps a stadium the login user added or edited as one of "my" stadiums (type 2), one row per
     * stadium id.
     */
    public long saveMyStadium(Stadium stadium) {
        // Unlike addStadium, "-1" is written into the stadium itself, so the stored row and later
        // lookups use the same key.
        if (TextUtils.isEmpty(stadium.getUserId())) {
            stadium.setUserId("-1");
        }
        stadium.setType(2);
        Stadium temp = getStadium(stadium.getUserId(), stadium.getStadiumId());
        if (temp == null) {
            return insert(stadium);
        }
        stadium.setIndex(temp.getIndex());
        return update(stadium);
    }

    /**
     * Matches on the numeric stadiumId column, passed as its decimal string.
     */
    public Stadium getStadium(String userId, int stadiumId) {
        List<Stadium> list = mDao.find(null, "user_id=? and stadiumId=?",
                new String[]{userId, String.valueOf(stadiumId)}, null, null, null, null);
        return list != null && list.size() > 0 ? list.get(0) : null;
    }
}

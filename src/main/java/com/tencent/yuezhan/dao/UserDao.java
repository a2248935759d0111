/*
 * Reads and writes User rows through a singleton DAO, keyed by open id. updateUser finds the
 * stored row with getUser and either updates it, after copying its index, or inserts the user.
 */
package com.tencent.yuezhan.dao;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.helper.DBHelper;
import com.tencent.yuezhan.utils.db.dao.TemplateDAO;

import java.util.List;

public class UserDao extends TemplateDAO<User> {

    private static UserDao mDao;

    private UserDao(Context context) {
        super(new DBHelper(context));
    }

    public static UserDao getInstance(Context context) {
        if (mDao == null) {
            mDao = new UserDao(context);
        }
        return mDao;
    }

    /**
     * 获取用户信息
     *
     * @param openId
     */
    public User getUser(String openId) {
        // The same value is tested against both openId and phone, so a phone number also finds a
        // user; the first matching row is returned, or null.
        List<User> list =
                mDao.find(null, "openId=? or phone=?",
                        new String[]{
                                openId, openId
                        }, null, null, null, null);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * A user without an openId is never stored, and 0 is returned. For an existing user the stored
     * row is updated in place.
     */
    public long updateUser(User user) {
        //首先需要确认有这个用户数据
        if (!TextUtils.isEmpty(user.getOpenId())) {
            // Because the lookup goes through getUser, a row whose phone equals this openId is
            // also treated as this user.
            User stored = getUser(user.getOpenId());
            if (stored != null) {
                //相同的用户，直接更新
                user.setIndex(stored.getIndex());
                return mDao.update(user);
            } else {
                return mDao.insert(user);
            }
        }
        return 0;
    }

}

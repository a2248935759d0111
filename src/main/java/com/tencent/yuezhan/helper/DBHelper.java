/*
 * Names the app database, gives its schema version 3 and lists the bean classes passed to
 * SmartDBHelper; SportDao, StadiumDao and UserDao each build one of these.
 */
package com.tencent.yuezhan.helper;

import android.content.Context;

import com.tencent.yuezhan.bean.DragItem;
import com.tencent.yuezhan.bean.Stadium;
import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.utils.db.dao.SmartDBHelper;

public class DBHelper extends SmartDBHelper {

    private static final Class[] modelClasses = new Class[]{
         DragItem.class, Stadium.class, User.class
    };

    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "yuezhan.db";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, modelClasses);
    }

}

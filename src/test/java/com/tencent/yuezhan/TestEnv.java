package com.tencent.yuezhan;

import android.content.Context;

import com.tencent.yuezhan.adapter.EncAdapter;
import com.tencent.yuezhan.common.AppConfig;

import java.lang.reflect.Field;

/**
 * Tests begin behind EncAdapter's signature check: a ready EncAdapter is put in place before the
 * app first asks for it, allocated without running its constructor.
 */
public final class TestEnv {

    private TestEnv() {
    }

    public static EncAdapter beginBehindSignCheck(Context context, String url) throws Exception {
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        EncAdapter enc = (EncAdapter) unsafe.getClass().getMethod("allocateInstance", Class.class)
                .invoke(unsafe, EncAdapter.class);
        set(EncAdapter.class, enc, "context", context);
        set(EncAdapter.class, enc, "KEY", "test123456");
        set(EncAdapter.class, enc, "url", url);
        set(EncAdapter.class, null, "instance", enc);
        set(AppConfig.class, null, "instance", null);
        return enc;
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}

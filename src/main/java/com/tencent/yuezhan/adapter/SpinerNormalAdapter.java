/*
 * Makes SpinerAbstractAdapter usable directly by adding only a constructor that passes the context
 * up.
 */
package com.tencent.yuezhan.adapter;

import android.content.Context;

/**
 * 普通Spiner适配器 简单实现了SpinerAbstractAdapter,如果没有其它特殊要求 可以使用此类创建对象
 */
public class SpinerNormalAdapter<T> extends SpinerAbstractAdapter<T> {

    public SpinerNormalAdapter(Context context) {

        super(context);
    }
}

/*
 * Runtime field annotation giving a field's table column name, SQL type and length, read by
 * reflection.
 */
package com.tencent.yuezhan.utils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();
    String type();
    int length();
}

/*
 * Runtime field marker for a column that should carry a unique constraint.
 */
package com.tencent.yuezhan.utils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
/**唯一约束*/
public @interface Unique {
}

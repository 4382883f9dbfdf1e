package com.sydelix.nativeplayer.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于绑定字段，表示这个字段会被Native层访问
 */

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface AccessedByNative {
}

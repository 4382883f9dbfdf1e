/*
 * Marker annotation for methods that takes an optional string value and is kept in class files but
 * is not visible through reflection at runtime.
 */
package com.sydelix.nativeplayer.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标记方法，表示这个方法是JNI中会被调用的
 */

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface CalledByNative {
    String value() default "";
}

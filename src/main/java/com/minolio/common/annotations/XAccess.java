/*
 * Runtime-retained annotation carrying lists of tag, action and role names, each empty unless
 * given.
 */
package com.minolio.common.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface XAccess {

    String[] tags() default {};

    String[] actions() default {};

    String[] roles() default {};
}

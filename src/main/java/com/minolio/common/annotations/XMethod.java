/*
 * Runtime-retained method annotation giving an optional name, lists of tags and roles, and an
 * exclude flag that defaults to false.
 */
package com.minolio.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({
    ElementType.METHOD
})
public @interface XMethod {

    String name() default "";
    String[] tags() default {};
    String[] roles() default {};
    boolean exclude() default false;

}

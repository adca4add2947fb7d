/*
 * Runtime-retained annotation for method parameters, giving an optional name that is empty by
 * default, and a list of tags.
 */
package com.minolio.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({
    ElementType.PARAMETER
})
public @interface XParameter {

    String name() default "";
    
    String[] tags() default {};

}

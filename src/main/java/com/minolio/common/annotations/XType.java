/*
 * Runtime-retained annotation for classes, interfaces and other types, giving an optional name and
 * group, both empty by default, plus lists of tags and roles.
 */
package com.minolio.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({
    ElementType.TYPE
})
public @interface XType {
    
    public String name() default "";
    
    public String group() default "";
    
    public String[] tags() default {};
    
    public String[] roles() default {};
    
}

/*
 * Runtime-retained annotation declaring a requirement level from the nested enum, mandatory when
 * not given, together with an optional list of tags.
 */
package com.minolio.common.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface XOption {
    
    public enum REQUIRE_TYPE {
        mandatory,
        recommended,
        optional,
        conditional,
        deprecated,
        forbidden,
        unrecognized
    }   

    REQUIRE_TYPE require() default REQUIRE_TYPE.mandatory;
    
    String[] tags() default {};

}

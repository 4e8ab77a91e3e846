/*
 * Runtime-retained field annotation describing how a field is stored: a type name, a comparable
 * flag, an object class, a key and a list-add function name.
 */
package com.alvalio.hookup.dating.trans.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SharedStore {
    // Unless set otherwise, a field is stored as type "string" and is comparable.
    String type() default "string";
    boolean comparable() default true;
    Class objClass() default Object.class;
    String key() default "";
    String listAddFunc() default "";
}

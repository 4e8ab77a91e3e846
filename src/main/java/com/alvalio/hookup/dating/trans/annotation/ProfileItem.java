/*
 * Runtime-retained field annotation giving each marked field an index, an icon resource id and a
 * helper function name, which reflection can read.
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
public @interface ProfileItem {
    int index();
    int iconRes();
    String helperFunc();
}

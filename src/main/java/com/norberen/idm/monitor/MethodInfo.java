/*
 * Runtime-retained annotation carrying a required name and an optional parent that defaults to
 * empty.
 */
package com.norberen.idm.monitor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MethodInfo
{
    String name();
    String parent() default "";
}

/*
 * Runtime class annotation that lists test windows as parallel start and end strings in yyyy-MM-dd
 * HH:mm:ss form.
 */
package com.cs.glive.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TestWindow {

    boolean resetOnLaunch() default false;

    String[] startTime();

    String[] endTime();

}

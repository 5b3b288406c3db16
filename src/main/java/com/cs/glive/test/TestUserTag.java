/*
 * Runtime field annotation that AbTestManager reads to place a TestUser constant in the control
 * group or a trial group.
 */
package com.cs.glive.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TestUserTag {

    boolean defaultGroup() default true;//对照组

    boolean firstGroup() default false;//试验组1

    boolean secondGroup() default false;//试验组2

    /**
     * How many times the user is added to its group's draw list.
     */
    int weight() default 1;

    int index() default 0;     //分组

}

/*
 * Candidate test user IDs, one per annotated static field; TestUserTag sets each ID's group,
 * window index and weight.
 */
package com.cs.glive.test;

public class TestUser {

    @TestUserTag
    public static final String USER_A = "a";

    @TestUserTag
    public static final String USER_B = "b";

    @TestUserTag(defaultGroup = false, firstGroup = true)
    public static final String USER_T = "t";

    @TestUserTag(defaultGroup = false, secondGroup = true)
    public static final String USER_W = "w";

}

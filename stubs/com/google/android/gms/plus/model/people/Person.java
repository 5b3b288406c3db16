/*
 * Stand-in: Google+ (play-services-plus, a sign-in service no longer served by any registry). Only
 * the members the app calls. Its client never connects, so the app falls back to the signed-in
 * account data, and it knows no current person.
 */
package com.google.android.gms.plus.model.people;

public interface Person {

    String getDisplayName();

    String getId();

    int getGender();

    String getBirthday();

    String getLanguage();
}

/*
 * Assigns this install a lasting test user ID drawn from the annotated constants in TestUser. In
 * auto mode, init reuses a stored ID. If none is stored, it finds the first TestWindow window that
 * contains the current time and draws a weighted random ID from that window's control group,
 * falling back to the first trial group. Any other server mode string becomes the ID itself. The
 * choice is kept in the "abtest" preferences.
 */
package com.cs.glive.test;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.PrefsHelper;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * startTime and endTime are parallel arrays: entry i of each bounds window i, and i selects which
 * TestUserTag index is drawn from.
 */
@TestWindow(startTime = {"2017-04-28 00:00:00"}, endTime = {"2017-05-12 23:59:59"})
public class AbTestManager {

    private SharedPreferences prefs;
    private String startTime;
    private String endTime;
    private boolean resetOnLaunch;
    // Stays 0 when no window matches, so group lookups then use index 0.
    private int groupIndex;
    private String currentUser;

    private AbTestManager() {
        prefs = PrefsHelper.getInstance("abtest").getPreferences();
        init();
    }

    public static AbTestManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void init() {
        // This runs in the holder's static initializer, so an exception thrown here makes
        // getInstance fail with ExceptionInInitializerError.
        if (!getClass().isAnnotationPresent(TestWindow.class)) {
            throw new RuntimeException("the test info not exist");
        }
        TestWindow testWindow = getClass().getAnnotation(TestWindow.class);
        resetOnLaunch = testWindow.resetOnLaunch();
        String[] opens = testWindow.startTime();
        String[] closes = testWindow.endTime();
        if (opens == null || closes == null
                || opens.length != closes.length
                || opens.length <= 0) {
            throw new RuntimeException("can not test time ");
        }
        String user;
        if ("auto".equals(TestServerConfig.serverMode)) {
            user = prefs.getString("user", "");
            if (TextUtils.isEmpty(user)) {
                //测试结束后需要重置
                if (resetOnLaunch) {
                    prefs.edit().clear().apply();
                    currentUser = null;
                }
                // The first matching window wins; startTime and endTime keep the last pair checked
                // even when none matches.
                for (int i = 0; i < closes.length; i++) {
                    startTime = opens[i];
                    endTime = closes[i];
                    if (isInTimeWindow(startTime, endTime)) {
                        groupIndex = i;
                        user = randomUserFromGroup(0);
                        break;
                    }
                }
                // Still empty when no window matches or the matched control group is empty,
                // because randomUserFromGroup then returns null.
                if (TextUtils.isEmpty(user)) {
                    //若不在有效时间内, 则统一分配实验组
                    user = randomUserFromGroup(1);
                }
                prefs.edit().putString("user", user).apply();
            }
        } else {
            // A non-auto mode is stored as the ID verbatim, overwriting any earlier draw.
            user = TestServerConfig.serverMode;
            prefs.edit().putString("user", user).apply();
        }
        currentUser = user;
    }

    /**
     * 重新选择一个用户ID
     */
    public void pickNewUser() {
        currentUser = randomUserFromGroup(2);
        prefs.edit().putString("user", currentUser).commit();
    }

    public String getUser() {
        if (TextUtils.isEmpty(currentUser)) {
            // The fallback draw is computed even when a stored ID exists, and it is not saved.
            currentUser = prefs.getString("user", randomUserFromGroup(0));
        }
        return currentUser;
    }

    /**
     * @param type 0 当前有效期内的对照组;<br/>
     *             1 当前有效期内的试验组1;<br/>
     *             2 当前有效期内的试验组2
     * @return user ID
     */
    private String randomUserFromGroup(int type) {
        try {
            List<Field> usersInGroup = listUsersInGroup(type);
            // A user's odds are its weight over the list size; for example, USER_A and USER_B,
            // each with weight 1 at index 0, each come out half the time. An empty list gives
            // index 0, get throws, and the method returns null.
            int randomIndex = (int) (Math.random() * usersInGroup.size());
            Field userField = usersInGroup.get(randomIndex);
            return userField.get(null).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private List<Field> listUsersInGroup(int type) {
        // Only TestUser fields carrying TestUserTag count, and they must be static because
        // get(null) reads them.
        Field[] fields = TestUser.class.getDeclaredFields();
        if (fields == null) {
            throw new RuntimeException("not find test user");
        }
        List<Field> users = new ArrayList<>();

        for (Field field : fields) {
            if (!field.isAnnotationPresent(TestUserTag.class)) {
                continue;
            }
            TestUserTag tag = field.getAnnotation(TestUserTag.class);
            boolean isAdd = false;
            switch (type) {
                case 0:
                    // Types 1 and 2 also require defaultGroup false, so a field marked both
                    // default and trial lands only in the control group.
                    isAdd = tag.defaultGroup() && tag.index() == groupIndex;
                    break;

                case 1:
                    isAdd = !tag.defaultGroup() && tag.firstGroup() && tag.index() == groupIndex;
                    break;

                case 2:
                    isAdd = !tag.defaultGroup() && tag.secondGroup() && tag.index() == groupIndex;
                    break;

            }

            if (isAdd) {
                //按比重重复添加
                for (int i = 0; i < tag.weight(); i++) {
                    users.add(field);
                }
            }
        }
        return users;
    }

    private boolean isInTimeWindow(String safeTimeStart, String safeTimeEnd) {
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Window strings are read as GMT+8 wall-clock time, whatever the device zone is.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        try {
            Date safeDateS = simpleDateFormat.parse(safeTimeStart);
            String curDateString = simpleDateFormat.format(new Date());
            Date curDate = simpleDateFormat.parse(curDateString);

            Date safeDateE = simpleDateFormat.parse(safeTimeEnd);
            // Both bounds are strict, so a time exactly equal to either end counts as outside.
            if (curDate.before(safeDateE) && curDate.after(safeDateS)) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    private static class InstanceHolder {
        private static final AbTestManager INSTANCE = new AbTestManager();
    }

}

/*
 * Keeps shared static state: level labels, privilege groups, video privilege configs and a set of
 * counters. Callers write the public fields directly and read derived values through two lookups.
 * getLevelText maps a level to a label from levelTexts, and getGuardianEntranceValue searches
 * privilegeGroups for the guardian entrance animation id. No field is synchronized, so every
 * caller shares one unguarded state.
 */
package com.cs.glive.common;

import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.app.live.bean.VideoConfig;
import com.cs.glive.common.level.PrivilegeGroup;

import java.util.ArrayList;
import java.util.List;

public class CommonConfig {
    public static int nobleLevel;
    public static int fanCount;
    public static int rankIndex;

    /**
     * Pairs a minimum level with its label. The natural order puts higher thresholds first, so
     * Collections.sort on a list of these gives descending thresholds.
     */
    public static class LevelText implements Comparable {
        private int threshold;
        private String text;

        public LevelText(int threshold, String text) {
            this.threshold = threshold;
            this.text = text;
        }

        public int getThreshold() {
            return threshold;
        }

        public String getText() {
            return text;
        }

        @Override
        public int compareTo(Object another) {
            return compareByThreshold((LevelText) another);
        }

        // Sorts by threshold, highest first
        public int compareByThreshold(LevelText another) {
            // For thresholds 10 and 5, comparing the 5 entry against the 10 entry gives 10 - 5 =
            // 5, a positive value, so 10 sorts ahead.
            return another.getThreshold() - this.getThreshold();
        }
    }
    public static List<String> pageTitles;
    public static ArrayList<String> recentTitles;
    public static boolean enabled = true;
    public static boolean loading;
    public static boolean guideVideoEnabled;
    public static List<LevelText> levelTexts;

    /**
     * Returns the text of the first entry whose threshold is at or below level, or null when
     * levelTexts is null, empty or has no match. It finds the highest fitting threshold only if
     * the list is already in descending order: with thresholds 10, 5, 0, a level of 7 gives the
     * label for 5.
     */
    public static String getLevelText(int level) {
        String ret = null;
        if (levelTexts != null) {
            for (LevelText text : levelTexts) {
                if (level >= text.getThreshold()) {
                    ret = text.getText();
                    break;
                }
            }
        }

        return ret;
    }

    public static boolean dirty;
    public static String currentTag;
    public static List<PrivilegeGroup> privilegeGroups;
    public static boolean guardianShown;
    public static VideoConfig anchorPrivileges = new VideoConfig();
    public static VideoConfig userPrivileges = new VideoConfig();
    public static Counters stats;

    /**
     * Plain mutable holder for like, share, send and receive totals. The stats field that holds
     * one stays null until something assigns it.
     */
    public static class Counters {
        private int likeCount;
        private int shareCount;
        private int sendCount;
        private int receiveCount;

        public int getLikeCount() {
            return likeCount;
        }

        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }

        public int getShareCount() {
            return shareCount;
        }

        public void setShareCount(int shareCount) {
            this.shareCount = shareCount;
        }

        public int getSendCount() {
            return sendCount;
        }

        public void setSendCount(int sendCount) {
            this.sendCount = sendCount;
        }

        public int getReceiveCount() {
            return receiveCount;
        }

        public void setReceiveCount(int receiveCount) {
            this.receiveCount = receiveCount;
        }
    }

    /**
     * Scans each group whose id is ANCHOR_GUARDIAN and takes the item id of the entrance animation
     * item. A later match overwrites an earlier one, so the last match wins, and the method
     * returns 0 when privilegeGroups is null or nothing matches.
     */
    public static int getGuardianEntranceValue() {
        int ret = 0;
        if (privilegeGroups != null) {
            for (PrivilegeGroup group : privilegeGroups) {
                if ("ANCHOR_GUARDIAN".equals(group.getGroupId())) {
                    List<PrivilegeGroup.PrivilegeGroupItem> items = group.getItems();
                    for (PrivilegeGroup.PrivilegeGroupItem item : items) {
                        if (PrivilegeItem.ItemType.ENTRANCE_ANIMATION.getType().equals(item.getItemType())) {
                            ret = item.getItemId();
                        }
                    }
                }
            }
        }

        return ret;
    }
}

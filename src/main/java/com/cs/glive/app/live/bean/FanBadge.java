/*
 * Adapts two kinds of user entry, a ranking bean and a guardian member, into one read-only badge
 * view. Each constructor fixes source and copies only the fields its input offers. The Gson names
 * on fansLevel and badgeName map JSON keys when the class is deserialized by Gson instead.
 */
package com.cs.glive.app.live.bean;

import com.cs.glive.app.guardianteam.bean.GuardianMember;
import com.google.gson.annotations.SerializedName;

public class FanBadge {

    private int source; // 0-贡献榜 1-护卫队
    private String userId;
    private String name;
    private String headpic;
    private long amount;
    private int level;
    @SerializedName("fans_level")
    private int fansLevel;
    @SerializedName("badge_name")
    private String badgeName;
    private String badgeIcon;
    private long scoreBehind;

    /**
     * Sets source 0 even for a null bean, leaving every other field at its default. This path
     * never sets fansLevel or badgeName, so they stay 0 and null, and amount takes the rank score.
     */
    public FanBadge(RankUserBean rankUserBean) {
        source = 0;
        if (rankUserBean != null) {
            this.userId = rankUserBean.getUserId();
            this.name = rankUserBean.getName();
            this.headpic = rankUserBean.getHeadpic();
            this.amount = rankUserBean.getScore();
            this.level = rankUserBean.getUserLevel();
            this.badgeIcon = rankUserBean.getTitleIcon();
            this.scoreBehind = rankUserBean.getScoreBehind();
        }
    }

    /**
     * Sets source 1, and a null member leaves every other field at its default. scoreBehind is set
     * only on the rank path, so here it stays 0.
     */
    public FanBadge(GuardianMember guardianMember) {
        source = 1;
        if (guardianMember != null) {
            this.userId = guardianMember.getUserId();
            this.name = guardianMember.getName();
            this.headpic = guardianMember.getHeadpic();
            this.amount = guardianMember.getAmount();
            this.level = guardianMember.getLevel();
            this.fansLevel = guardianMember.getFansLevel();
            this.badgeName = guardianMember.getBadgeName();
            this.badgeIcon = guardianMember.getBadgeIcon();
        }
    }

    public int getSource() {
        return source;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getHeadpic() {
        return headpic;
    }

    public long getAmount() {
        return amount;
    }

    public int getLevel() {
        return level;
    }

    public int getFansLevel() {
        return fansLevel;
    }

    public String getBadgeName() {
        return badgeName;
    }

    public String getBadgeIcon() {
        return badgeIcon;
    }

    public long getScoreBehind() {
        return scoreBehind;
    }
}

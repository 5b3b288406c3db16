/*
 * Models one leaderboard as Gson parses it from JSON and turns the current user's ranking into
 * localized tip text. The display name is resolved through the language manager and cached. Both
 * tip getters lead into buildRankingText, which picks a string resource by rank (zero or below,
 * first, or other). On diamond boards it then swaps the score unit in that text for an inline
 * diamond icon.
 */
package com.cs.glive.app.leaderboard2;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.bean.RankUserBean;
import com.cs.glive.manager.MultiLanguageManager;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.SpanUtils;
import com.gau.go.gostaticsdk.utils.ScreenUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Description: Information about a leaderboard.
 */
@SuppressWarnings("unused")
public class LeaderboardEntry {
    @SerializedName ("leaderboard_id")
    private String leaderboardId;
    @SerializedName ("name")
    private String name;
    @SerializedName ("category")
    private String category;
    @SerializedName ("type")
    private String type;
    @SerializedName ("ranking")
    private RankUserBean ranking;
    @SerializedName ("activity_url")
    private String activityUrl;
    @SerializedName ("start_time")
    private long startTime;
    @SerializedName ("end_time")
    private long endTime;

    @Expose (serialize = false, deserialize = false)
    private String cachedName;

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public String getDisplayName() {
        // Only a non-empty result is cached, so a null or empty resolution is tried again on every
        // call.
        if (TextUtils.isEmpty(cachedName)) {
            cachedName = MultiLanguageManager.getInstance().resolve(name, null);
        }

        return cachedName;
    }

    public String getType() {
        return type;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public RankUserBean getRanking() {
        return ranking;
    }

    public boolean isUnranked() {
        // A missing ranking object and a rank of zero or below both count as unranked.
        return ranking == null || ranking.getRank() <= 0;
    }

    public boolean isDiamond() {
        // Putting the constant first keeps a null category returning false.
        return "DIAMOND".equals(category);
    }

    public boolean isActivity() {
        return "ACTIVITY".equals(category);
    }

    @Nullable
    public CharSequence getRankingTip() {
        return buildRankingText(1);
    }

    @Nullable
    public CharSequence getRankingDetail() {
        return buildRankingText(2);
    }

    @Nullable
    private CharSequence buildRankingText(int type) {
        // Stays null when there is no ranking, or when type is neither 1 nor 2.
        CharSequence text = null;
        if (this.ranking != null) {
            long rank = this.ranking.getRank();

            String scoreUnit = MultiLanguageManager.getInstance().resolve(this.ranking.getScoreUnit(), null);
            // When the unit does not resolve and the board is a diamond board, fall back to the
            // coin string so the icon swap below still has text to find.
            if (scoreUnit == null && isDiamond()) scoreUnit =
                    LiveApplication.getInstance().getString(R.string.my_coin2);

            String userName = getDisplayName();
            String prefix = "";
            if (!TextUtils.isEmpty(userName)) {
                // The colon-ended name prefix is used only by the type 1 tips; type 2 leaves it
                // out.
                prefix = userName + ":";
            }

            if (type == 1) {
                //optimum tips

                if (rank <= 0) {
                    // Rank zero or below and ranks above 1 pass getScoreBehind, rank 1 passes
                    // getScoreExceed; only ranks above 1 also put the rank number in the text.
                    text = LiveApplication.getInstance().getString(R.string.leaderboard_optimum_tips_no_ranking,
                            prefix, this.ranking.getScoreBehind(), scoreUnit);
                } else if (rank == 1) {
                    text = LiveApplication.getInstance().getString(R.string.leaderboard_optimum_tips_no1,
                            prefix, this.ranking.getScoreExceed(), scoreUnit);
                } else {
                    text = LiveApplication.getInstance().getString(R.string.leaderboard_optimum_tips_ranking,
                            prefix, rank, this.ranking.getScoreBehind(), scoreUnit);
                }

            } else if (type == 2) {
                //detail tips

                if (rank <= 0) {
                    // Detail texts carry only the score value and unit, with no name prefix and no
                    // rank number.
                    text = String.format(LiveApplication.getInstance().getString(
                            R.string.leaderboard_detail_tips_no_ranking), this.ranking.getScoreBehind(), scoreUnit);
                } else if (rank == 1) {
                    text = String.format(LiveApplication.getInstance().getString(
                            R.string.leaderboard_detail_tips_no1), this.ranking.getScoreExceed(), scoreUnit);
                } else {
                    text = String.format(LiveApplication.getInstance().getString(
                            R.string.leaderboard_detail_tips_ranking), this.ranking.getScoreBehind(), scoreUnit);
                }
            }

            // The icon replaces the unit only on diamond boards, and only when the unit really
            // appears in the text.
            if (isDiamond() && text != null && scoreUnit != null && text.toString().contains(scoreUnit)) {
                SpanUtils spanUtils = new SpanUtils();

                // split drops trailing empty parts, so text that ends with the unit yields a
                // single part and comes out as that part followed by the icon.
                String[] strings = text.toString().split(scoreUnit);
                if (strings.length >= 1) {
                    spanUtils.append(strings[0]);
                }

                Drawable d = ContextCompat.getDrawable(LiveApplication.getInstance(), R.drawable.ic_diamond_s);
                // The icon is sized 13 by 10 dp, converted to pixels.
                d.setBounds(0, 0, ScreenUtil.dip2px(13.0F), ScreenUtil.dip2px(10.0F));
                spanUtils.append(" ");
                // At most the first two parts around the unit are kept, so any text after a second
                // occurrence of the unit is left out.
                spanUtils.appendImage(d, 2);
                if (strings.length >= 2) {
                    spanUtils.append(strings[1]);
                }

                text = spanUtils.create();
            }
        }

        return text;
    }

    public static LeaderboardEntry fromJson(String json) {
        return GsonUtils.fromJson(json, LeaderboardEntry.class);
    }
}

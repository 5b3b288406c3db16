/*
 * Models a nested condition-check response for Gson. The top object holds one MatchResult, which
 * carries two boolean checks, a picture string and two lists of named MatchCondition entries. Each
 * SerializedName gives the JSON key a field is read from. The outer two classes offer only
 * getters, no setters.
 */
package com.cs.glive.app.live.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConditionResult {

    @SerializedName("condition_match_result")
    private MatchResult matchResult;

    public MatchResult getMatchResult() {
        return matchResult;
    }

    public static class MatchResult {
        @SerializedName("exist_headpic")
        private boolean headpicExists;

        @SerializedName("bind_telephone")
        private boolean telephoneBound;

        @SerializedName("apply_inner_pic")
        private String applyInnerPic;

        /**
         * Null when the key is missing from the JSON, because Gson leaves unmatched fields at
         * their defaults. The same holds for customConditions, so check both lists for null before
         * iterating.
         */
        @SerializedName("other_conditions")
        private List<MatchCondition> otherConditions;

        @SerializedName("custom_conditions")
        private List<MatchCondition> customConditions;

        public boolean isHeadpicExists() {
            return headpicExists;
        }

        public boolean isTelephoneBound() {
            return telephoneBound;
        }

        public List<MatchCondition> getOtherConditions() {
            return otherConditions;
        }

        public List<MatchCondition> getCustomConditions() {
            return customConditions;
        }

        public String getApplyInnerPic() {
            return applyInnerPic;
        }

        /**
         * One named condition with its outcome and an int type. Unlike the outer classes it has
         * setters, so entries can also be built or changed in code.
         */
        public static class MatchCondition {
            @SerializedName("condition_name")
            private String name;
            @SerializedName("match_result")
            private boolean matched; // 匹配上了才为true
            @SerializedName("type")
            private int type;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public boolean isMatched() {
                return matched;
            }

            public void setMatched(boolean matched) {
                this.matched = matched;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }
}

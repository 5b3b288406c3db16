/*
 * Collects the fields of a comment about to be posted. The Builder constructor requires the video
 * id, while content, sender, recipient and parent comment id are optional, and CommentContent can
 * be created from the result.
 */
package com.cs.glive.app.shortvideo.common.bean;

public class CommentProfile extends CommentBase {

    public static class Builder {

        private CommentProfile profile;

        public Builder(String videoId) {
            profile = new CommentProfile();
            profile.videoId = videoId;
        }

        public Builder withContent(String content) {
            profile.content = content;
            return this;
        }

        public Builder withFromUserId(String fromUserId) {
            profile.fromUserId = fromUserId;
            return this;
        }

        public Builder withToUserId(String toUserId) {
            profile.toUserId = toUserId;
            return this;
        }

        public Builder withParentId(long parentId) {
            profile.parentId = parentId;
            return this;
        }

        /**
         * Returns the same instance the builder has been filling, not a copy, so with-calls made
         * after build still change the returned profile.
         */
        public CommentProfile build() {
            return profile;
        }
    }
}

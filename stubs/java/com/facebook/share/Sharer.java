// Stand-in for the Facebook Android SDK (share): Sharer.Result, the outcome of a share dialog.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}

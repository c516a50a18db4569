/*
 * Stand-in for the LikeButton library's OnLikeListener (com.github.jd-alexander:LikeButton, not
 * served here): told when a tap on a LikeButton turns it on (liked) or off (unLiked).
 */
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}

// Stand-in for the LikeButton library (com.like), which cannot be had here: not the real library, only the
// members the app calls.
package com.like;

public interface OnLikeListener {

    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}

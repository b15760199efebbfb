package com.galmeto.meshow.room.mode;

/**
 * Receives the server addresses of a post's files as their uploads finish, so a shown copy of the
 * post can switch from the local files to them.
 */
public interface NewsTracker {
    void setImageUrl(String url);

    void setImageUrl720(String url);

    void setThumbUrl(String url);

    void setMediaUrl(String url);
}

package com.galmeto.meshow.room.breakingnews;

/**
 * A view that shows breaking news: once given its news item it sets up the taps on it.
 */
public interface BreakingNewsDisplay {
    void setupClickListener();
}

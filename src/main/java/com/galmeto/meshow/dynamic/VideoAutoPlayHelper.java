/*
 * Scans a range of list rows for feed video frames and resumes the best one, or releases the
 * holder's player when none qualifies. A fully visible frame beats a partly visible one. Among
 * equals, the first found wins unless a later one is already playing. The single instance keeps no
 * state between calls.
 */
package com.galmeto.meshow.dynamic;

import android.graphics.Rect;
import android.widget.AbsListView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.meshow.widget.DynamicContentView;
import com.galmeto.meshow.widget.DynamicImageFrameView;

/**
 *  列表中自动播放帮助类
 */

public class VideoAutoPlayHelper {

    private static VideoAutoPlayHelper instance;

    private VideoAutoPlayHelper() {

    }

    public static synchronized VideoAutoPlayHelper getInstance() {
        if (instance == null) {
            instance = new VideoAutoPlayHelper();
        }
        return instance;
    }
    

    /**
     * start and end are used as getChildAt indices and must both lie within 0..getCount()-1,
     * otherwise nothing happens. A null holder allows autoplay, while a holder whose canAutoPlay
     * is false stops the scan.
     */
    public void autoPlayVisibleVideo(AbsListView listView, int start, int end, VideoPlayerHolder playerHolder) {
        if (playerHolder == null || playerHolder.canAutoPlay()) {
            if (start >= 0 && end >= 0 && start <= listView.getCount() - 1 && end <= listView.getCount() - 1) {
                DynamicImageFrameView videoFrameView = null;
                int videoVisibleState = 0;//0 未找到，1 部分可见，2 完整可见
                while (start <= end) {
                    if (listView != null && listView.getChildAt(start) != null && listView.getChildAt(start) instanceof DynamicContentView) {
                        DynamicContentView child = (DynamicContentView) listView.getChildAt(start);
                        FeedInfo userNews = child.getUserNews();
                        if (userNews != null && userNews.detail != null) {
                            DynamicImageFrameView imageFrameView = child.findViewById(R.id.image_frame_view);
                            if (imageFrameView != null) {
                                Rect localRect = new Rect();
                                imageFrameView.getLocalVisibleRect(localRect);
                                int height = imageFrameView.getHeight();
                                // Fully visible means the local visible rect spans the whole frame
                                // height from its top.
                                if (localRect.top >= 0 && localRect.top < height && localRect.bottom > 0 && localRect.bottom <= height && localRect.bottom - localRect.top == height) {
                                    // Example: rows 0 to 2, with row 1 and row 2 both fully
                                    // visible and row 2 playing, picks row 2. If row 2 is not
                                    // playing, row 1 stays chosen.
                                    if (videoVisibleState != 2) {
                                        videoVisibleState = 2;
                                        videoFrameView = imageFrameView;
                                    } else if (imageFrameView.isVideoPlaying()) {
                                        videoFrameView = imageFrameView;
                                    }
                                } else if (localRect.top >= 0) {
                                    if (localRect.top > height) {
                                        //不可见
                                    } else {
                                        if (videoVisibleState != 2) {
                                            if (videoVisibleState != 1) {
                                                videoVisibleState = 1;
                                                videoFrameView = imageFrameView;
                                            } else if (imageFrameView.isVideoPlaying()) {
                                                videoFrameView = imageFrameView;
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                    start++;
                }
                if (videoFrameView != null) {
                    videoFrameView.resumeVideo(0);
                } else {
                    // Releases only when the holder actually has a player.
                    if (playerHolder != null && playerHolder.getVideoPlayer() != null)
                        playerHolder.release();
                }
            }
        }
    }
}

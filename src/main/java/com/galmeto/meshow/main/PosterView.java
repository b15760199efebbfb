/*
 * Callbacks a presenter uses to report poster loads, deletions and additions; request failure
 * codes arrive through onPosterSelected.
 */
package com.galmeto.meshow.main;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.room.struct.PosterItem;

import java.util.ArrayList;

/**
 * 海报View
 */
public interface PosterView extends MvpView {
    void onPostersLoaded(ArrayList<PosterItem> posters);
    void onPosterSelected(long roomId);
    void onPosterDeleted();
    void onPosterAdded();
}

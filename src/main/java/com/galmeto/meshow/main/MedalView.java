/*
 * Callbacks that MedalPresenter uses to hand a user's profile album and medal list to the screen.
 */
package com.galmeto.meshow.main;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.struct.UserMedal;

import java.util.ArrayList;

public interface MedalView extends MvpView {


  public void onMedalResult(PhotoAlbum album);

  void showMedals(ArrayList<UserMedal> medalList);
}

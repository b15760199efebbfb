/*
 * Screen callbacks that SnsPresenter drives, one for each request outcome plus showError for
 * failed loads. Several methods receive whole parser objects rather than extracted fields.
 * onPropSent and onPropNotice receive the PropItem that the presenter attached to the request.
 */
package com.galmeto.meshow.main;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.meshow.room.sns.httpparser.IdTicketParser;
import com.galmeto.meshow.room.sns.httpparser.LuckIdParser;
import com.galmeto.meshow.room.sns.httpparser.MedalListParser;
import com.galmeto.meshow.room.sns.httpparser.ShowTimeMoneyParser;
import com.galmeto.meshow.room.struct.PropItem;

import java.util.ArrayList;

public interface SnsView extends MvpView {
  public void onToggled();

  public void showRoomStatus(int roomId, int kind, int page, ShowTimeMoneyParser result);
  public void onFollowed(long userId);
  public void showResult(PhotoAlbum result);
  public void showFans(IdTicketParser result);
  public void showFollows(LuckIdParser result);
  /**
   * SnsPresenter passes the room id given to loadRelation as this second argument.
   */
  public void showRelation(MedalListParser result, long userId);
  public void onPropSent(PropItem prop);
  public void showPropList(ArrayList<PropItem> propList);

  public void onPropNotice(PropItem prop);

  public void showError();
}

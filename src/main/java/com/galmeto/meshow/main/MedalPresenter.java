/*
 * Fetches a user's profile and medal list through the shared task registry and hands each result
 * to a MedalView. Each load method submits one request with an inline callback that calls the view
 * once the result arrives. loadUserInfo forwards the user info without checking for success.
 * loadMedals shows medals only for a zero code whose room id matches the requested user id, and
 * shows an empty list for any other code.
 */
package com.galmeto.meshow.main;

import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.meshow.room.sns.httpparser.LoginResultHolder;
import com.galmeto.meshow.room.sns.httpparser.RoomMedalParser;
import com.galmeto.meshow.room.sns.request.SnsSimpleLongRequest;
import com.galmeto.meshow.room.sns.request.SubscribeRequest;

import java.util.ArrayList;

public class MedalPresenter extends BasePresenter<MedalView> {

  public void loadUserInfo(final long userId) {
    TaskRegistry.getInstance().submit(new SubscribeRequest(
      context,
      userId,
      false,
      new ResultCallback<LoginResultHolder>() {
        @Override
        public void onResult(LoginResultHolder result) throws Exception {
          getView().onMedalResult(result.userInfo);
        }
      }));
  }

  public void loadMedals(final long userId) {
    TaskRegistry.getInstance().submit(new SnsSimpleLongRequest(new ResultCallback<RoomMedalParser>() {
      @Override
      public void onResult(RoomMedalParser result) {
        if (0 == result.getCode()) {
          long id = result.getRoomId();
          ArrayList<UserMedal> medals =  result.getMedalList();

          // A successful response for another id is dropped without calling the view; for example,
          // asking for 7 and receiving room id 9 shows nothing.
          if (id == userId) {
            getView().showMedals(medals);
          }
        } else {
          // Any non-zero code still calls the view, passing a fresh empty list.
          getView().showMedals(new ArrayList<UserMedal>());
        }

      }
    }, userId));
  }
}

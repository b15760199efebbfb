/*
 * Issues social and room network requests and routes each result to an SnsView. Most methods
 * submit a request with an inline callback that checks isSuccess and calls the matching view
 * method, with several calling showError on failure. The two prop methods pass no callback;
 * instead they attach the PropItem to the parser as an extra. This presenter registers itself with
 * TaskManager in onCreate, and its own onResult picks those results out by status code. The
 * registration is removed in onDestroy, so prop results are only handled between those two calls.
 */
package com.galmeto.meshow.main;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.IdTicketParser;
import com.galmeto.meshow.room.sns.httpparser.LoginResultHolder;
import com.galmeto.meshow.room.sns.httpparser.LuckIdParser;
import com.galmeto.meshow.room.sns.httpparser.MedalListParser;
import com.galmeto.meshow.room.sns.httpparser.MyPropsParser;
import com.galmeto.meshow.room.sns.httpparser.ShowTimeMoneyParser;
import com.galmeto.meshow.room.sns.request.FollowRequest2;
import com.galmeto.meshow.room.sns.request.RoomGiftRequest;
import com.galmeto.meshow.room.sns.request.RoomTypeRequest;
import com.galmeto.meshow.room.sns.request.StatusRequest;
import com.galmeto.meshow.room.sns.request.SubscribeRequest;
import com.galmeto.meshow.room.sns.request.TypedRoomRequest;
import com.galmeto.meshow.room.sns.request.UserIdRequest;
import com.galmeto.meshow.room.sns.request.UserRoomRequest2;
import com.galmeto.meshow.room.sns.request.UserStatusRequest;
import com.galmeto.meshow.room.struct.PropItem;

public class SnsPresenter extends BasePresenter<SnsView> implements ResultCallback {

  /**
   * Key returned by TaskManager.register in onCreate; onDestroy needs it to unregister, and it
   * stays null until onCreate has run.
   */
  private String subscriptionId;

  @Override
  public void onCreate() {
    super.onCreate();
    subscriptionId = TaskManager.getInstance().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    TaskManager.getInstance().unregister(subscriptionId);
  }


  /**
   * Only a successful follow reaches the view; a failure calls nothing, not even showError.
   */
  public void followUser(final long userId) {
    TaskRegistry.getInstance().submit(new UserIdRequest(
        getContext(),
        userId,
        new ResultCallback<SimpleParser>() {
          @Override
          public void onResult(SimpleParser result) throws Exception {
            if (result.isSuccess()) {
              getView().onFollowed(userId);
            }
          }
        }
    ));
  }

  public void sendProp(final PropItem prop) {
    // The anonymous subclass makes createResult return the parser built by createParser, so the
    // prop stored under "prop" travels with the result to onResult, which reads it back under the
    // same key.
    TaskRegistry.getInstance().submit(new TypedRoomRequest(getContext(), prop.luckId, prop.luckIdType) {
      @Override
      public BaseParser createResult() {
        return createParser();
      }

      @Override
      public SimpleParser createParser() {
        SimpleParser result = super.createParser();
        result.putExtra("prop", prop);
        return result;
      }
    });

  }

  public void sendPropNotice(final PropItem prop) {
    // Same pattern as sendProp with a different request type; onResult tells the two apart by the
    // result's status code.
    TaskRegistry.getInstance().submit(new UserStatusRequest(getContext(), prop.luckId) {
      @Override
      public BaseParser createResult() {
        return createParser();
      }

      @Override
      public SimpleParser createParser() {
        SimpleParser result = super.createParser();
        result.putExtra("prop", prop);
        return result;
      }
    });
  }

  /**
   * Failure calls showError, unlike MedalPresenter.loadUserInfo, which forwards the user info
   * unchecked.
   */
  public void loadUserInfo(final long userId) {
    TaskRegistry.getInstance().submit(new SubscribeRequest(
        context,
        userId,
        false,
        new ResultCallback<LoginResultHolder>() {
          @Override
          public void onResult(LoginResultHolder result) throws Exception {
            if (result.isSuccess()) {
              getView().showResult(result.userInfo);
            } else {
              getView().showError();
            }
          }
        }));
  }

  public void loadRoomSetting(long userId) {
    TaskRegistry.getInstance().submit(new UserRoomRequest2(
        getContext(),
        userId,
        new ResultCallback<MyPropsParser>() {
          @Override
          public void onResult(MyPropsParser result) throws Exception {
            if (result.isSuccess()) {
              getView().showPropList(result.propList);
            } else {
              getView().showError();
            }
          }
        }
    ));
  }


  public void loadFans(long userId) {
    TaskRegistry.getInstance().submit(new FollowRequest2(getContext(), userId,
        new ResultCallback<IdTicketParser>() {
          @Override
          public void onResult(IdTicketParser result) throws Exception {
            if (result.isSuccess()) {
              getView().showFans(result);
            } else {
              getView().showError();
            }
          }
        }));
  }

  public void loadFollows(long userId) {
    TaskRegistry.getInstance().submit(new StatusRequest(getContext(), userId,
        new ResultCallback<LuckIdParser>() {
          @Override
          public void onResult(LuckIdParser result) throws Exception {
            if (result.isSuccess()) {
              getView().showFollows(result);
            } else {
              getView().showError();
            }
          }
        }));
  }

  /**
   * The request arguments are handed back to the view together with the result; a failed response
   * calls nothing.
   */
  public void loadRoomStatus(final int roomId, final int kind, final int page) {
    TaskRegistry.getInstance().submit(new RoomTypeRequest(getContext(), roomId, kind, page,
        new ResultCallback<ShowTimeMoneyParser>() {
          @Override
          public void onResult(ShowTimeMoneyParser result) throws Exception {
            if (result.isSuccess()) {
              getView().showRoomStatus(roomId, kind, page, result);
            }
          }
        }));
  }

  /**
   * The stealth flag flips only after the server reports success, and the current value is read
   * when the response arrives; two quick toggles that both succeed therefore flip it twice and
   * leave it where it started. On failure the setting and view are untouched.
   */
  public void toggleSetting() {
    TaskRegistry.getInstance().submit(new ForegroundHttpTask(getContext(), new ResultCallback<SimpleParser>() {
      @Override
      public void onResult(SimpleParser result) throws Exception {
        if (result.isSuccess()) {
          boolean stealth = CommonSettings.getInstance().isStealth();
          CommonSettings.getInstance().setStealth(!stealth);
          getView().onToggled();
        }
      }
    }) {
      @Override
      public int getId() {
        // Task id for this request; it differs from both status codes that onResult handles.
        return 10005057;
      }

      @Override
      public BaseParser createResult() {
        return createParser();
      }

      @Override
      public String getUrl() {
        return SnsUrlBuilder2.getAccountUrl();
      }

      @Override
      public boolean isForeground() {
        return true;
      }

      public SimpleParser createParser() {
        return new SimpleParser();
      }
    });
  }

  // Results of the prop requests, which are posted without a callback of their own
  @Override
  public void onResult(BaseParser result) throws Exception {
    // Only these two status codes are handled; any other status, and any unsuccessful result, is
    // ignored. The extra is cast to PropItem, so it must have been stored under "prop" as the two
    // prop methods do.
    if (10005046 == result.getStatus()) {
      if (result.isSuccess()) {
        getView().onPropSent((PropItem) result.getExtra("prop"));
      }
    } else if (10005064 == result.getStatus()) {
      if (result.isSuccess()) {
        getView().onPropNotice((PropItem) result.getExtra("prop"));
      }
    }
  }

  public void loadRelation(final long roomId) {
    // The result goes to the view without a success check, with roomId passed as the view's second
    // argument.
    TaskRegistry.getInstance().submit(new RoomGiftRequest(context, new ResultCallback<MedalListParser>() {
      @Override
      public void onResult(MedalListParser result) {
        getView().showRelation(result, roomId);
      }
    }, roomId));
  }
}

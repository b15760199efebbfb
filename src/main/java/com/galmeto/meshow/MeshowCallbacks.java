/*
 * Carries out the abstract data-service hooks for this app, each one bridging a shared-library
 * call to app screens, network requests or account storage. Network hooks build a request with a
 * callback and submit it to TaskRegistry, and they report back through the caller's
 * ResultCallback. loadStrings and saveValues share an encoding: whole-number values get a trailing
 * "i" so saveValues can put them as int extras. install creates the instance, and per its comment
 * the base constructor registers it.
 */
package com.galmeto.meshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.service.AbstractDataService;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.RoomNodeManager;
import com.galmeto.meshow.account.AccountDbHelper;
import com.galmeto.meshow.account.openplatform.AccountManager;
import com.galmeto.meshow.http.GetNobilityStateReq;
import com.galmeto.meshow.main.homeFrag.HomeConfig;
import com.galmeto.meshow.main.playtogether.PlayActivity;
import com.galmeto.meshow.room.sns.httpparser.PlayTogetherParser;
import com.galmeto.meshow.room.sns.request.HomeConfigRequest;
import com.galmeto.meshow.room.sns.request.SeatTypeRequest;
import com.galmeto.meshow.room.struct.StreamInfo;
import com.galmeto.meshow.struct.NobilityState;
import com.galmeto.meshow.struct.PlayTogetherBean;
import com.galmeto.meshow.util.widget.PublishDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeshowCallbacks extends AbstractDataService {

    @Override
    public void handleResult(FeedInfo feedInfo, Context context) {
        // Posts to the main looper so the dialog is built on the UI thread; context must be an
        // Activity or the cast throws.
        new Handler(context.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                PublishDialog dialog = new PublishDialog((Activity) context);
                dialog.createDialog();
                dialog.setPublishInfo(feedInfo);
                dialog.show();
            }
        });
    }

    @Override
    public void loadCounts(Context context, final ResultCallback<HashMap<String, Integer>> callback) {
        GetNobilityStateReq req = new GetNobilityStateReq(context, new com.galmeto.kkcommon.net.manager.ResultCallback<GenericParser<NobilityState>>() {

            @Override
            public void onResult(GenericParser<NobilityState> parser) throws Exception {
                // On a failed response the callback is never called, so callers get no result at
                // all.
                if (parser.isSuccess()) {
                    int nobilityState = parser.getData().nobilityState;
                    // A state of 0 is reported as null, not as a map; any other value yields a map
                    // with both nobilityState and nobilityId.
                    if (nobilityState == 0) {
                        callback.onResult(null);
                    } else {
                        HashMap<String, Integer> map = new HashMap<>();
                        map.put("nobilityState", nobilityState);
                        map.put("nobilityId", parser.getData().nobilityId);
                        callback.onResult(map);
                    }
                }
            }
        });
        TaskRegistry.getInstance().submit(req);
    }

    @Override
    public void saveValues(Context context, HashMap<String, String> map) {
        try {
            Intent intent = new Intent(context, PlayActivity.class);
            for (String key : map.keySet()) {
                String value = map.get(key);

                // numeric values ending in "i" are passed as int extras
                if (value.matches("-?\\d+i")) {
                    intent.putExtra(key, Integer.parseInt(value.substring(0, value.length() - 1)));
                } else {
                    intent.putExtra(key, value);
                }
            }
            // Starting from a non-Activity context may need a new-task flag; any exception is
            // caught and only printed.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadStrings(final ResultCallback<HashMap<String, String>> callback) {
        HomeConfigRequest homeConfigRequest = new HomeConfigRequest(new com.galmeto.kkcommon.net.manager.ResultCallback<PlayTogetherParser>() {
            @Override
            public void onResult(PlayTogetherParser result) {
                if (result.isSuccess()) {
                    List<PlayTogetherBean.CataListBean> cataList = result.getPlayTogetherBean().getCataList();
                    // Only the first non-null entry of type 4 is used; if none matches or the
                    // request fails, the callback gets null exactly once.
                    for (int i = 0; i < cataList.size(); i++) {
                        PlayTogetherBean.CataListBean bean = cataList.get(i);
                        if (bean != null && bean.getType() == 4) {
                            HashMap<String, String> map = new HashMap<>();
                            // The "i" suffix marks int values, matching the parsing rule in
                            // saveValues.
                            map.put("key_play_type", bean.getType() + "i");
                            map.put("key_play_post", bean.getTitle_poster());
                            map.put("key_play_cataId", bean.getCataId() + "i");
                            map.put("key_play_title", bean.getTitle());
                            callback.onResult(map);
                            return;
                        }
                    }
                }

                callback.onResult(null);

            }
        });
        TaskRegistry.getInstance().submit(homeConfigRequest);

    }

    @Override
    public void reportEvent(int type, long location, String token, String from, int createTime, String trackInfo, String unioninId, String messageId, String createTime2) {
        AccountDbHelper.AccountInfo info = new AccountDbHelper.AccountInfo();
        info.loginType = type;
        info.userId = location;
        info.userName = token;
        info.phoneNumber = from;
        info.sex = createTime;
        info.up = trackInfo;
        info.uuid = unioninId;
        info.unionId = messageId;
        info.avatar = createTime2;

        AccountManager.getInstance().addAccount(info);
    }

    @Override
    public void setValue(String loginMsg, int code) {
        // Saves under the user id currently held in AppSettings.
        AccountManager.getInstance().saveAccount(AppSettings.getInstance().getUserId(), loginMsg, code);
    }

    @Override
    public void clear() {
        // The null check skips reloading when no HomeConfig instance exists.
        if (HomeConfig.getInstance() != null) {
            HomeConfig.getInstance().loadConfig();
        }
    }

    @Override
    public void release() {

        // Requests a fixed page of rooms with the arguments below and passes the parsed list to
        // RoomNodeManager so listeners see the change.
        TaskRegistry.getInstance().submit(new SeatTypeRequest(new com.galmeto.kkcommon.net.manager.ResultCallback<RoomListParser>() {

            @Override
            public void onResult(RoomListParser result) throws Exception {
                ArrayList<RoomNode> room = result.getRoomList();
                for (RoomNode node : room) {
                }

                RoomNodeManager.getInstance().notifyRoomsChanged(room);
            }
        }, 421, StreamInfo.StreamSource.CDN_HAVE, 0, 20));

    }

    /**
     * Constructing the instance registers it as the data service (BaseManager's constructor).
     */
    public static void install() {
        new MeshowCallbacks();
    }
}

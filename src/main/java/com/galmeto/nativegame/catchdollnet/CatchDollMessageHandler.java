/*
 * Runs the catch-doll game logic, tying together the native game, the room socket and the
 * ClawDollPanel. registerFilter subscribes to task results, passes this object to
 * GameHelper.initCatchDollGame, resets the claw to 0 and loads the doll records and the coin
 * balance; unregisterFilter undoes the subscription and the native setup. A round starts with
 * native requestStart, which leads to onStartRequest and a price update, and server message
 * 61200003 then starts the claw. Native checkCatch leads to onPrize and a purchase request, and
 * the server's 61200004 verdict goes back to native. Native isCaught ends the round in
 * onCatchResult.
 */
package com.galmeto.nativegame.catchdollnet;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.AccountDataRequest;
import com.galmeto.kkcommon.net.manager.callback.OnlineRequest;
import com.galmeto.kkcommon.net.message.MessageInterceptor;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.net.message.RoomSocketManager;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GiftIdsParser;
import com.galmeto.kkcommon.parser.GoldCoinParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.struct.ItemInfo;
import com.galmeto.kkcommon.struct.RoomConfig;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.nativegame.BaseGameController;
import com.galmeto.nativegame.GameHelper;
import com.galmeto.nativegame.R;
import com.galmeto.nativegame.catchdoll.CatchDollListener;
import com.galmeto.nativegame.catchdollgame.CatchDollGame;
import com.galmeto.nativegame.catchdollui.ClawDollPanel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatchDollMessageHandler extends BaseGameController<CatchDollGame> implements ResultCallback, CatchDollListener {

    /**
     * Rebuilt from each 61200002 message; null when that message has no dolls.
     */
    public int[] dollIds;
    private String subscriptionKey;

    @Override
    public void onStartRequest(long price) {
        // 首先判定登录, 再判定是否正在游戏中
        if (CommonSettings.getInstance().isLoginRequired()) {
            getUi().onLoginRequired();
            return;
        }
        // A press is ignored while the attached module reports active.
        if (getAttached().isActive())
            return;
        //通知开始抓娃娃
        beginCatch();
        // UI and lifecycle state switch before the server is asked, so the start button is already
        // disabled while the request is pending.
        RoomSocketManager.getInstance().sendMessage(MessageJson.requestPriceUpdate(price));
    }

    /**
     * 开始抓娃娃
     */
    private void beginCatch() {
        // The button is disabled, every Lifecycle registered on the session gets onStart, and then
        // the module is enabled.
        getUi().disableStart();
        getAttached().getSession().startAll();
        getAttached().setEnabled(true);
    }

    /**
     * 结束抓娃娃
     */
    private void finishCatch() {
        // Undoes beginCatch in reverse order; server codes 48, 49 and 50 also end up here.
        getUi().enableStart();
        getAttached().setEnabled(false);
        getAttached().getSession().stopAll();
    }

    @Override
    public void onCatchResult(int claw, long price, boolean success) {
        // The round ends before the result is sent, and the UI shows the prize only on success.
        finishCatch();

        //结束本次抓娃娃，发送是否抓到消息
        RoomSocketManager.getInstance().sendMessage(MessageJson.requestDollResult(success));
        if (success)
            getUi().onClawResult(claw, price);
    }

    @Override
    public void onClawChanged(boolean ready) {
        getUi().setClaw(ready);
    }

    @Override
    public void onPrize(int claw, long price) {
        // The server's 61200004 reply to this purchase request reaches native through
        // sendCatchResult.
        RoomSocketManager.getInstance().sendMessage(MessageJson.requestDollPurchase(claw, price));
    }

    public void setNativeClaw(int claw) {
        GameHelper.getInstance().getCatchDallHelper().setClaw(claw);
    }

    public void sendEnterGame() {
        RoomSocketManager.getInstance().sendMessage(MessageJson.requestGuardList());
    }

    public void sendExit() {
        RoomSocketManager.getInstance().sendMessage(MessageJson.requestGuardStatus());
    }

    public void subscribeDollList() {
        TaskRegistry.getInstance().submit(new AccountDataRequest(3L, new ResultCallback<GiftIdsParser>() {
            @Override
            public void onResult(GiftIdsParser parser) throws Exception {
                // A failed or empty result leaves the previous records on screen.
                if (parser.isSuccess() && parser.giftIds != null && parser.giftIds.size() > 0) {
                    getUi().setRecords(parser.giftIds);
                }
            }
        }));
    }

    @Override
    public void unregisterFilter() {
        // Base cleanup runs first, then the task subscription and the native game are released.
        super.unregisterFilter();
        TaskManager.getInstance().unregister(subscriptionKey);
        GameHelper.getInstance().unInitCatchDollGame();
    }

    @Override
    public void registerFilter() {
        super.registerFilter();
        // Registering here routes task results to onResult, which can trigger a balance reload.
        subscriptionKey = TaskManager.getInstance().register(this);
        GameHelper.getInstance().initCatchDollGame(this);
        setNativeClaw(0);
        subscribeDollList();
        loadCoins();
    }

    private void loadCoins(){
        // A positive profile expire time is shown as the balance without a request; zero or less
        // fetches the gold coin count online.
        if (CommonSettings.getInstance().getProfileExpireTime() > 0) {
            getUi().setBalance(CommonSettings.getInstance().getProfileExpireTime());
        } else {
            TaskRegistry.getInstance().submit(new OnlineRequest(new ResultCallback<GoldCoinParser>() {
                @Override
                public void onResult(GoldCoinParser parser) throws Exception {
                    if (parser.isSuccess()) {
                        getUi().setBalance(parser.goldCoin);
                    }
                }
            }));
        }
    }

    @Override
    protected MessageInterceptor createFilter() {
        return new MessageInterceptor() {
            @Override
            public boolean handleMessage(int what, JSONObject object) {
                // Stays true for every matched type except the balance; unmatched types return
                // false and are not logged.
                boolean result = true;
                boolean logged = true;
                switch (what) {
                    case 10040001:         //余额
                        // The balance is shown but result is set to false, the same return value
                        // as the default branch, although it is still logged.
                        long money = object.optLong("amount");
                        getUi().setBalance(money);
                        result = false;
                        break;
                    case 61200001:         //总奖池
                        long bonusPool = object.optLong("totalAmount");
                        getUi().setBonusPool(bonusPool);
                        break;
                    case 61200002:         //娃娃列表
                        try {
                            // A missing or null dolls key gives null; a value that is not an array
                            // throws and skips refreshCount.
                            JSONArray dolls = object.isNull("dolls") ? null : object.getJSONArray("dolls");
                            if (dolls != null && dolls.length() > 0) {
                                dollIds = new int[dolls.length()];
                                for (int i = 0; i < dolls.length(); i++) {
                                    // optInt stores 0 for entries that are not numbers.
                                    dollIds[i] = dolls.optInt(i);
                                }
                            }
                            if (dolls == null || dolls.length() == 0)
                                dollIds = null;

                            // This runs even when the list was cleared, so the UI also reflects an
                            // empty list.
                            getUi().refreshCount();
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        break;
                    case 61200004://抓娃娃结果反馈
                        int result1 = object.optInt("result");
                        // Only a result of 1 counts as a catch; any other or missing value reports
                        // failure.
                        GameHelper.getInstance().getCatchDallHelper().sendCatchResult(result1 == 1);
                        break;
                    case 61200003://开始抓娃娃
                        GameHelper.getInstance().getCatchDallHelper().setCatching(true);
                        break;
                    case 61200005://中奖通知
                        JSONObject prize = object.optJSONObject("prize");
                        // Shown only when the server marks the prize with needNotice 1.
                        if (prize != null && prize.optInt("needNotice") == 1) {
                            int id = prize.optInt("id");
                            long price = prize.optLong("price");
                            getUi().onClawStart(id, price);
                        }
                        break;
                    case 61200006://宝箱奖励
                        long userId = object.optLong("userId");
                        int amount = object.optInt("totalAmount");
                        // Rewards for other users are ignored.
                        if (userId == CommonSettings.getInstance().getUserId()) {
                            showCoinReward(amount);
                        }
                        break;
                    case 48://主播不能玩
                        getUi().showToast(ResUtil.getStringById(R.string.kk_game_actor_cannt_play));
                        // Each rejected start restores the idle state after its toast.
                        finishCatch();
                        break;
                    case 49://金币不足
                        getUi().showToast(ResUtil.getStringById(R.string.kk_game_coin_not_enough));
                        finishCatch();
                        break;
                    case 50://神秘人不能玩
                        getUi().showToast(ResUtil.getStringById(R.string.kk_game_mystery_cannt_play));
                        finishCatch();
                        break;
                    default:
                        result = false;
                        logged = false;
                        break;
                }

                if (logged) {
                    DebugLog.debug("catchdoll", "clawDoll tag=" + what + ",js=" + object.toString());
                }

                return result;
            }
        };
    }

    /**
     * 展示宝箱奖励
     */
    private void showCoinReward(int amount) {
        // The amount fills both rank and score of a single item, placed in a RoomConfig of total 1
        // and index 1 and delivered through the module's listener.
        ItemInfo i = new ItemInfo();
        i.setRank(amount);
        i.setScore(amount);
        i.setContent(ResUtil.getStringById(R.string.kk_gold_coin));
        i.setPriority(1);
        i.setName(ResUtil.getStringById(R.string.kk_clawdoll_money_box));
        i.setIcon("http://res.example/poster/box/goldcoin/goldcoin.png");
        RoomConfig config = new RoomConfig();
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        items.add(i);
        config.setItems(items);
        config.setTotal(1);
        config.setIndex(1);
        getAttached().getListener().onMessage(config);
    }


    public void onCatchClick() {
        // A null token is handled like a required login and passed to the room instead of opening
        // the records.
        if (CommonSettings.getInstance().isLoginRequired() || CommonSettings.getInstance().getToken() == null)
            getAttached().getRoom().onStarted();
        else//弹出记录展示面板
            getUi().showRecords();
    }

    public ClawDollPanel getUi() {
        // The cast holds for this module because CatchDollGame builds a ClawDollPanel as its
        // presenter.
        return (ClawDollPanel) getAttached().presenter;
    }

    public void stopEffects() {
        GameHelper.getInstance().getCatchDallHelper().stopEffect();
    }

    @Override
    public void onResult(BaseParser parser) throws Exception {
        if (parser instanceof ParseResult) {
            // A ParseResult with status -65501 triggers a fresh balance load; all other results
            // are ignored.
            if (parser.getStatus() == -65501){
                loadCoins();
            }
        }
    }
}

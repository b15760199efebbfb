/*
 * Decodes one incoming JSON message by its integer MsgTag field and fans it out to every
 * registered listener through runnables posted on the shared handler. Most cases only copy fields
 * with the JSONObject opt getters, so a missing field becomes 0 or an empty string instead of an
 * error. A few cases also change shared state: the live flag, the history id held by
 * PomeloMsgSender, PomeloManager's video flag and the gift catalog. Because
 * PomeloManager.onMessage already calls dispatch on the main thread, each post queues the listener
 * loop for a later turn of the looper. Tags not listed are ignored.
 */
package com.galmeto.meshow.room.one.pomelo;

import android.os.Handler;
import android.text.TextUtils;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.parser.GiftCatalogDownloadParser;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.one.PomeloManager;
import com.galmeto.meshow.struct.GiftInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PomeloMsgDispatcher {
    /**
     * Written by dispatch for tags 71100002 and 71100011 and by PomeloManager.destroy; volatile
     * makes each write visible to readers on other threads.
     */
    private volatile boolean liveActive;
    /**
     * The same list object that PomeloManager adds listeners to, so registrations made after
     * construction are seen here.
     */
    private List<PomeloListener> listeners;
    private Handler handler;

    public void setLiveActive(boolean liveActive) {
        this.liveActive = liveActive;
    }

    public boolean isLiveActive() {
        return liveActive;
    }

    /**
     * Stores references to the listener list and handler owned by PomeloManager; it makes no
     * copies.
     */
    public PomeloMsgDispatcher(List<PomeloListener> listeners, Handler handler) {
        this.listeners = listeners;
        this.handler = handler;
    }

    /**
     * Null input returns at once. A missing or non-numeric MsgTag reads as 0 and falls through to
     * the default case.
     */
    public void dispatch(final JSONObject reqData) throws JSONException {
        if (reqData == null) {
            return;
        }
        DebugLog.info("1v1_PomeloMsgDispatcher", reqData.toString());
        switch (reqData.optInt("MsgTag")) {
            case 70000001: {
                // optInt and optString give 0 and an empty string for absent fields, so listeners
                // receive a value even for malformed messages.
                final int code = reqData.optInt("code");
                final String content = reqData.optString("content");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PomeloListener listener : listeners) {
                            listener.onMsgError(code, content);
                        }
                    }
                });
                break;
            }
            case 70000002: {
                final String content = reqData.optString("content");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PomeloListener listener : listeners) {
                            listener.onSystemMessage(content);
                        }
                    }
                });
                break;
            }
            // A positive code means the bind failed: video is disabled on the manager and
            // onBindUserFailed fires. Zero or a negative code enables video and reports success.
            // The manager call sits inside the loop, so it runs once per registered listener and
            // not at all when none is registered.
            case 71100000: {
                final int code = reqData.optInt("code");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PomeloListener listener : listeners) {
                            if (code > 0) {
                                PomeloManager.getInstance().disableVideo(code);
                                listener.onBindUserFailed(code);
                            } else {
                                PomeloManager.getInstance().enableVideo();
                                listener.onBindUserSuccess();
                            }
                        }
                    }
                });
                break;
            }
            // Same sign rule: a positive code reports onJoinRoomFailed; otherwise onJoinRoom gets
            // userId, channelId and appId from the message.
            case 71100001: {
                final long userId = reqData.optLong("userId");
                final String channelId = reqData.optString("channelId");
                final String appId = reqData.optString("appId");
                final int code = reqData.optInt("code");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PomeloListener listener : listeners) {
                            if (code > 0) {
                                listener.onJoinRoomFailed(code);
                            } else {
                                listener.onJoinRoom(userId, channelId, appId);
                            }
                        }
                    }
                });
                break;
            }
            case 71100002: {
                final int code = reqData.optInt("code");
                // The live flag is set on the calling thread before the post, so isLiveActive
                // reflects the reply before listeners hear of it. Example: code 3 sets it false
                // and later calls onNotifyLiveFailed(3); code 0 sets it true and calls
                // onNotifyLiveSuccess.
                if (code > 0) {
                    liveActive = false;
                } else {
                    liveActive = true;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PomeloListener listener : listeners) {
                            if (code > 0) {
                                listener.onNotifyLiveFailed(code);
                            } else {
                                listener.onNotifyLiveSuccess();
                            }
                        }
                    }
                });

                break;
            }
            case 71100004: {
                // A missing userId arrives as 0 and a missing reason as an empty string.
                final long userId = reqData.optLong("userId");
                final String reason = reqData.optString("reason");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PomeloListener listener : listeners) {
                            listener.onJoinRoomRefused(userId, reason);
                        }
                    }
                });
                break;
            }

            case 71100005: {
                final int chargeType = reqData.optInt("chargeType");
                final int price = reqData.optInt("price");
                final int code = reqData.optInt("code");
                // The history id is stored statically in PomeloMsgSender for later correctTime
                // messages, whether or not the request failed.
                PomeloMsgSender.setHistId(reqData.optInt("histId"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PomeloListener listener : listeners) {
                            if (code > 0) {
                                listener.onRequestVideoFailed(code);
                            } else {
                                listener.onChargeInfo(chargeType, price);
                            }
                        }
                    }
                });
                break;
            }
            case 71100006: {
                // userInfo arrives as a string that holds JSON and is parsed a second time. An
                // empty string skips the case, and malformed JSON is printed with no listener
                // called.
                String userInfoStr = reqData.optString("userInfo");
                if (!TextUtils.isEmpty(userInfoStr)) {
                    JSONObject userInfoObj = null;
                    try {
                        userInfoObj = new JSONObject(userInfoStr);
                        final UserInfo2 userInfo = new UserInfo2();
                        userInfo.setUserId(userInfoObj.optLong("userId"));
                        userInfo.setGender(userInfoObj.optInt("gender"));
                        userInfo.setNickName(userInfoObj.optString("nickName"));
                        // The portrait URL joins pathPrefix and portrait_128; a missing part
                        // contributes an empty string.
                        userInfo.setPortraitUrl(userInfoObj.optString("pathPrefix") + userInfoObj.optString("portrait_128"));
                        userInfo.setSignature(userInfoObj.optString("signature"));
                        int cityId = userInfoObj.optInt("cityId");
                        userInfo.setCityId(cityId);
                        // The region name is looked up from cityId through CommonUtil using the
                        // application instance.
                        String regionName = CommonUtil.getRegionName(KKCommonApplication.getInstance(), cityId, false);
                        userInfo.setRegionName(regionName);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (PomeloListener listener : listeners) {
                                    listener.onUserInfo(userInfo);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
            }
            case 71100007: {
                // Both values pass through unchanged; absent fields arrive as 0.
                final int leftTime = reqData.optInt("leftTime");
                final int price = reqData.optInt("price");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PomeloListener listener : listeners) {
                            listener.onCostNotify(leftTime, price);
                        }
                    }
                });
                break;
            }
            case 71100008: {
                final int price = reqData.optInt("price");
                final int chargeType = reqData.optInt("chargeType");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PomeloListener listener : listeners) {
                            listener.onInsufficientBalance(price, chargeType);
                        }
                    }
                });
                break;
            }
            case 71100009: {
                // Read as long, so the balance keeps its full range on the way to
                // onBalanceChanged.
                final long leftMoney = reqData.optLong("leftMoney");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PomeloListener listener : listeners) {
                            listener.onBalanceChanged(leftMoney);
                        }
                    }
                });
                break;
            }
            case 71100010: {
                final int code = reqData.optInt("code");
                // earnTotal is read as an int and widened to the long parameter of
                // onCustomerClose.
                final int earnTotal = reqData.optInt("earnTotal");
                final int totalTime = reqData.optInt("totalTime");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PomeloListener listener : listeners) {
                            listener.onCustomerClose(code, earnTotal, totalTime);
                        }
                    }
                });
                break;
            }
            case 71100011: {
                final int code = reqData.optInt("code");
                final int earnTotal = reqData.optInt("earnTotal");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PomeloListener listener : listeners) {
                            listener.onActorClose(code, earnTotal);
                        }
                    }
                });
                // Cleared on the calling thread, so isLiveActive is already false when the posted
                // onActorClose runs.
                liveActive = false;
                break;
            }
            case 71100013: {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The catalog parse runs before the listener loop in the same runnable, so
                        // it completes before any onGiftListUpdated call.
                        new GiftCatalogDownloadParser(reqData).parse();
                        for (PomeloListener listener : listeners) {
                            listener.onGiftListUpdated();
                        }
                    }
                });
                break;
            }
            case 71100014: {
                // The gift is built on the calling thread from the message fields; the sender
                // nickname comes from sNickname.
                final GiftInfo gift = new GiftInfo();
                gift.giftId = reqData.optInt("giftId");
                gift.senderNickname = reqData.optString("sNickname");
                gift.giftName = reqData.optString("giftName");
                gift.giftCount = reqData.optInt("giftCount");
                gift.unit = reqData.optString("unit");
                gift.time = reqData.optLong("time");
                gift.sendPrice = reqData.optLong("sendPrice");
                reqData.optInt("rsvPrice");
                // Example: sendPrice 100 and giftCount 3 give a totalPrice of 300.
                gift.totalPrice = gift.sendPrice * gift.giftCount;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PomeloListener listener : listeners) {
                            listener.onGiftReceived(gift);
                        }
                    }
                });

                break;
            }
            case 71100017: {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PomeloListener listener : listeners) {
                            listener.onComment();
                        }
                    }
                });
                break;
            }
            case 71100018: {
                final long proceedTime = reqData.optInt("proceedTime");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PomeloListener listener : listeners) {
                            listener.onVideoProceedTime(proceedTime);
                        }
                    }
                });
                break;
            }
            case 71100019: {
                // A missing state reads as 0 and is reported as closed; any nonzero value is
                // reported as opened.
                int state = reqData.optInt("state");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PomeloListener listener : listeners) {
                            if (state == 0) {
                                listener.onCameraClosed();
                            } else {
                                listener.onCameraOpened();
                            }
                        }
                    }
                });
                break;
            }
            case 71100020: {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PomeloListener listener : listeners) {
                            listener.onUserFollow();
                        }
                    }
                });
                break;
            }
            // Unknown tags, including 0 for a missing MsgTag, notify no one.
            default:
                break;
        }
    }
}

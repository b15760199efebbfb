/*
 * Process-wide singleton that holds the gift list and the icon URL prefix and suffix from the
 * first successful gift-list request. loadGifts sends a GiftListRequest only while its list is
 * empty; otherwise it hands the held list straight to the callback. getGiftUrl builds icon URLs
 * from the stored prefix and suffix. sendGift only submits a GiftSendRequest and keeps no state.
 */
package com.galmeto.bangim.app.common.gift;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;

import java.util.ArrayList;

/**
 * 礼物缓存
 */
public class GiftCache {

    private static GiftCache instance;

    private String urlPrefix, urlSuffix;
    private ArrayList<GiftItem> gifts = new ArrayList<>();


    public static GiftCache getInstance() {
        // Lazy creation without synchronization; callers on several threads at once could each
        // create an instance.
        if (null == instance) {
            instance = new GiftCache();
        }
        return instance;
    }

    public interface GiftListCallback{
        void onGiftsLoaded(ArrayList<GiftItem> gifts);
    }

    /**
     * 加载礼物列表
     */
    public void loadGifts(final GiftListCallback callback){
        // Each call made while the list is empty submits a new request, so two calls before the
        // first reply send two requests.
        if(gifts == null || gifts.isEmpty()){
            GiftListRequest request = new GiftListRequest(new ResultCallback<GiftListParser>(){
                @Override
                public void onResult(GiftListParser parser) throws Exception {
                    // A non-zero code leaves the held list empty and never calls the callback.
                    if(parser.getCode() == 0){
                        urlPrefix = parser.getBangIconPreUrl();
                        urlSuffix = parser.getBangIconSufUrl();
                        gifts = parser.getGifts();
                        if(callback != null){
                            callback.onGiftsLoaded(gifts);
                        }
                    }
                }
            });

            TaskRegistry.getInstance().submit(request);
        }else{
            if(callback != null){
                callback.onGiftsLoaded(gifts);
            }
        }

    }

    /**
     * With prefix "p/" and suffix ".png", gift 12 gives "p/12.png". Before a successful load, both
     * parts are null, so the result is "null12null".
     */
    public String getGiftUrl(int giftId){
        return urlPrefix + giftId + urlSuffix;
    }


    /**
     * 发送礼物的请求
     */
    public void sendGift(long toUserId, int giftId, int giftCount, ResultCallback<GiftSendParser> resultCallback) {
        GiftSendRequest request = new GiftSendRequest(resultCallback, toUserId, giftId, giftCount);
        TaskRegistry.getInstance().submit(request);
    }
}

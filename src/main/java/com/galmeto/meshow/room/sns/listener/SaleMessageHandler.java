/*
 * Dispatches sale-related socket messages by tag to callbacks, but only after the base listener
 * has declined them. It returns true for the four tags it recognises. Product info is parsed with
 * ProgRoomOwnerParser, and the parser itself is handed on.
 */
package com.galmeto.meshow.room.sns.listener;

import com.galmeto.kkcommon.net.message.ForwardingMessageListener;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.room.parser.ProgRoomOwnerParser;

import org.json.JSONObject;

/**
 * 商品消息的大管家
 */

public abstract class SaleMessageHandler extends ForwardingMessageListener {

    public SaleMessageHandler(SocketListener2 listener) {
        super(listener);
    }

    @Override
    public boolean onJsonWithCode(int tag, JSONObject json) {
        boolean ret = super.onJsonWithCode(tag, json);
        if (ret) {
            return ret;
        }
        ret = true;
        switch (tag) {
            case 10010809:
                ProgRoomOwnerParser parser = new ProgRoomOwnerParser(json);
                // parse() runs before the parser is passed on, so the callback receives an already
                // filled parser.
                parser.parse();
                onProductInfo(parser);
                break;

            case 10010818:
                // The price update carries saleId and nowPrice (see SnsMessages.buildPriceUpdateMsg).
                onPriceChanged(json.optLong("saleId"), json.optLong("nowPrice"));
                break;

            case 10010811:
                onSaleStopped();
                break;

            case 10010813:
                onActorDown(json.optLong("downActorId"));
                break;

            default:
                ret = false;
        }
        return ret;
    }

    /**
     * Unlike the abstract callbacks, this has an empty body, so subclasses need not override it.
     */
    public void onActorDown(long actorId) {
    }

    // 商品添加或更换成功
    public abstract void onProductInfo(ProgRoomOwnerParser productInfo);

    // 商品价格改变
    public abstract void onPriceChanged(long productId, long newPrice);

    // 商品售卖终止
    public abstract void onSaleStopped();
}

/*
 * Callback for VR gift reminders: a tick, and a gift with its combo count.
 */
package com.galmeto.game.room.vr;

import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.struct.RoomMember;

/**
 * VR 礼物提醒接口
 */
public interface VrGiftListener
{
    void tick();

    void showGift(Gift member, RoomMember user, int comboCount);
}

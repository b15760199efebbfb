/*
 * Overrides the gift-count refresh of VertRoomGiftPop2 using the shared GiftState singleton. It
 * walks the item list looking for the member whose birthday and artistId match the current gift
 * info's birthday and timeout. When the item list exists but is empty, nameText shows the
 * no-artist-to-send string.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.gift.GiftState;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.room.R;

import java.util.Iterator;

public class ArtistPopup extends VertRoomGiftPop2 {
    public ArtistPopup(Context context, View views) {
        super(context, views);
    }

    @Override
    public void updateGiftCount() {
        // Both giftInfo and items must be non-null here, because the loop reads each of them on
        // every pass.
        if (GiftState.getInstance().giftInfo != null  && GiftState.getInstance().items != null) {

            for (Iterator iterator = GiftState.getInstance().items.iterator(); iterator
                    .hasNext(); ) {
                // Each item is cast to RoomMember, so an element of any other type would throw
                // ClassCastException.
                RoomMember member = (RoomMember) iterator.next();
                // 找到与当前送礼对象匹配的成员即停止
                if (member.getBirthday() == GiftState.getInstance().giftInfo
                        .getBirthday()
                        && member.artistId == GiftState.getInstance().giftInfo.timeout)
                    break;
            }
        }
        // Reads items with a null check, like the loop above.
        if (GiftState.getInstance().items != null && GiftState.getInstance().items.size() == 0) {
            nameText.setText(context.getString(R.string.kk_no_artist_to_send));
        }
    }
}

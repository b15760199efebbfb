/*
 * Keeps one shared gift selection state (current gift, page and offset) with a single saved copy.
 * save copies the current values aside, and restore copies each saved value back only when it is
 * set; savedPage -1 means no saved page. reset clears the current values, and clearAll also clears
 * the saved copy, member info and item list.
 */
package com.galmeto.kkcommon.room.gift;

import com.galmeto.kkcommon.struct.RoomMember;

import java.util.ArrayList;

public class GiftState {
    public Gift current;
    public Gift saved;
    public RoomMember giftInfo = new RoomMember();
    public ArrayList<RoomMember> items = new ArrayList<RoomMember>();
    public int mode = 1;
    public int page = 0;
    public int savedPage = -1;
    public int offset = 0;
    public int savedOffset = 0;

    /**
     * Double-checked locking on a volatile field, so concurrent first calls still create only one
     * instance.
     */
    public static GiftState getInstance() {
        if (instance == null) {
            synchronized (GiftState.class) {
                if (instance == null) {
                    instance = new GiftState();
                }
            }
        }

        return instance;
    }

    private static volatile GiftState instance;

    public void restore() {
        if (saved != null) {
            current = saved;
        }

        if (savedOffset >= 0) {
            offset = savedOffset;
        }

        if (savedPage >= 0) {
            page = savedPage;
        }
    }

    public void save() {
        saved = current;
        savedOffset = offset;
        savedPage = page;
    }

    public void reset() {
        current = null;
        page = 0;
        offset = 0;
    }

    public void clearAll() {
        current = null;
        page = 0;
        offset = 0;

        saved = null;
        savedPage = -1;
        savedOffset = 0;

        giftInfo = new RoomMember();
        items.clear();
    }
}

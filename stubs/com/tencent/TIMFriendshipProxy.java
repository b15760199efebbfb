// Stand-in for the IM SDK's TIMFriendshipProxy: the friend groups of the in-process IM, which has no way to add friends and so holds none.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMFriendshipProxy {
    private static final TIMFriendshipProxy INSTANCE = new TIMFriendshipProxy();

    public static TIMFriendshipProxy getInstance() {
        return INSTANCE;
    }

    /** The friend groups with the given names (null: all of them); always none here. */
    public List<TIMFriendGroup> getFriendsByGroups(List<String> groupNames) {
        return new ArrayList<TIMFriendGroup>();
    }
}

/*
 * Loads two badge lists from remote config, "friendFrame" into the friend list and "friendRoomHat"
 * into the hat list, and holds them in a lazily created singleton. Each load submits a ConfigTask
 * and replaces its list only on a successful ConfigInfoParser result with a non-null config; the
 * hat list is then sorted by end time. The getters return null until the first such load. The
 * first-id getters read the start time of the head of each list.
 */
package com.galmeto.kkcommon.room.friend;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ConfigInfoParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.ConfigTask;
import com.galmeto.kkcommon.struct.BadgeGroup;
import com.galmeto.kkcommon.struct.RoomBadge;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendListManager{
    private static FriendListManager instance;
    private List<RoomBadge> friendList;
    private List<RoomBadge> hatList;

    public static FriendListManager getInstance(){
        if (instance==null){
            synchronized (FriendListManager.class){
                if (instance==null){
                    instance=new FriendListManager();
                }
            }
        }
        return instance;
    }

    private FriendListManager(){

    }

    public List<RoomBadge> getFriendList(){
        return friendList;
    }

    public void loadFriends(){

        TaskRegistry.getInstance().submit(new ConfigTask("friendFrame", new ResultCallback<BaseParser>(){
            @Override
            public void onResult(BaseParser parser) throws Exception {
                // A failed or differently typed result leaves the previous list in place, which
                // may still be null.
                if (parser instanceof ConfigInfoParser && parser.isSuccess()){
                    BadgeGroup badgeGroup=((ConfigInfoParser) parser).config;
                    if (badgeGroup!=null){
                        friendList=badgeGroup.badges;
                    }
                }
            }
        }));
    }

    public long getFirstFriendId(){
        if (friendList==null || friendList.isEmpty()){
            return -1;
        }
        // Returns the first badge's startTime, not an id field, and -1 for a null or empty list.
        return friendList.get(0).startTime;
    }

    public List<RoomBadge> getHatList(){
        return hatList;
    }

    public long getFirstHatId(){
        if (hatList==null || hatList.isEmpty()) {
            return -1;
        }
        // After loadHats this is the start time of the hat with the earliest endTime.
        return hatList.get(0).startTime;
    }

    public void loadHats(){
        TaskRegistry.getInstance().submit(new ConfigTask("friendRoomHat", new ResultCallback<BaseParser>() {
            @Override
            public void onResult(BaseParser baseParser) throws Exception {
                if (baseParser instanceof ConfigInfoParser && baseParser.isSuccess()){
                    BadgeGroup badgeGroup=((ConfigInfoParser) baseParser).config;
                    if (badgeGroup!=null){
                        hatList=badgeGroup.badges;
                        // Sorts the config's own badge list in place, ascending by endTime.
                        // Example: end times 9, 4 and 7 become 4, 7 and 9.
                        Collections.sort(hatList,new Comparator() {
                            @Override
                            public int compare(Object o, Object t1) {
                                return compareByEndTime((RoomBadge)o,(RoomBadge)t1);
                            }

                            public int compareByEndTime(RoomBadge lhs,RoomBadge rhs) {
                                // Returns 0 for equal endTimes so the sort contract holds.
                                return lhs.endTime < rhs.endTime ? -1 : (lhs.endTime == rhs.endTime ? 0 : 1);
                            }
                        });
                    }
                }
            }
        }));
    }
}

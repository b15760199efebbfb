/*
 * Keeps an in-memory copy of the friend list, grouped by friend group and built from
 * TIMFriendshipProxy, in one lazily created instance. Creating the instance registers it as an
 * ImNotifier observer and loads the list once. Notifications of types 1, 2 and 4 to 7 trigger a
 * full reload. release clears the data, unregisters the observer and drops the static instance, so
 * the next getInstance builds and loads a fresh one.
 */
package com.galmeto.bangim.frame.model;

import com.galmeto.bangim.frame.event.observer.ImNotifier;
import com.galmeto.kkcommon.util.DebugLog;
import com.tencent.TIMFriendGroup;
import com.tencent.TIMFriendshipProxy;
import com.tencent.TIMUserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FriendshipCache implements Observer {
    private List<String> groupNames;
    private Map<String,List<FriendModel>> friendsByGroup;
    private static FriendshipCache instance;
    private final String tag="FriendshipInfo";
    public static synchronized FriendshipCache getInstance(){
        if(instance==null)
            instance=new FriendshipCache();
        return instance;
    }
    private FriendshipCache(){
        groupNames=new ArrayList<>();
        friendsByGroup=new HashMap<>();
        ImNotifier.getInstance().addObserver(this);
        reload();
    }
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof ImNotifier && arg instanceof ImNotifier.NotifyEvent) {
            ImNotifier.NotifyEvent event = (ImNotifier.NotifyEvent) arg;
            DebugLog.debug(tag,"get notify type:"+event.type);
            // 好友关系相关的通知类型需要重新加载
            switch (event.type) {
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                    reload();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Clears both collections before refilling, so a reload replaces the data rather than adding
     * to it. A null result from the proxy leaves both empty. Group names keep the proxy's order.
     * If two groups share a name, the name appears twice in the list while the map keeps only the
     * later group's friends.
     */
    private void reload(){
        groupNames.clear();
        friendsByGroup.clear();
        List<TIMFriendGroup> groups= TIMFriendshipProxy.getInstance().getFriendsByGroups(null);
        if(groups!=null){
            for(TIMFriendGroup group:groups){
                groupNames.add(group.getGroupName());
                List<FriendModel> friends=new ArrayList<>();
                for(TIMUserProfile profile:group.getProfiles()){
                    FriendModel fm=new FriendModel(profile);
                    friends.add(fm);
                }
                friendsByGroup.put(group.getGroupName(),friends);
            }
        }
    }

    public void release(){
        if(instance!=null){
            groupNames.clear();
            friendsByGroup.clear();
            ImNotifier.getInstance().deleteObserver(this);
            instance=null;
        }
    }

}

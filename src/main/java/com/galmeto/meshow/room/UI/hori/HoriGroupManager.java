/*
 * Lazily created singleton on top of VertRoomDispatcher that tracks the horizontal room's current
 * group and a list of managers for each group. initGroup makes sure a list exists and marks the
 * group current. uninitGroup releases, pauses and empties a group. Both static methods use the
 * instance directly, so getInstance must have run before either is called.
 */
package com.galmeto.meshow.room.UI.hori;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.meshow.room.UI.vert.VertRoomDispatcher;

import java.util.ArrayList;

public class HoriGroupManager extends VertRoomDispatcher {
    static HoriGroupManager instance;

    public static HoriGroupManager getInstance(){
        if(instance == null){
            instance = new HoriGroupManager();
        }
        return instance;
    }

    public static  void uninitGroup(int group){
        ImLogger.debug("hsw","fatherClass hori uninit group="+group);
        if(instance.managersByGroup.get(group) == null){
            return;
        }
        // The group is paused and its list emptied only when releaseGroup reports success. The
        // emptied list stays in the map, so a later initGroup reuses it rather than creating a new
        // one.
        if(instance.releaseGroup(group)){
            instance.pauseGroup(group);
            instance.managersByGroup.get(group).clear();
        }

    }

    public static  void initGroup(int group){
        ImLogger.debug("hsw","fatherClass hori init group="+group);
        if(instance.managersByGroup.get(group) == null){
            instance.managersByGroup.put(group,new ArrayList<>());
        }

        // The group becomes current whether or not its list already existed.
        instance.groupId = group;
    }

}

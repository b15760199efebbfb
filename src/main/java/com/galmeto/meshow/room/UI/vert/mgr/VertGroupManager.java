/*
 * Keeps one shared VertGroupManager, created lazily, with lists of room event listeners per group
 * id. The static methods create a group's list and enter it, or release, pause and clear it.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.meshow.room.UI.vert.VertRoomDispatcher;

import java.util.ArrayList;
import java.util.List;

public class VertGroupManager extends VertRoomDispatcher {
	static VertGroupManager instance;
	public static void uninitGroup(int groupId){
		ImLogger.debug("hsw","fatherClass vert uninit group="+groupId);
		List<RoomEventListener> list = instance.managersByGroup.get(groupId);
		if(list != null){
			// Reads instance directly, so getInstance must have run before. The group is paused
			// and its list cleared only when releaseGroup returns true.
			if(instance.releaseGroup(groupId)){
				instance.pauseGroup(groupId);
				list.clear();
			}
		}
		
	}
	public static void initGroup(int groupId){
		ImLogger.debug("hsw","fatherClass vert init group="+groupId);
		// An existing list is kept, so a second init for the same group does not drop its
		// listeners.
		if(getInstance().managersByGroup.get(groupId) == null){
			getInstance().managersByGroup.put(groupId,new ArrayList<RoomEventListener>());
		}

		getInstance().enterGroup(groupId);
	}
	public static VertGroupManager getInstance(){
		if(instance == null){
			instance = new VertGroupManager();
		} 
		return instance;
	}
	public static VertGroupManager getInstanceForGroup(int groupId){
		if(instance == null){
			instance = new VertGroupManager();
		}
		// Sets groupId on the single shared instance, so it changes the value for every caller.
		instance.groupId = groupId;
		return instance;

	}
}

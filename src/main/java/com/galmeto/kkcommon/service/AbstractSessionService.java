package com.galmeto.kkcommon.service;

import android.content.Context;

import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.popup.ActionPopup;
import com.galmeto.kkcommon.struct.RoomNode;

/**
 * Session service kind: registers under FamilyMgrHolder.SESSION, the slot
 * ServiceRegistry.getSessionService reads and casts.
 */
public abstract class AbstractSessionService extends BaseManager {

	@Override
	public int getServiceType() {
		return FamilyMgrHolder.SESSION;
	}

	public abstract ActionPopup getCacheStore(Context c);

	public abstract void handleSession(RoomNode r);

	public abstract ServerTask getRequest(int nAppId, String token);

	public abstract ServerTask getRequest(int appId, String session, String params);

	public abstract void setToken(String token);

	public abstract void removeToken(String token);
}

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

	/** Account and password login (login type 20). */
	public abstract void loginWithPassword(int loginType, String account, String password);

	/** Login of the given (third-party) login type with the stored account. */
	public abstract void login(int loginType, String account);

	/** Guest login with the stored guest account. */
	public abstract void loginAsGuest(String guestAccount);
}

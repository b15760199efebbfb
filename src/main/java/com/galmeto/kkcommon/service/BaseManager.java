package com.galmeto.kkcommon.service;

/**
 * A service that ServiceRegistry keeps in the slot named by its service type.
 */
public abstract class BaseManager {

	protected BaseManager() {
		ServiceRegistry.getInstance().register(getServiceType(), this);
	}

	public abstract int getServiceType();

	/**
	 * Slots of ServiceRegistry, one for each kind of service.
	 */
	public static class FamilyMgrHolder {
		public static final int SESSION = 1;
		public static final int DATA = 2;
	}
}

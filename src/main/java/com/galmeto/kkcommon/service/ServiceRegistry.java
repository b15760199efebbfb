/*
 * Lazily created singleton that maps int service types to BaseManager instances; the session and
 * data services are fetched through their FamilyMgrHolder keys.
 */
package com.galmeto.kkcommon.service;

import android.util.SparseArray;

public class ServiceRegistry {

	SparseArray<BaseManager> services;
	static ServiceRegistry instance;

	/**
	 * Writes into the singleton, so getInstance must have run first; a second manager for the same
	 * type replaces the first.
	 */
	public void register(int type, BaseManager manager){
		instance.services.put(type, manager);
	}

	public AbstractSessionService getSessionService(){
		return (AbstractSessionService) services.get(BaseManager.FamilyMgrHolder.SESSION);
	}

	public AbstractDataService getDataService(){
		return (AbstractDataService) services.get(BaseManager.FamilyMgrHolder.DATA);
	}

	/**
	 * Needs an existing instance; the next getInstance call builds a new, empty registry.
	 */
	public static void reset() {
		instance.services.clear();
		instance = null;
	}

	public static synchronized ServiceRegistry getInstance(){
		if(instance == null){
			instance = RegistryFactory.create();
			instance.services = new SparseArray<>();
		}
		return instance;
	}

	static class RegistryFactory{

		static ServiceRegistry create(){
			return new ServiceRegistry();
		}
	}


}

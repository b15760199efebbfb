/*
 * Process-wide access point for stored accounts, forwarding each add, save, remove and load call
 * to the one AccountDbHelper owned by the singleton. Callers obtain it through getInstance, which
 * builds the instance on first use.
 */
package com.galmeto.meshow.account.openplatform;

import java.util.ArrayList;

import com.galmeto.meshow.account.AccountDbHelper;

public class AccountManager {
	static AccountManager instance;
	AccountDbHelper accounts = new AccountDbHelper();

	public void removeAccount(long beanId){
		accounts.deleteAccount(beanId);
	}
	
	public void saveAccount(long userId,String loginInfo,int type) {
		accounts.updateAccount(userId,loginInfo,type);
	}

	public static AccountManager getInstance() {
		// Created lazily on the first call; later calls return the same object.
		if (instance == null) {
			instance = SingletonHolder.create();
		}
		return instance;
	}

	static class SingletonHolder {
		static AccountManager create() {
			return new AccountManager();
		}
	}

	private AccountManager() {
	}

	public void addAccount(AccountDbHelper.AccountInfo a) {
		accounts.saveAccount(a);
	}

	public ArrayList<AccountDbHelper.AccountInfo> getAccounts() {
		return accounts.loadAccounts();
	}
}

/*
 * Serializable container of five lists of config records plus two money amounts. Callers fill the
 * lists through the add methods, which append rather than replace and ignore a null argument, so
 * two calls keep both batches, duplicates included. Lookups scan the lists in insertion order:
 * banners by their active flag, and tickets by type or priority. The ticket and menu getters hand
 * out fresh copies, while getTabList returns the live list, so changes made to it reach the
 * bundle.
 */
package com.galmeto.kkcommon.cfg;

import com.galmeto.kkcommon.j.AccountInfo;
import com.galmeto.kkcommon.j.Config;
import com.galmeto.kkcommon.j.RecordInfo;
import com.galmeto.kkcommon.j.SectionInfo;
import com.galmeto.kkcommon.struct.AdInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfigBundle implements Serializable {
	private static final long serialVersionUID = 4793381179548731167L;
	/**
	 * All lists start empty, so the scans below never meet a null list, and only the add methods
	 * grow them.
	 */
	private ArrayList<AdInfo> bannerList = new ArrayList<AdInfo>();
	private ArrayList<RecordInfo> popupList = new ArrayList<RecordInfo>();
	private ArrayList<AccountInfo> tabList = new ArrayList<AccountInfo>();
	private ArrayList<SectionInfo> menuList = new ArrayList<SectionInfo>();
	private ArrayList<Config> ticketList = new ArrayList<Config>();
	private int defaultMoney;
	private int maxMoney;

	public ArrayList<AccountInfo> getTabList() {
		return tabList;
	}

	public ArrayList<Config> getTicketList() {
		ArrayList<Config> billList = new ArrayList<Config>();
		billList.addAll(ticketList);
		return billList;
	}

	public ArrayList<SectionInfo> getMenuList() {
		ArrayList<SectionInfo> menus = new ArrayList<SectionInfo>();
		menus.addAll(menuList);
		return menus;
	}

	public void addBanners(ArrayList<AdInfo> banners) {
		if (null != banners) {
			bannerList.addAll(banners);
		}
	}

	public void addPopups(ArrayList<RecordInfo> popups) {
		if (null != popups) {
			popupList.addAll(popups);
		}
	}

	public void addTabs(ArrayList<AccountInfo> tabs) {
		if (null != tabs) {
			tabList.addAll(tabs);
		}
	}

	public void addMenus(ArrayList<SectionInfo> menus) {
		if (null != menus) {
			menuList.addAll(menus);
		}
	}

	public void addTickets(ArrayList<Config> bills) {
		if (null != bills) {
			ticketList.addAll(bills);
		}
	}

	/**
	 * Returns the earliest banner whose isActive is true, or null when none is active or the list
	 * is empty.
	 */
	public AdInfo getFirstActiveBanner() {
		AdInfo banner = null;
		for (AdInfo in : bannerList) {
			boolean active = in.isActive();
			if (active) {
				banner = in;
				break;
			}
		}
		return banner;
	}

    /**
     * Mirror of getFirstActiveBanner: the first banner whose isActive is false, or null when all
     * are active or there are none.
     */
    public AdInfo getFirstInactiveBanner() {
        AdInfo banner = null;
        for (AdInfo in : bannerList) {
            boolean active = in.isActive();
            if (!active) {
                banner = in;
                break;
            }
        }
        return banner;
    }

    /**
     * Starts at 0, so no tickets, or only negative priorities, give 0; for example, priorities 3,
     * 7, 5 give 7.
     */
    public int getMaxPriority() {
        int max = 0;
        for (Config c : ticketList) {
            if (c.priority >= max) {
                max = c.priority;
            }
        }
        return max;
    }

    /**
     * First ticket in insertion order whose type equals 4, or null when none matches.
     */
    public Config getTypeFourEntry(){
        for (Config c : ticketList) {
            if (4 == c.type) {
                return c;
            }
        }
        return null;
    }

    /**
     * Same scan for type 9; a later entry of the same type is never returned.
     */
    public Config getTypeNineEntry(){
        for (Config c : ticketList) {
            if (9 == c.type) {
                return c;
            }
        }
        return null;
    }

    /** Amount preselected on the charge page; 0 when the config names none. */
    public int getDefaultMoney() {
        return defaultMoney;
    }

    public void setDefaultMoney(int defaultMoney) {
        this.defaultMoney = defaultMoney;
    }

    /** Largest amount one charge may take; 0 or less means no limit. */
    public int getMaxMoney() {
        return maxMoney;
    }

    public void setMaxMoney(int maxMoney) {
        this.maxMoney = maxMoney;
    }
}

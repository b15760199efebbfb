/*
 * Serializable record of one listed item: id, price, icon URL, name, description, count and link.
 */
package com.galmeto.kkcommon.j;

import java.io.Serializable;

public class ItemInfo implements Serializable {
    private static final long serialVersionUID = 1456470035605640492L;

    public int itemId;

    public int price;

    public String iconUrl;

    public String name;

    public String desc;

    public int count;

    public String link;

}

package com.galmeto.meshow.room.struct;

import java.util.ArrayList;

/**
 * A catalog (question) with a type, title, picture and its items.
 */
public class BaseCatalog {
    public int type;
    public String title;
    public String imageUrl;
    public ArrayList<CatalogItem> items;

    /** An item of a catalog. */
    public static class CatalogItem {
        public int index;
        public String name;
        public String url;
    }
}

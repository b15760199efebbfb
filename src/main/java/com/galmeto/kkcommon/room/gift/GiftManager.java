/*
 * Keeps one shared gift catalog for a room: a map of gifts by id, an ordered list of categories,
 * and prefix/suffix pairs that turn a gift id into resource addresses. Gifts enter through
 * putGift, and addPendingGift records where each should be filed. applyPendingGifts then files a
 * clone of each map entry into its category through replaceGift and addOrUpdateCategory. The
 * category with id 256 is handled apart as the stock list of GiftTask entries, which
 * addStockGifts, mergeStockGifts, syncGiftSelection and refreshStockGiftCount update in place. A
 * deferred refreshCallback connects syncGiftSelection to a later addStockGifts. Categories and
 * pending placements are mostly read and changed under the single lock object.
 */
package com.galmeto.kkcommon.room.gift;

import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DelayedTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Only one instance exists, obtained through getInstance; the private constructor blocks creation
 * from outside.
 */
public class GiftManager {

    /**
     * Placement request stored by addPendingGift: the category id, name and type under which gift
     * giftId should be filed. applyPendingGifts replays each one through replaceGift.
     */
    class PendingGift {
        int categoryId;
        String name;
        int giftId;
        int type;
    }


    /**
     * Log tag passed to every DebugLog call here.
     */
    private static final String TAG = GiftManager.class.getSimpleName();
    // ID前缀
    private String iconPrefix;
    /**
     * Each prefix/suffix pair is wrapped around a gift id to form an address. For example prefix
     * "p/", id 12 and suffix ".png" give "p/12.png".
     */
    private String iconSuffix;
    private String lockedIconPrefix;
    private String lockedIconSuffix;
    private String coverPrefix;
    private String coverSuffix;
    private String animPrefix;
    private String animSuffix;
    private String defaultPrefix;
    private String defaultSuffix;
    private String bgPrefix;
    private String bgSuffix;
    private String cdnHost;
    /**
     * Gift ids that isGiftAvailable reports as unavailable; null means none are excluded.
     * clearExcludedIds, clearNonStockCategories, removeCategoriesOfType and clearAll all reset it
     * to null.
     */
    private int[] excludedIds;
    // 礼物分类id
    public int giftTypeA = -1;  //热门
    public int giftTypeB = 0;   //个人中心
    public int giftTypeC = 11;  //隐藏
    public int giftTypeD = 6;   //K币
    public int giftTypeE = 9;   //坐骑
    public int giftTypeF = 10;  //守护
    public int giftTypeG = 12;  //合体礼物
    /**
     * parseConfig replaces these defaults by position: JSON element 0 goes to giftTypeA and
     * element 7 to giftTypeH. giftTypeB is also the category id that getGiftIndexInCategory and
     * findCategoryIndex skip.
     */
    public int giftTypeH = 13;
    /**
     * Monitor for categories, pendingGifts and the stock category. clearAll takes no lock of its
     * own, and release calls it while holding this one.
     */
    private Object lock = new Object();
    /**
     * Index stored for callers; release puts it back to 0.
     */
    private int selectedCategory = 0;
    private boolean loaded = false;
    /**
     * Filled only by putName; release and clearAll leave it untouched.
     */
    private SparseArray<String> nameById = new SparseArray<>();  //全局礼物
    private boolean isEnabled = true;
    private boolean isVisible = true;
    private ArrayList<Gift> cachedGifts = null;
    private ArrayList<Gift> cachedGiftsBackup = null;
    private Handler handler = null;
    /**
     * Deferred selection sync created by syncGiftSelection while the stock category is empty.
     * addStockGifts runs it after filling that category, and the task sets this field back to null
     * when it runs.
     */
    DelayedTask refreshCallback = null;
    /**
     * Declared volatile so the double-checked creation in getInstance publishes a fully built
     * object to other threads.
     */
    private static volatile GiftManager instance;
    /**
     * Ordered category list; addOrUpdateCategory re-sorts it after each insert. Id 256 marks the
     * stock category, which clearNonStockCategories keeps.
     */
    private ArrayList<GiftCategory> categories = new ArrayList<>();
    /**
     * Master map that replaceGift clones from and that the URL, value and expiry lookups read.
     */
    private HashMap<Integer, Gift> giftsById = new HashMap<Integer, Gift>();
    private ArrayList<PendingGift> pendingGifts = new ArrayList<PendingGift>();
    /**
     * Holds the type argument of setUserGiftState; updateGiftIconState writes it as the priority
     * of gifts the user holds.
     */
    private int userId;
    private LinkedList<Integer> userGiftIds = new LinkedList<Integer>();     // 当前用户所以礼物id
    /**
     * setUnlockGiftList replaces this whole list, so clearUnlockGiftList and clearAll empty
     * whatever list object the caller passed in.
     */
    private ArrayList<GiftItem> unlockList = new ArrayList<>();         //活动信息礼物列表

    private GiftManager() {
    }

    /**
     * The null check is repeated inside the synchronized block, so only one instance is
     * constructed.
     */
    public static GiftManager getInstance() {
        if (instance == null) {
            synchronized (GiftManager.class) {
                if (instance == null) {
                    instance = new GiftManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it are seen by
     * updateGiftIconState.
     */
    public void setUserGiftState(LinkedList<Integer> logoList, int type) {
        userGiftIds = logoList;
        this.userId = type;
    }

    public int getSelectedCategory() {
        return selectedCategory;
    }

    public void setSelectedCategory(int index) {
        this.selectedCategory = index;
    }

    /**
     * This setter only lets an empty value through while the current value is empty, so once set,
     * a prefix cannot be blanked. With coverPrefix "a", passing "" or null keeps "a", while
     * passing "b" replaces it. Every prefix and suffix setter down to setBgSuffix follows the same
     * rule.
     */
    public void setCoverPrefix(String value) {
        if (TextUtils.isEmpty(coverPrefix) || !TextUtils.isEmpty(value)) {
            coverPrefix = value;
        }
    }

    public void setCoverSuffix(String value) {
        if (TextUtils.isEmpty(coverSuffix) || !TextUtils.isEmpty(value)) {
            coverSuffix = value;
        }
    }

    public void setIconPrefix(String value) {
        if (TextUtils.isEmpty(iconPrefix) || !TextUtils.isEmpty(value)) {
            iconPrefix = value;
        }
    }

    public void setIconSuffix(String value) {
        if (TextUtils.isEmpty(iconSuffix) || !TextUtils.isEmpty(value)) {
            iconSuffix = value;
        }
    }

    public void setLockedIconPrefix(String value) {
        if (TextUtils.isEmpty(lockedIconPrefix) || !TextUtils.isEmpty(value)) {
            lockedIconPrefix = value;
        }
    }

    public void setLockedIconSuffix(String value) {
        if (TextUtils.isEmpty(lockedIconSuffix) || !TextUtils.isEmpty(value)) {
            lockedIconSuffix = value;
        }
    }

    public void setAnimPrefix(String value) {
        if (TextUtils.isEmpty(animPrefix) || !TextUtils.isEmpty(value)) {
            animPrefix = value;
        }
    }

    public void setAnimSuffix(String value) {
        if (TextUtils.isEmpty(animSuffix) || !TextUtils.isEmpty(value)) {
            animSuffix = value;
        }
    }

    public void setDefaultPrefix(String value) {
        if (TextUtils.isEmpty(defaultPrefix) || !TextUtils.isEmpty(value)) {
            defaultPrefix = value;
        }
    }

    public String getDefaultPrefix() {
        return defaultPrefix;
    }

    public void setDefaultSuffix(String value) {
        if (TextUtils.isEmpty(defaultSuffix) || !TextUtils.isEmpty(value)) {
            defaultSuffix = value;
        }
    }

    public String getDefaultSuffix() {
        return defaultSuffix;
    }

    public void setBgPrefix(String value) {
        if (TextUtils.isEmpty(bgPrefix) || !TextUtils.isEmpty(value)) {
            bgPrefix = value;
        }
    }

    public void setBgSuffix(String value) {
        if (TextUtils.isEmpty(bgSuffix) || !TextUtils.isEmpty(value)) {
            bgSuffix = value;
        }
    }

    public String getBgPrefix() {
        return bgPrefix;
    }

    public String getBgSuffix() {
        return bgSuffix;
    }

    /**
     * Returns the map itself, so any change a caller makes to it alters every id lookup here.
     */
    public HashMap<Integer, Gift> getGiftsById(){
        return this.giftsById;
    }

    public void putName(int id, String name) {
        nameById.put(id, name);
    }

    public String getName(int id) {
        return nameById.get(id);
    }

    public void clearExcludedIds() {
        this.excludedIds = null;
    }

    /**
     * Scans the excluded array in a straight line. With excluded ids {3, 7}, id 7 gives false and
     * id 5 gives true; a null array makes every id available.
     */
    public boolean isGiftAvailable(int giftId) {
        if (excludedIds != null) {
            for (int i : excludedIds) {
                if (i == giftId) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setExcludedIds(int[] excludedIds) {
        this.excludedIds = excludedIds;
    }

    /**
     * Looks up by position in the list, not by category id; an index outside 0..size-1 gives null.
     */
    public final GiftCategory getGiftCategory(int index) {
        synchronized (lock) {
            DebugLog.info(TAG, "getGiftCategory" + "-" + index);
            if (index >= 0 && index < categories.size()) {
                return categories.get(index);
            }
        }
        return null;
    }

    /**
     * Files pending gifts only when both the gift map and the pending list are non-empty.
     */
    public void applyPendingGifts() {
        synchronized (lock) {
            if (giftsById != null && giftsById.size() > 0 && pendingGifts != null
                    && pendingGifts.size() > 0) {
                // Probe object carrying only id 256, used to ask whether the stock category is
                // present.
                GiftCategory recent = new GiftCategory();
                recent.setId(256);

                // Passes only when the list is empty, or when its single entry matches the id-256
                // probe, meaning no ordinary category has been built yet. Pending entries are not
                // removed after the replay. Once the replay adds another category, this check
                // fails on later calls until the categories are cleared.
                if (categories != null
                        && categories.size() == (categories.contains(recent) ? 1 : 0)) {
                    for (PendingGift pendingGift : pendingGifts) {
                        if (pendingGift != null) {
                            replaceGift(pendingGift.categoryId, pendingGift.name,
                                    pendingGift.giftId, pendingGift.type);
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks each category's list with contains() against a probe gift that carries only the id.
     * Returns the id of the first category in list order that holds a match, or -1 if none does.
     */
    public int getCategoryByGiftId(int giftid) {
        synchronized (lock) {
            DebugLog.info(TAG, "getCategoryByGiftId " + giftid);
            Gift gift = new Gift();
            gift.setId(giftid);
            for (GiftCategory category : categories) {
                if (category.getGifts().contains(gift)) {
                    return category.getId();
                }
            }
            return -1;
        }
    }

    /**
     * Returns the first category whose id matches, or null.
     */
    public GiftCategory getCategoryById(int id) {
        synchronized (lock) {
            DebugLog.info(TAG, "getCategoryById " + id);
            for (GiftCategory category : categories) {
                if (category.getId() == id) {
                    return category;
                }
            }
            return null;
        }
    }

    /**
     * Reads the map without taking the lock.
     */
    public Gift getGiftById(int id) {
        return giftsById == null ? null : giftsById.get(id);
    }

    /**
     * Searches the category lists rather than giftsById. A gift that was put in the map but never
     * filed into a category therefore gives null here, even though getGiftById finds it.
     */
    public Gift getGift(long id) {
        synchronized (lock) {
            DebugLog.info(TAG, "getGift : " + id);
            if (categories != null) {
                for (GiftCategory category : categories) {
                    if (category == null) {
                        continue;
                    }

                    ArrayList<Gift> gifts = category.getGifts();
                    if (gifts == null || gifts.size() == 0) {
                        continue;
                    }

                    for (Gift gift : gifts) {
                        if (gift.getId() == id) {
                            return gift;
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Returns the gift's position inside the first matching category, skipping the giftTypeB and
     * stock categories. For example, gifts [5, 9, 12] with id 12 give 2. A gift that is not found
     * also gives 0, the same as one found at position 0.
     */
    public int getGiftIndexInCategory(long id) {
        synchronized (lock) {
            if (categories != null) {
                for (GiftCategory category : categories) {
                    if (category == null || category.getId() == GiftManager.getInstance().giftTypeB
                            || category.getId() == 256) {
                        continue;
                    }
                    ArrayList<Gift> gifts = category.getGifts();
                    if (gifts == null || gifts.size() == 0) {
                        continue;
                    }

                    for (int i = 0; i < gifts.size(); i++) {
                        Gift gift = gifts.get(i);
                        if (gift == null) {
                            continue;
                        }
                        if (gift.getId() == id) {
                            return i;
                        }
                    }
                }
            }
            return 0;
        }
    }

    /**
     * 根据礼物ID获取礼物的价格
     *
     * @param giftId 礼物ID
     * @return 礼物价格，不存在为0
     */
    public int getGiftValue(int giftId) {
        // Reads getType() of the map entry; an unknown id gives 0.
        int price = 0;
        if (giftsById != null) {
            Gift gift = giftsById.get(giftId);
            if (gift != null) {
                price = gift.getType();
            }
        }
        return price;
    }

    /**
     * 根据ID获取礼物的过期时间
     *
     * @param giftId 礼物ID
     * @return 过期时间，没有或者不存在为0
     */
    public long getGiftExpireTime(int giftId) {
        long endTime = 0;
        if (giftsById != null) {
            Gift gift = giftsById.get(giftId);
            if (gift != null) {
                // The expiry is taken from getSortTime() of the map entry.
                endTime = gift.getSortTime();
            }
        }
        return endTime;
    }

    /**
     * Returns the list index of the first category, other than giftTypeB and 256, that holds the
     * gift. When nothing matches, index ends as the last position scanned: three categories with
     * no match give 2, and an empty list gives 0.
     */
    public int findCategoryIndex(long giftId) {
        synchronized (lock) {
            int index = 0;
            if (categories != null) {
                for (int i = 0; i < categories.size(); i++) {
                    GiftCategory category = categories.get(i);
                    if (category != null && category.getId() != GiftManager.getInstance().giftTypeB
                            && category.getId() != 256) {
                        ArrayList<Gift> gifts = category.getGifts();
                        if (gifts != null && gifts.size() != 0) {
                            for (Gift gift : gifts) {
                                if (gift.getId() == giftId) {
                                    return i;
                                }
                            }
                        }
                    }
                    index = i;
                }
            }
            return index;
        }
    }

    /**
     * Every stock gift is checked and the last one with the id is kept, so duplicates resolve to
     * the later entry. A matching entry must be a GiftTask for the cast to succeed.
     * getStockCategory takes the same lock again, which Java monitors allow.
     */
    public GiftTask getStockGift(int id) {
        synchronized (lock) {
            DebugLog.info(TAG, "getStockGift : " + id);
            GiftTask task = null;
            // getStockCategory returns null when there is no id-256 category.
            if (getStockCategory() != null) {
                ArrayList<Gift> stock = getStockCategory().getGifts();
                for (Gift gift : stock) {
                    task = gift.getId() == id ? (GiftTask) gift : task;
                }
            }
            return task;
        }
    }

    /**
     * 获取锁定的资源地址
     *
     */
    public String getLockedIconUrl(int giftId) {
        // Adds "?v=" and the gift's end time when the id is known. For example, prefix "l/", id 8,
        // suffix ".png" and end time 100 give "l/8.png?v=100"; an unknown id gets no query part.
        // An unset prefix or suffix is joined as the text "null".
        if (giftsById != null) {
            Gift gift = giftsById.get(giftId);
            if (gift != null) {
                return lockedIconPrefix + giftId + lockedIconSuffix + "?v=" + gift.getEndTime();
            }
        }
        return lockedIconPrefix + giftId + lockedIconSuffix;
    }

    /**
     * 获取礼物图标地址
     *
     */
    public String getIconUrl(int giftId) {
        // Builds the address the same way as getLockedIconUrl, but with the normal icon prefix and
        // suffix.
        if (giftsById != null) {
            Gift gift = giftsById.get(giftId);
            if (gift != null) {
                return iconPrefix + giftId + iconSuffix + "?v=" + gift.getEndTime();
            }
        }
        return iconPrefix + giftId + iconSuffix;
    }

    /**
     * Type 3 uses the animation pair, and any type other than 3 or 6 uses the default pair. Type 6
     * builds a throwaway gift with that id and price 6 and returns its getUserCacheKey.
     */
    public String getGiftUrlByType(int giftId, int type){
        if (type == 3) {
            return animPrefix + giftId + animSuffix;
        } else if(type == 6) {
            Gift gift = new Gift();
            gift.setId(giftId);
            gift.setPrice(type);
            return gift.getUserCacheKey();
        }
        return defaultPrefix + giftId + defaultSuffix;
    }

    /**
     * 设置礼物锁
     *
     */
    public void updateGiftIconState(int logoType) {
        // logoType 0 runs both passes, 1 runs only the user-gift pass, 2 runs only the unlock
        // pass, and any other value changes nothing.
        DebugLog.info(TAG, "setGiftIconOrUnlock  type = " + logoType);
        synchronized (lock) {
            if (categories == null || categories.size() == 0) return;
            for (GiftCategory category : categories) {
                ArrayList<Gift> giftList = category.getGifts();
                for (Gift gift : giftList) {
                    // 用户礼物icon处理状态
                    if ((logoType == 0 || logoType == 1)
                            && userGiftIds != null && userGiftIds.size() > 0) {
                        if (userGiftIds.contains(gift.getId())) {
                            gift.setPriority(userId);
                        } else {
                            if (gift.getPriority() == userId) {
                                gift.setPriority(0);
                            }
                        }
                    }
                    // 活动信息礼物设置图标或解锁
                    if ((logoType == 0 || logoType == 2)
                            && unlockList != null && unlockList.size() > 0){
                        // Every item that does not match before the matching one resets the icon
                        // to null and the row to -1, and the match then sets its name and rank and
                        // stops. For example, with items for ids 4 and 9, gift 9 ends with the
                        // values of item 9, and gift 5 ends with null and -1.
                        for (GiftItem item : unlockList) {
                            if (gift.getId() == item.getId()) {
                                gift.setIcon(item.getName());
                                gift.setRowIndex(item.getRank());
                                break;
                            } else {
                                gift.setIcon(null);
                                gift.setRowIndex(-1);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the reference; a null list makes the unlock pass and the clear calls skip it.
     */
    public void setUnlockGiftList(ArrayList<GiftItem> giftlist) {
        DebugLog.info(TAG, "setUnlockGiftList unlockList = " + giftlist);
        this.unlockList = giftlist;
    }

    public void clearUnlockGiftList() {
        DebugLog.info(TAG, "clearUnlockGiftList");
        if (this.unlockList != null) {
            this.unlockList.clear();
        }
    }

    /**
     * Runs without the lock; a null gift is ignored, and a second gift with the same id replaces
     * the first.
     */
    public void putGift(Gift gift) {
        if (gift != null) {
            giftsById.put(gift.getId(), gift);
        }
    }

    /**
     * Runs without the lock and allows duplicate entries; each one is filed again on replay.
     */
    public void addPendingGift(int categoryId, String name, int giftId, int type) {
        if (pendingGifts != null) {
            PendingGift pendingGift = new PendingGift();
            pendingGift.giftId = giftId;
            pendingGift.categoryId = categoryId;
            pendingGift.name = name;
            pendingGift.type = type;
            pendingGifts.add(pendingGift);
        }
    }

    /**
     * Works only when the map holds giftId. The clone's type becomes the category id, its catalog
     * name becomes name, and its priority becomes type before it is filed. Any exception,
     * including one from clone(), is printed and that gift is skipped.
     */
    public void replaceGift(int categoryId, String name, int giftId, int type) {
        synchronized (lock) {
            if (giftsById != null && giftsById.size() > 0) {
                try {
                    if (giftsById.get(giftId) != null) {
                        Gift gift = (Gift) giftsById.get(giftId).clone();
                        if (gift != null) {
                            gift.setType(categoryId);
                            gift.setCatalogName(name);
                            gift.setPriority(type);
                            addOrUpdateCategory(categoryId, name, type, gift);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * A new id creates a category with this name, sort order and first gift, then re-sorts the
     * list. An existing id adds the gift to every category with that id, and the name and
     * sortOrder arguments are ignored.
     */
    public void addOrUpdateCategory(int categoryId, String name, int sortOrder, Gift gift) {
        synchronized (lock) {
            GiftCategory category = new GiftCategory();
            category.setId(categoryId);

            if (!categories.contains(category)) {
                category.setName(name);
                category.setSortOrder(sortOrder);
                category.addGift(gift);
                GiftCategory g = new GiftCategory();
                g.setId(256);
                categories.add(category);
                // Collections.sort needs GiftCategory to be Comparable. Only this insert path
                // re-sorts the list.
                Collections.sort(categories);
            } else {
                for (GiftCategory f : categories) {
                    if (f.getId() == categoryId) {
                        f.addGift(gift);
                    }
                }
            }
        }
    }

    /**
     * Matches a probe that carries only the id; remove() drops the first equal entry.
     */
    public void removeCategory(int categoryId) {
        synchronized (lock) {
            GiftCategory category = new GiftCategory();
            category.setId(categoryId);
            if (categories.contains(category)) {
                categories.remove(category);
            }
        }
    }

    /**
     * Appends at the end without sorting, unlike addOrUpdateCategory, and skips a category that is
     * already present.
     */
    public void addCategory(GiftCategory category) {
        synchronized (lock) {
            if (!categories.contains(category)) {
                categories.add(category);
            }
        }
    }

    /**
     * For each repeatable GiftTask in the stock category that equals an incoming task, copies the
     * played count, count and phase from the incoming one. Incoming tasks with no equal are not
     * added, and an empty stock category leaves things unchanged.
     */
    public void mergeStockGifts(ArrayList<Gift> stock) {
        synchronized (lock) {
            if (stock == null || stock.size() == 0) {
                return;
            }
            for (int i = categories.size() - 1; i >= 0; --i) {
                GiftCategory category = categories.get(i);
                if (category.getId() != 256) {
                    continue;
                }
                ArrayList<Gift> gifts = category.getGifts();
                if (gifts == null || gifts.size() == 0) {
                    return;
                }

                for (int j = 0; j < gifts.size(); j++) {
                    for (int k = 0; k < stock.size(); k++) {
                        if (!(stock.get(k) instanceof GiftTask)
                                || !(gifts.get(j) instanceof GiftTask)) {
                            continue;
                        }
                        GiftTask me = (GiftTask) gifts.get(j);
                        GiftTask other = (GiftTask) stock.get(k);
                        if (me != null && other != null && me.equals(other) && me.isRepeatable()) {
                            me.setPlayedCount(other.getPlayedCount());
                            me.setCount(other.getCount());
                            me.setPhase(other.getPhase());
                        }
                    }
                }
                // Stores a shallow ArrayList copy, so the gift objects stay shared while the
                // category gets a new list object.
                category.setGifts((ArrayList<Gift>) gifts.clone());
                break;
            }
        }
    }

    /**
     * An empty stock category takes the caller's list as it is. Otherwise custom gifts are
     * remembered, tasks whose repeatable flag equals top are removed when replace is set, and
     * stock is put in front when top is set or at the end otherwise. Duplicates are then merged,
     * selection is restored, and a shallow copy is stored.
     */
    public void addStockGifts(ArrayList<Gift> stock, boolean top, boolean replace) {
        synchronized (lock) {
            if (stock == null || stock.size() == 0) {
                return;
            }
            for (int i = categories.size() - 1; i >= 0; --i) {
                GiftCategory category = categories.get(i);
                if (category.getId() != 256) {
                    continue;
                }

                ArrayList<Gift> gifts = category.getGifts();
                if (gifts == null || gifts.size() == 0) {
                    category.setGifts(stock);
                } else {
                    ArrayList<Gift> selected = filterSelectedGifts(gifts);
                    if (replace) {
                        removeStockGifts(gifts, top);
                    }
                    if (top) {
                        gifts.addAll(0, stock);
                    } else {
                        gifts.addAll(stock);
                    }
                    mergeDuplicateStock(gifts);
                    markSelectedGifts(gifts, selected);
                    category.setGifts((ArrayList<Gift>) gifts.clone());
                }
                // A pending sync from syncGiftSelection runs here, still inside the lock, once the
                // stock category has gifts. It runs only if a stock category exists.
                if (refreshCallback != null) {
                    refreshCallback.run();
                }
                break;
            }
        }
    }

    /**
     * Walks backward so that removing entries does not shift unchecked indices. addStockGifts
     * passes its top flag as the repeatable value to match.
     */
    private void removeStockGifts(ArrayList<Gift> gifts, boolean repeatable) {
        if (gifts == null || gifts.size() == 0) {
            return;
        }
        for (int i = gifts.size() - 1; i >= 0; --i) {
            if (gifts.get(i) instanceof GiftTask
                    && ((GiftTask) gifts.get(i)).isRepeatable() == repeatable) {
                gifts.remove(i);
            }
        }
    }

    /**
     * Collects the gifts whose isCustom() is true, so addStockGifts can restore their selection
     * after rebuilding the list.
     */
    private ArrayList<Gift> filterSelectedGifts(ArrayList<Gift> gifts) {
        ArrayList<Gift> selected = new ArrayList<>();
        if (gifts != null && gifts.size() != 0) {
            for (int i = 0; i < gifts.size(); i++) {
                Gift gift = gifts.get(i);
                if (gift != null && gift.isCustom()) {
                    selected.add(gift);
                }
            }
        }
        return selected;
    }

    /**
     * Only ever sets selected to true, on each gift equal to a remembered one; nothing is set to
     * false.
     */
    private void markSelectedGifts(ArrayList<Gift> gifts, ArrayList<Gift> selected) {
        if (gifts == null || gifts.size() == 0 || selected == null || selected.size() == 0) {
            return;
        }
        for (Gift gift : gifts) {
            if (gift != null) {
                for (Gift selectedGift : selected) {
                    if (selectedGift != null && gift.equals(selectedGift)) {
                        gift.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * With stock present, each stock gift equal to a given entry gets setSelected from that
     * entry's isCustom(), right away. With the stock category empty, the same work is put off
     * until addStockGifts fills it, and only the latest deferred task is kept. Without any stock
     * category, nothing happens.
     */
    public void syncGiftSelection(final ArrayList<Gift> selected) {

        synchronized (lock) {
            if (selected == null || selected.size() == 0) {
                return;
            }
            for (int i = categories.size() - 1; i >= 0; --i) {
                GiftCategory category = categories.get(i);
                if (category.getId() != 256) {
                    continue;
                }
                ArrayList<Gift> stock = category.getGifts();
                if (stock == null || stock.size() == 0) {
                    // The shallow copy fixes which entries will be matched, even if the caller's
                    // list changes before the deferred run.
                    final ArrayList<Gift> copied = (ArrayList<Gift>) selected.clone();

                    refreshCallback = new DelayedTask() {
                        @Override
                        public void run() {
                            // Clears the field first so the task runs only once.
                            refreshCallback = null;
                            for (int i = categories.size() - 1; i >= 0; --i) {
                                GiftCategory category = categories.get(i);
                                if (category.getId() != 256) {
                                    continue;
                                }
                                ArrayList<Gift> stockLocal = category.getGifts();
                                if (stockLocal == null || stockLocal.size() == 0) {
                                    return;
                                }
                                for (int j = 0; j < stockLocal.size(); j++) {
                                    for (int k = 0; k < copied.size(); k++) {
                                        if (copied.get(k) == null || stockLocal.get(j) == null) {
                                            continue;
                                        }
                                        if (copied.get(k).equals(stockLocal.get(j))) {
                                            stockLocal.get(j).setSelected(copied.get(k).isCustom());
                                        }
                                    }
                                }
                                category.setGifts((ArrayList<Gift>) stockLocal.clone());
                            }
                        }
                    };
                } else {
                    for (int i1 = 0; i1 < stock.size(); i1++) {
                        for (int j = 0; j < selected.size(); j++) {
                            if (selected.get(j) == null || stock.get(i1) == null) {
                                continue;
                            }
                            if (selected.get(j).equals(stock.get(i1))) {
                                stock.get(i1).setSelected(selected.get(j).isCustom());
                            }
                        }
                    }
                    category.setGifts((ArrayList<Gift>) stock.clone());
                }
                break;
            }
        }
    }

    /**
     * Scans from the end. Each GiftTask looks back for an earlier equal one, which receives
     * copyFrom of the later entry, and then the later entry is removed. For example, [T(a), X,
     * T(b)] becomes [T with copyFrom(b), X]. The list is changed in place.
     */
    private ArrayList<Gift> mergeDuplicateStock(ArrayList<Gift> stock) {
        if (stock == null || stock.size() == 0) {
            return stock;
        }
        Gift gift = null;
        for (int i = stock.size() - 1; i > 0; --i) {
            if (!(stock.get(i) instanceof GiftTask)) {
                continue;
            }
            gift = (GiftTask) stock.get(i);
            for (int j = i - 1; j >= 0; --j) {
                if (!(stock.get(j) instanceof GiftTask)) {
                    continue;
                }
                GiftTask another = (GiftTask) stock.get(j);
                if (gift.equals(another)) {
                    another.copyFrom((GiftTask) gift);
                    stock.remove(i);
                    break;
                }
            }
        }
        return stock;
    }


    /**
     * Updates count and last update on GiftState's saved gift when it is the GiftTask with this
     * id, then passes the same values to updateGift of the stock category.
     */
    public void refreshStockGiftCount(int task, long count, int lastUpdate, String playerName) {
        DebugLog.verbose(TAG, "refreshStockGiftCount:" + task + "," + count + "," + playerName);
        synchronized (lock) {
            if (GiftState.getInstance().saved != null
                    && GiftState.getInstance().saved instanceof GiftTask
                    && GiftState.getInstance().saved.getId() == task) {
                ((GiftTask) GiftState.getInstance().saved).setCount(count);
                ((GiftTask) GiftState.getInstance().saved).setLastUpdate(lastUpdate);
            }
            for (int i = categories.size() - 1; i >= 0; --i) {
                GiftCategory category = categories.get(i);
                if (category.getId() != 256) {
                    continue;
                }
                category.updateGift(task, count, lastUpdate, playerName);
                break;
            }
        }
    }

    /**
     * Empties only the stock category's gifts; the category itself stays in the list.
     */
    public void refreshStockCategory() {
        synchronized (lock) {
            for (int i = categories.size() - 1; i >= 0; --i) {
                GiftCategory category = categories.get(i);
                if (category.getId() != 256) {
                    continue;
                }
                category.clearGifts();
                break;
            }
        }
    }

    /**
     * Returns null when no category has id 256.
     */
    public GiftCategory getStockCategory() {
        // Scans from the end, so when several categories have id 256, the last one is returned.
        GiftCategory category = null;
        synchronized (lock) {
            for (int i = categories.size() - 1; i >= 0; --i) {
                category = categories.get(i);
                if (category.getId() == 256) {
                    return category;
                }
            }
        }
        return null;
    }

    /**
     * True when any stock gift reports isCustom().
     */
    public boolean hasSelectedStockGift() {
        GiftCategory category = getStockCategory();
        if (category == null) {
            return false;
        }
        ArrayList<Gift> gifts = category.getGifts();
        if (gifts == null || gifts.size() == 0) {
            return false;
        }
        for (Gift gift : gifts) {
            if (gift != null && gift.isCustom()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns the live list; the lock covers only reading the reference, not the caller's later
     * use of it.
     */
    public Collection<GiftCategory> getCategories() {
        synchronized (lock) {
            return categories;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Resets and removes every category except id 256, walking backward so removals do not skip
     * entries, then drops pending placements and exclusions.
     */
    public void clearNonStockCategories() {
        synchronized (lock) {
            if (categories != null) {
                for (int i = categories.size() - 1; i >= 0; i--) {
                    GiftCategory category = categories.get(i);
                    if (category != null
                            && category.getId() != 256) {
                        category.reset();
                        categories.remove(i);
                    }
                }
            }
            if (pendingGifts != null) {
                pendingGifts.clear();
            }
            excludedIds = null;
        }
    }

    /**
     * Matches on getSortOrder(), which addOrUpdateCategory set from the type that replaceGift
     * received, and drops pending entries of the same type.
     */
    public void removeCategoriesOfType(int type) {
        synchronized (lock) {
            if (categories != null) {
                for (int i = categories.size() - 1; i >= 0; i--) {
                    GiftCategory category = categories.get(i);
                    if (category != null && category.getSortOrder() == type) {
                        category.reset();
                        categories.remove(i);
                    }
                }
            }
            if (pendingGifts != null) {
                for (int i = pendingGifts.size() - 1; i >= 0; i--) {
                    PendingGift pendingGift = pendingGifts.get(i);
                    if (pendingGift != null && pendingGift.type == type) {
                        pendingGifts.remove(i);
                    }
                }
            }
            excludedIds = null;
        }
    }

    /**
     * Expects a JSON array of ints. The first eight elements overwrite giftTypeA to giftTypeH in
     * order, any extra elements are ignored, and a shorter array keeps the rest of the defaults.
     * For example, "[-1,2]" sets A to -1 and B to 2. A malformed array or non-int element is
     * caught and printed, and values read before it stay applied.
     */
    public void parseConfig(String giftType) {
        if (!TextUtils.isEmpty(giftType)) {
            JSONArray array = null;
            try {
                array = new JSONArray(giftType);
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        int giftValue = array.getInt(i);
                        if (i == 0) {
                            this.giftTypeA = giftValue;
                        } else if (i == 1) {
                            this.giftTypeB = giftValue;
                        } else if (i == 2) {
                            this.giftTypeC = giftValue;
                        } else if (i == 3) {
                            this.giftTypeD = giftValue;
                        } else if (i == 4) {
                            this.giftTypeE = giftValue;
                        } else if (i == 5) {
                            this.giftTypeF = giftValue;
                        } else if (i == 6) {
                            this.giftTypeG = giftValue;
                        } else if (i == 7) {
                            this.giftTypeH = giftValue;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears categories, pending placements, exclusions, the unlock list, the selected index and
     * the gift map. Names, mark icons, the URL pairs and the CDN host are kept.
     */
    public void release() {
        DebugLog.verbose(TAG, ">>>>>>>release");
        synchronized (lock) {
            clearAll();
            selectedCategory = 0;
            if (giftsById != null) {
                giftsById.clear();
            }
        }
    }

    /**
     * Resets each category before the list is emptied.
     */
    public void clearAll() {
        for (GiftCategory category : categories) {
            if (category != null) {
                category.reset();
            }
        }
        categories.clear();
        if (pendingGifts != null) {
            pendingGifts.clear();
        }
        excludedIds = null;
        if (unlockList != null) {
            unlockList.clear();
        }
    }


    /** Gift list version of the last parsed list. */
    private int giftVersion;
    /** Corner mark icon urls by mark id. */
    private SparseArray<String> markIcons = new SparseArray<>();
    /** True while GiftListParser clears and refills the gifts. */
    private volatile boolean updating;

    public void setGiftVersion(int giftVersion) {
        this.giftVersion = giftVersion;
    }

    /**
     * A second url for the same mark replaces the first.
     */
    public void addMarkIcon(int mark, String url) {
        markIcons.put(mark, url);
    }

    /** The corner mark icon url added for this mark, null when none was added. */
    public String getMarkIcon(int mark) {
        return markIcons.get(mark);
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    /**
     * Reports the updating flag set through setUpdating.
     */
    public boolean isLoading() {
        return updating;
    }

    /** Drops every known gift before a new list is put in. */
    public void clearGifts() {
        // Empties only the map. Gifts already filed into categories remain, so getGift can still
        // find them while getGiftById returns null until the map is refilled.
        synchronized (lock) {
            if (giftsById != null) {
                giftsById.clear();
            }
        }
    }

    public String getCdnHost() {
        return cdnHost;
    }

    /**
     * Unlike the prefix setters, this accepts null or empty values as they are.
     */
    public void setCdnHost(String cdnHost) {
        this.cdnHost = cdnHost;
    }
}

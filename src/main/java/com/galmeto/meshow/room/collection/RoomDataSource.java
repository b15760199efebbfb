/*
 * Selects and runs the network request that fills one page of a room list. fromKey maps a key
 * prefix to one enum constant and writes the id or key that constant reads into its shared fields.
 * The caller then sets the static pageOffset and calls load. Each load turns the offset into a
 * 20-room page, submits a request through TaskRegistry, and passes the parsed result through
 * dispatchResult. dispatchResult drops unwanted rooms and, when too few remain, tops the page up
 * from a fixed fallback channel through fillFallback and ResultListener.onMore. Because every
 * constant and pageOffset are shared singletons, a later fromKey call or offset change affects
 * every caller.
 */
package com.galmeto.meshow.room.collection;

import android.text.TextUtils;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.parser.NearbyParser;
import com.galmeto.kkcommon.parser.RecommendRoomParser;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.request.KeywordSearchRequest;
import com.galmeto.meshow.room.sns.request.KeyedSnsRequest;
import com.galmeto.meshow.room.sns.request.SeatRequest;
import com.galmeto.meshow.room.sns.request.SeatTypeRequest;
import com.galmeto.meshow.room.sns.request.SnsFiveValueRequest;
import com.galmeto.meshow.room.sns.request.SnsPlaceRequest;
import com.galmeto.meshow.room.sns.request.SnsQuadRequest;
import com.galmeto.meshow.room.sns.request.ThreeIntKeyedRequest;
import com.galmeto.meshow.room.sns.request.TypeListRequest;
import com.galmeto.meshow.room.sns.request.UserCountSnsRequest;
import com.galmeto.meshow.room.sns.request.ValueSnsRequest;
import com.galmeto.meshow.room.struct.StreamInfo;

import java.util.ArrayList;
import java.util.Iterator;

public enum RoomDataSource {

    CHANNEL {
        @Override
        public void load(final ResultListener listener) {
            // The offset is rounded down to a multiple of 20 before use: pageOffset 45 gives 45 /
            // 20 = 2, pageIndex 3, and a request offset of (3 - 1) * 20 = 40. Every constant
            // repeats this arithmetic.
            int pageIndex = pageOffset / 20;
            pageIndex += 1;
            // Id 42 loads by location: the located city id and code when a location exists, else
            // the area the user picked with position 0. With neither, nothing is submitted and the
            // listener is never called.
            if (sourceId == 42L) {
                if (KKCommonApplication.getInstance().location != null) {
                    loadChannel(KKCommonApplication.getInstance().location.getCityId(), KKCommonApplication.getInstance().location.getCityCode(),listener, pageIndex);
                } else if (AppSettings.getInstance().isAreaSelected()) {
                    loadChannel(AppSettings.getInstance().getAreaId(), 0, listener, pageIndex);// 定位失败时按已选地区查询
                }
            } else if (sourceId == 16L) {
                // Id 16 uses the recommend request; any other id queries that channel id with the
                // CDN_HAVE stream source.
                loadRecommend(listener, pageIndex);
            } else {
                TaskRegistry.getInstance().submit(new SeatTypeRequest(new ResultCallback<RoomListParser>() {
                    @Override
                    public void onResult(RoomListParser parser) throws Exception {
                        dispatchResult(parser, listener);
                    }
                }, (int)sourceId, StreamInfo.StreamSource.CDN_HAVE, (pageIndex - 1) * 20, 20));
            }
        }
    },

    HOT {
        @Override
        public void load(final ResultListener listener) {
            int offset = pageOffset;
            int pageIndex = offset / 20;
            pageIndex += 1;
            // fromKey sets sourceType to 1 before returning HOT; this list is requested with the
            // API stream source.
            TaskRegistry.getInstance().submit(new SnsPlaceRequest(new ResultCallback<RoomListParser>() {
                @Override
                public void onResult(RoomListParser parser) throws Exception {
                    dispatchResult(parser, listener);
                }
            }, sourceType, StreamInfo.StreamSource.API, (pageIndex - 1) * 20, 20));
        }
    },

    HOME {
        @Override
        public void load(final ResultListener listener) {
            // HOME reads sourceKey, which fromKey never assigns for HOME, so it has to be set
            // before load; a key matching neither prefix submits nothing.
            int offset = pageOffset;
            int pageIndex = offset / 20;
            pageIndex += 1;

            // 首页-动态
            if (sourceKey.startsWith(CommonUtil.buildChannelPath(null, "Home.Floating.LiveDynamic"))) {
                TaskRegistry.getInstance().submit(new TypeListRequest(new ResultCallback<RecommendRoomParser>() {
                    @Override
                    public void onResult(RecommendRoomParser roomParser) {
                        dispatchResult(roomParser, listener);
                    }
                }, (pageIndex - 1) * 20, 20));
            }
            // 首页-推荐
            else if (sourceKey.startsWith(CommonUtil.buildChannelPath(null, "Home.Floating.FirstRecommend"))) {
                TaskRegistry.getInstance().submit(new SnsFiveValueRequest(new ResultCallback<RoomListParser>() {
                    @Override
                    public void onResult(RoomListParser roomParser) {
                        dispatchResult(roomParser, listener);
                    }
                }, (pageIndex - 1) * 20, 20));
            }
        }
    },

    ME {
        @Override
        public void load(final ResultListener listener) {
            int offset = pageOffset;
            int pageIndex = offset / 20;
            pageIndex += 1;
            // File.Follow has to match exactly and loads the follow list of sourceId; the My.*
            // branches below match by prefix.
            if (sourceKey.equals(CommonUtil.buildChannelPath(null, "File.Follow"))) {  // 关注列表
                loadFollowList(sourceId, pageIndex, listener);
            } else if (sourceKey.startsWith(CommonUtil.buildChannelPath(null, "My.Follow"))) { // 我的关注
                // A logged-out user gets no request and no callback.
                if (!AppSettings.getInstance().isLoggedOut()) {
                    loadFollowList(AppSettings.getInstance().getUserId(), pageIndex, listener);
                }
            } else if (sourceKey.startsWith(CommonUtil.buildChannelPath(null, "My.RecFollow"))) { // 我的私人推荐
                // The private-recommend request gets a fixed 20 and no page index, so every page
                // submits the same request.
                TaskRegistry.getInstance().submit(new KeyedSnsRequest(20, new ResultCallback<RoomListParser>() {
                    @Override
                    public void onResult(RoomListParser parser) throws Exception {
                        dispatchResult(parser, listener);
                    }
                }));
            } else if (sourceKey.startsWith(CommonUtil.buildChannelPath(null, "My.Manage"))) { // 我管理的
                // The managed-rooms request takes the 1-based page index itself, not the item
                // offset.
                TaskRegistry.getInstance().submit(new ValueSnsRequest(pageIndex, new ResultCallback<RoomListParser>() {
                    @Override
                    public void onResult(RoomListParser parser) throws Exception {
                        dispatchResult(parser, listener);
                    }
                }));
            } else if (sourceKey.startsWith(CommonUtil.buildChannelPath(null, "My.History"))) { // 我的浏览历史
                // History ids are kept as one comma-separated string. The whole string is sent,
                // and only when it holds at least one id, so an empty history never calls the
                // listener.
                String historyIds = AppSettings.getInstance().getHistoryIds();
                int length = 0;
                if (!TextUtils.isEmpty(historyIds)) {
                    String[] ids = historyIds.split(",");
                    if (ids != null) {
                        length = ids.length;
                    }
                }
                if (length > 0) { // 不为空，请求
                    TaskRegistry.getInstance().submit(new KeywordSearchRequest(historyIds, new ResultCallback<RoomListParser>() {
                        @Override
                        public void onResult(RoomListParser parser) throws Exception {
                            dispatchResult(parser, listener);
                        }
                    }));
                }
            }
        }

        // Shared by both follow branches: the target user id and 1-based page index go into one
        // request whose result passes through dispatchResult.
        protected void loadFollowList(long userId, int pageIndex, final ResultListener listener) {
            TaskRegistry.getInstance().submit(new UserCountSnsRequest(userId, pageIndex, new ResultCallback<RoomListParser>() {
                @Override
                public void onResult(RoomListParser parser) throws Exception {
                    dispatchResult(parser, listener);
                }
            }));
        }
    },

    FAMILY {
        @Override
        public void load(final ResultListener listener) {
            int offset = pageOffset;
            int pageIndex = offset / 20;
            pageIndex += 1;

            // Despite its name, page holds the item offset, e.g. 40 for the third page.
            int page = (pageIndex - 1) * 20;
            TaskRegistry.getInstance().submit(new ThreeIntKeyedRequest((int) sourceId, page, 20, new ResultCallback<RoomListParser>() {
                @Override
                public void onResult(RoomListParser parser) throws Exception {
                    dispatchResult(parser, listener);
                }
            }));
        }
    },

    PLAYTOGETHER {
        @Override
        public void load(final ResultListener listener) {
            int offset = pageOffset;
            int pageIndex = offset / 20;
            pageIndex += 1;
            // Same request type as CHANNEL's last branch, but with the API stream source.
            TaskRegistry.getInstance().submit(new SeatTypeRequest(new ResultCallback<RoomListParser>() {
                @Override
                public void onResult(RoomListParser parser) throws Exception {
                    dispatchResult(parser, listener);
                }
            }, (int)sourceId, StreamInfo.StreamSource.API, (pageIndex - 1) * 20, 20));
        }
    },

    DEFAULT {
        @Override
        public void load(ResultListener listener) {
            // A null page makes fillFallback deliver the fallback channel's rooms through
            // onResult, without removeInvalid filtering.
            fillFallback(listener, null);
        }
    };

    /**
     * Per-constant state written by fromKey and read by load; since each constant is a singleton,
     * the latest fromKey call that chose it wins.
     */
    public int sourceType;
    public long sourceId;
    public String sourceKey;
    /**
     * Item offset shared by all constants; load reads it but never advances it, so the caller sets
     * it for each page.
     */
    public static int pageOffset;
    /**
     * A filtered page with fewer rooms than this triggers the fallback top-up in dispatchResult.
     */
    private static int minPageSize = 15;
    /**
     * Channel queried for fallback rooms, always from offset 0 with 20 rooms.
     */
    private static int defaultChannelId = 421;

    public abstract void load(ResultListener listener);

    /**
     * A positive area id goes to the area request, with position as its second value. An area of 0
     * or below uses the nearby request with an empty string. Both ask for 20 rooms at offset
     * (pagIdx - 1) * 20.
     */
    private static void loadChannel(int area, int position, final ResultListener listener, int pagIdx) {
        if (area > 0) {
            TaskRegistry.getInstance().submit(new SnsQuadRequest(area, position, (pagIdx - 1) * 20,
                    20, new ResultCallback<RoomListParser>() {
                        @Override
                        public void onResult(RoomListParser parser) {
                            dispatchResult(parser, listener);
                        }
                    }));
        } else {
            TaskRegistry.getInstance().submit(new SeatRequest(new ResultCallback<NearbyParser>() {
                @Override
                public void onResult(NearbyParser parser) throws Exception {
                    dispatchResult(parser, listener);
                }
            }, "", StreamInfo.StreamSource.API, (pagIdx - 1) * 20, 20));
        }
    }

    private static void loadRecommend(final ResultListener listener, int pageIndex) {
        TaskRegistry.getInstance().submit(new SnsFiveValueRequest(new ResultCallback<RoomListParser>() {
            @Override
            public void onResult(RoomListParser parser) {
                dispatchResult(parser, listener);
            }
        }, (pageIndex - 1) * 20, 20));
    }

    protected static void dispatchResult(RoomListParser parser, ResultListener listener) {
        // A failed parse is reported to the listener as an empty page.
        if (listener == null) {
            // A null listener drops the result and also skips the fallback request.
            return;
        }
        if (!parser.isSuccess()) {
            listener.onResult(new ArrayList<RoomNode>());
            return;
        }

        ArrayList<RoomNode> listPage = parser.getRoomList();
        removeInvalid(listPage);
        // onResult receives the same list object that fillFallback later extends in place and
        // passes to onMore.
        listener.onResult(listPage);
        int pageSize = listPage.size();

        // Example: a page of 20 with 8 rooms in playState 0 leaves 12, which onResult receives;
        // because 12 < 15 the fallback request then runs and later reports the extended list
        // through onMore.
        if (pageSize < minPageSize) {
            fillFallback(listener, listPage);
        }
    }

    /**
     * With a page, fallback rooms are appended unless they are in playState 0 or already present
     * by RoomNode equality, stopping once the page holds 20. onMore is called even if nothing was
     * added. Without a page, the fallback list is returned whole through onResult.
     */
    private static void fillFallback(final ResultListener listener, final ArrayList<RoomNode> listPage) {
        TaskRegistry.getInstance().submit(new SeatTypeRequest(new ResultCallback<RoomListParser>() {
            @Override
            public void onResult(RoomListParser parser) throws Exception {
                ArrayList<RoomNode> defaultChannelList = parser.getRoomList();

                Iterator<RoomNode> iterator = defaultChannelList.iterator();
                if (listPage != null) {
                    while (iterator.hasNext()) {
                        RoomNode room = iterator.next();
                        if (room.playState == 0) {
                            continue;
                        }
                        if (listPage.contains(room)) {
                            continue;
                        }
                        listPage.add(room);
                        // Checked after each add, and pages arrive here below minPageSize, so the
                        // list stops at exactly 20.
                        if (listPage.size() >= 20) {
                            break;
                        }
                    }
                    listener.onMore(listPage);
                } else {
                    listener.onResult(defaultChannelList);
                }
            }
        }, defaultChannelId, StreamInfo.StreamSource.CDN_HAVE, 0, 20));
    }


    /**
     * Drops, in place, rooms in playState 0 or with roomSource 12. Removal goes through the
     * iterator so the list can shrink during the walk without a ConcurrentModificationException.
     */
    protected static void removeInvalid(ArrayList<RoomNode> listPage) {
        Iterator<RoomNode> iterator = listPage.iterator();
        while (iterator.hasNext()) {
            RoomNode roomNode = iterator.next();
            if (roomNode.playState == 0) {
                iterator.remove();
            } else if (roomNode.roomSource == 12) {
                iterator.remove();
            }
        }
    }

    /**
     * onResult delivers a page; onMore may follow with that same page extended by fallback rooms.
     */
    public interface ResultListener {
        void onResult(ArrayList<RoomNode> roomList);

        void onMore(ArrayList<RoomNode> roomList);
    }

    /**
     * Prefixes are tested in order and the first match wins; an unmatched key goes to DEFAULT.
     */
    public static RoomDataSource fromKey(final String key) {
        ImLogger.debug("hsw", "RoomDataCollection from " + key);
        RoomDataSource collection = null;
        if (key.startsWith(CommonUtil.buildChannelPath("Hot", null))) {
            HOT.sourceType = 1;
            collection = HOT;
        } else if (key.startsWith(CommonUtil.getBasePath() + "Channel.")) {
            CHANNEL.sourceKey = CommonUtil.getBasePath() + "Channel.";
            String sId;
            // A trailing .banner is cut off, so Channel.42.banner and Channel.42 both give id 42.
            // A non-numeric id makes Long.parseLong throw NumberFormatException.
            if (key.endsWith(".banner")) {
                sId = key.substring(CHANNEL.sourceKey.length(), key.length() - ".banner".length());
            } else {
                sId = key.substring(CHANNEL.sourceKey.length());
            }
            CHANNEL.sourceId = Long.parseLong(sId);
            collection = CHANNEL;
        } else if (key.startsWith(CommonUtil.buildChannelPath(null, "My"))) {
            // ME keeps the whole key, because load tells its sub-lists apart by key.
            ME.sourceKey = key;
            collection = ME;
        } else if ((key.equals(CommonUtil.buildChannelPath(null, "File.Follow")))) {
            ME.sourceKey = key;
            collection = ME;
        } else if (key.startsWith(CommonUtil.buildChannelPath(null, "Family.FamilyHome"))) {
            FAMILY.sourceKey = key;
            collection = FAMILY;
        } else if (key.startsWith(CommonUtil.getBasePath() + "play_together")) {
            // play_together keys store their id in PLAYTOGETHER and return PLAYTOGETHER.
            PLAYTOGETHER.sourceKey = CommonUtil.getBasePath() + "play_together";
            // Everything after the prefix is parsed as the id, so a non-numeric remainder throws
            // NumberFormatException.
            String sId = key.substring(PLAYTOGETHER.sourceKey.length());
            PLAYTOGETHER.sourceId = Long.parseLong(sId);
            collection = PLAYTOGETHER;
        } else {
            DEFAULT.sourceKey = key;
            collection = DEFAULT;
        }
        return collection;
    }
}

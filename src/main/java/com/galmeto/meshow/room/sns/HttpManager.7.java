package com.galmeto.meshow.room.sns;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.parser.UserPackageInfoParser;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.mode.ChatMessageManager;
import com.galmeto.meshow.room.sns.httpparser.CataListParser;
import com.galmeto.meshow.room.sns.httpparser.ChatListParser;
import com.galmeto.meshow.room.sns.httpparser.AreaListParser;
import com.galmeto.meshow.room.sns.httpparser.DynamicNewsParser;
import com.galmeto.meshow.room.sns.httpparser.LoginResultHolder;
import com.galmeto.meshow.room.sns.httpparser.MessageListParser;
import com.galmeto.meshow.room.sns.httpparser.NewRoomParser;
import com.galmeto.meshow.room.sns.httpparser.PlateListParser;
import com.galmeto.meshow.room.sns.httpparser.RoomListParser2;
import com.galmeto.meshow.room.sns.httpparser.TagListParser;
import com.galmeto.meshow.room.struct.PropItem;
import com.galmeto.meshow.room.struct.RoomContributorInfo;
import com.galmeto.meshow.room.struct.StreamInfo;
import com.galmeto.meshow.struct.NewsListParser;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Runs server tasks for the social and room screens. Each handler does nothing unless the task is
 * in the OPERATION_SEND state. It builds a URL, opens a stream, parses the reply and dispatches an
 * AppMessage through MessageCenter. Then it releases the parser, the connection and the stream.
 */
public class HttpManager implements ResultCallback {

    private static HttpManager instance = null;

    private String sessionKey;

    final Object lock;
    private final int flags;

    // Holds an opened response stream together with its connection so both can be released.
    private class StreamConnection {
        InputStream stream;
        HttpURLConnection connection;

        public StreamConnection(InputStream stream, HttpURLConnection connection) {
            this.stream = stream;
            this.connection = connection;
        }

        public InputStream getStream() {
            return this.stream;
        }

        public HttpURLConnection getConnection() {
            return this.connection;
        }
    }

    /**
     * Fetches one page of a user's dynamic news. The start index comes from the task code, the
     * count from the task status and the user from the task start id. The payload must be a String
     * array with at least four entries, and entry 3 holds the last-read id.
     */
    private void requestUserDynamicNews(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            int startIdx = task.getCode();
            int count = task.getStatus();
            long userId = task.getStartId();
            String[] params = (String[]) task.getPayload();
            // Stays 0 when params[3] is not a number, so the parser is built with no last-read id
            // instead of the request being dropped.
            long lastId = 0;

            try {
                lastId = Long.valueOf(params[3]);
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
            }
            String publishUrl = SnsUrlBuilder2.getPublishUrl(startIdx, count, userId, params);

            DebugLog.info("HttpManager", "userDynamicNews url==" + publishUrl);

            // The state is checked again after opening, because it may change while the connection
            // is being set up. If the task is no longer sending, nothing is parsed or dispatched.
            StreamConnection streamConn = openStreamDefault(publishUrl, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                DynamicNewsParser xmlParser = new DynamicNewsParser(lastId);
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                AppMessage msg = new AppMessage(task.getOperation(), error, xmlParser.lastReadTime,
                        String.valueOf(xmlParser.ownerId), null, null);
                // The chat message manager gets the same message before any other listener sees
                // it.
                ChatMessageManager.getInstance().onMessageUpdated(msg);
                MessageCenter.getInstance().dispatch(msg);
                // Cleared only after dispatch, because the message was built from fields the
                // parser filled.
                xmlParser.clearMessages();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Requests one page of the message box. The type is taken from the end id and the page from
     * the code. The owner is the start id narrowed to int, so ids above Integer.MAX_VALUE wrap.
     */
    private void requestUserMessageBox(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            final long type = task.getEndId();
            final int pageIndex = task.getCode();
            final int ownerId = (int) task.getStartId();
            // A page size in extra that is not numeric leaves 0 here, and the URL is still built
            // and sent with it.
            int pageSize = 0;

            try {
                pageSize = Integer.valueOf(task.getExtra());
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            }

            String messageListUrl = SnsUrlBuilder2.getMessageListUrl(type, pageIndex, pageSize, ownerId);

            DebugLog.info("HttpManager", "userMessageBox url==" + messageListUrl);
            StreamConnection streamConn = openStreamDefault(messageListUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                ChatListParser xmlParser = new ChatListParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);

                // The list is copied into a new ArrayList before xmlParser.clear(), so listeners
                // keep the messages after the parser is emptied.
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, xmlParser.totalCount, task.getTag(), null,
                                new ArrayList(xmlParser.messages)));
                xmlParser.clear();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * The payload must be an ArrayList<Long> with at least three entries. Entry 0 is the message
     * type, and entries 1 and 2 go unchanged into the detail URL. The owner id is parsed from
     * extra and is 0 when extra is not a number.
     */
    private void requestUserMessageBoxDetailed(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            final int pageIndex = task.getCode();
            final int pageSize = task.getStatus();
            int ownerId = 0;
            try {
                ownerId = Integer.valueOf(task.getExtra());
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
            }
            @SuppressWarnings("unchecked")
            ArrayList<Long> payload = (ArrayList<Long>) task.getPayload();
            final long messageType = payload.get(0);
            String messageListUrl = SnsUrlBuilder2.getMessageDetailUrl(messageType, ownerId, pageSize, pageIndex,
                    payload.get(1), payload.get(2));

            DebugLog.info("HttpManager", "userMessageBoxDetailed url==" + messageListUrl);

            StreamConnection streamConn = openStreamDefault(messageListUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                MessageListParser xmlParser = new MessageListParser(messageType, pageIndex);
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                // The message type and last-read time are sent as strings in the two text slots.
                // The messages are copied so that clearMessages() afterwards does not empty the
                // dispatched list.
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, xmlParser.totalCount, Integer
                                .toString(xmlParser.messageType), Long.toString(xmlParser.lastReadTime),
                                new ArrayList(xmlParser.messages)));
                xmlParser.clearMessages();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * The id passed in is echoed back as the message's int value, so listeners can tell which
     * delete finished.
     */
    private void deleteRoomMessage(ServerTask task, int id, long type, int messageId) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String deleteUrl = SnsUrlBuilder2.getDeleteMessageUrl(id, type, messageId);
            DebugLog.info("HttpManager", "deleteRoomMessageEx url=" + deleteUrl);
            StreamConnection streamConn = openStreamDefault(deleteUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {
                SimpleParser xmlParser = new SimpleParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, id, null, null, null));
                xmlParser.reset();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads a user's profile card. The stored settings change only when parsing returned 0 and the
     * profile belongs to the logged-in user, so viewing someone else never overwrites local data.
     */
    private void requestViewNameCard(ServerTask task) {

        if (task.getState() == ServerTask.OPERATION_SEND) {
            final long userId = task.getStartId();
            DebugLog.info("HttpManager", "ViewNameCardEx->" + userId);
            String viewUserInfoUrl = SnsUrlBuilder2.getUserInfoByIdUrl(userId);
            DebugLog.info("HttpManager", "getViewNameCardUrl url=" + viewUserInfoUrl);
            StreamConnection streamConn = openStreamDefault(viewUserInfoUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {
                LoginResultHolder holder = new LoginResultHolder(false);

                long error = ResponseParser.parseStream(streamConn.getStream(), holder);

                // Read before the error check, so the result holder must yield a user info object
                // even when parsing fails.
                PhotoAlbum photoAlbum = holder.result.getUserInfo();
                if (error == 0 && AppSettings.getInstance().isCurrentUser(photoAlbum.getUserId())) {
                    AppSettings.getInstance().updateUserInfo(photoAlbum);
                }
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, 0, null, null, photoAlbum));

                holder.release();

                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The payload must be a PropItem. Its id and expId build the URL, and the same item is sent
     * back so listeners know which prop the result refers to.
     */
    private void requestChangeLuckId(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            PropItem item = (PropItem) task.getPayload();
            final int userId = item.id;
            final int expId = item.expId;

            DebugLog.info("HttpManager", "changeLuckId->" + userId);
            String changeLuckyIdUrl = SnsUrlBuilder2.getLuckyDrawUrl((long) userId, expId);
            DebugLog.info("HttpManager", "changeLuckId url=" + changeLuckyIdUrl);
            StreamConnection streamConn = openStreamDefault(changeLuckyIdUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {
                SimpleParser xmlParser = new SimpleParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);

                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, 0, null, null,
                                item));
                xmlParser.reset();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The start id is echoed as the tag string so listeners can match the reply to the user who
     * asked for it.
     */
    private void requestChangeCarIn(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            final long uId = task.getStartId();
            DebugLog.info("HttpManager", "changeCarIn->" + uId);
            String recordUrl = SnsUrlBuilder2.getRecordUrl(uId);
            DebugLog.info("HttpManager", "changeCarIn url=" + recordUrl);
            StreamConnection streamConn = openStreamDefault(recordUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {
                SimpleParser xmlParser = new SimpleParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, 0, String.valueOf(uId), null, null));
                xmlParser.reset();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches part of the hall room list, starting at the task start id. The start index is
     * returned as the tag so a listener can tell pages apart.
     */
    private void requestHallPartRoomList(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            final long startIdx = task.getStartId();
            String partListUrl = SnsUrlBuilder2.getPartListUrl(startIdx, task.getCode(), task.getStatus());

            DebugLog.info("HttpManager", "getHallPartRoomListEx url=" + partListUrl);
            StreamConnection streamConn = openStreamDefault(partListUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                NewRoomParser newRoomParser = new NewRoomParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), newRoomParser);

                // The rooms are copied before release(), so the dispatched list survives the
                // parser being released.
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, newRoomParser.roomTotal, "" + startIdx, null,
                                new ArrayList(newRoomParser.rooms)));
                newRoomParser.release();

                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs only when the task's start id is the logged-in user. For any other user no request is
     * made and no message is dispatched.
     */
    private void requestUserGuardList(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND && task.getStartId() == AppSettings.getInstance().getUserId()) {
            String userGuardList = SnsUrlBuilder2.getActorListUrl(task.getCode(), task.getStatus());

            DebugLog.info("HttpManager", "getUserGuardListEx url=" + userGuardList);

            StreamConnection streamConn = openStreamDefault(userGuardList, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                RoomListParser xmlParser = new RoomListParser();
                // The count is read from the parser before the stream is parsed.
                int totoalCount = xmlParser.getTotalCount();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, totoalCount, null, null, new ArrayList(xmlParser.getRooms())));
                xmlParser.release();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The car id is narrowed to int for the reply, so values outside the int range do not
     * round-trip.
     */
    private void requestSetGuardCar(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            final long carId = task.getStartId();
            String setGuardActionUrl = SnsUrlBuilder2.getGuardActionUrl(carId, task.getCode());
            DebugLog.info("HttpManager", "setGuardCarEx url=" + setGuardActionUrl);
            StreamConnection streamConn = openStreamDefault(setGuardActionUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {
                SimpleParser xmlParser = new SimpleParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, (int) carId, null, null, null));
                xmlParser.reset();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Like the guard list, this is skipped unless the start id is the logged-in user. Only the
     * task code goes into the URL.
     */
    private void requestUserManageRoomList(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND && task.getStartId() == AppSettings.getInstance().getUserId()) {
            String pageListUrl = SnsUrlBuilder2.getPageListUrl(task.getCode());

            DebugLog.info("HttpManager", "getUserManageRoomListEx url=" + pageListUrl);

            StreamConnection streamConn = openStreamDefault(pageListUrl, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                RoomListParser xmlParser = new RoomListParser();
                // The count is read from the parser before the stream is parsed.
                int totoalCount = xmlParser.getTotalCount();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, totoalCount, null, null, new ArrayList(xmlParser.getRooms())));
                xmlParser.release();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs only for the logged-in user. Packages replace the download tasks only on a zero error.
     * The dispatched message carries just the error, so listeners read the result from the
     * settings.
     */
    private void requestUserPackageList(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND && task.getStartId() == AppSettings.getInstance().getUserId()) {
            String userPackageUrl = SnsUrlBuilder2.getCertifyUrl();

            DebugLog.info("HttpManager", "getUserPackageListEx url=" + userPackageUrl);

            StreamConnection streamConn = openStreamDefault(userPackageUrl, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                UserPackageInfoParser xmlParser = new UserPackageInfoParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                if (error == 0) {
                    CommonSettings.getInstance().setDownloadTasks(xmlParser.packages);
                }

                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, 0, null, null, null));
                xmlParser.reset();

                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The task tag is passed as is to build the URL for the viewed rooms. The reply carries no
     * total, so the int value is always 0.
     */
    private void requestUserViewedRoomList(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            final String rooms = task.getTag();
            String userInfosUrl = SnsUrlBuilder2.getUserInfosUrl(rooms);

            DebugLog.info("HttpManager", "getUserViewedRoomListEx url=" + userInfosUrl);
            StreamConnection streamConn = openStreamDefault(userInfosUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                NewRoomParser newRoomParser = new NewRoomParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), newRoomParser);

                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, 0, null, null, new ArrayList(newRoomParser.rooms)));
                newRoomParser.release();

                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The int value is fixed at 15 for this reply. When the stream is null only an error is
     * logged, and no message is dispatched.
     */
    private void requestColumnComposition(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String hotCdnUrl = SnsUrlBuilder2.getHotCdnUrl();

            DebugLog.info("HttpManager", "get getColumnComposition url=" + hotCdnUrl);

            StreamConnection streamConn = openStreamDefault(hotCdnUrl, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {
                PlateListParser xmlParser = new PlateListParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, 15, null, null,
                                new ArrayList(xmlParser.plates)));
                xmlParser.release();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                DebugLog.error("HttpManager", "getRoomCategory stream null");
            }
        }
    }

    /**
     * The tag must hold a numeric tag id, and a bad value falls back to 0. The payload must be a
     * StreamInfo.StreamSource. A nonzero end id turns on the URL builder's boolean flag.
     */
    private void requestCatalogueData(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            final int loaId = task.getCode();
            final int pageIndex = task.getStatus();
            final String source = task.getExtra();

            int tagId = 0;

            try {
                tagId = Integer.valueOf(task.getTag());
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            }
            String cataListUrl = SnsUrlBuilder2.getCataListUrl(loaId, pageIndex, tagId,
                    (StreamInfo.StreamSource) task.getPayload(), task.getEndId() != 0);
            DebugLog.info("HttpManager", "get getCatalogueData url=" + cataListUrl);

            StreamConnection streamConn = openStreamDefault(cataListUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                RoomListParser2 xmlParser = new RoomListParser2();
                // The parser's roomInfo reference is taken before parsing, and that same object is
                // what gets dispatched.
                RoomContributorInfo roomInfo = xmlParser.roomInfo;
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);

                // The task code is echoed as the int value and extra as the tag, so listeners can
                // match the reply to their request.
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, task.getCode(), source, null, roomInfo));
                xmlParser.clear();

                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), -1, task.getCode(), source, null, null));
            }
        }
    }

    /**
     * The parent catalogue name goes in the tag slot. The int value is fixed at 15, as in
     * requestColumnComposition.
     */
    private void requestCatalogueComposition(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String cataCdnUrl = SnsUrlBuilder2.getCataCdnUrl(task.getCode());

            DebugLog.info("HttpManager", "get getCatalogueComposition url=" + cataCdnUrl);
            StreamConnection streamConn = openStreamDefault(cataCdnUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                CataListParser xmlParser = new CataListParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);

                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, 15, xmlParser.parentCataName, null,
                                new ArrayList(xmlParser.cataList)));
                xmlParser.release();

                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                DebugLog.error("HttpManager", "getCatalogueComposition stream null");
            }
        }
    }

    /**
     * The area and type are sent back as strings so a listener can tell which ranking the reply
     * belongs to.
     */
    private void requestProvinceNewActors(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            final int areaId = task.getCode();
            final int type = task.getStatus();
            String dateRankUrl = SnsUrlBuilder2.getDateRankUrl(areaId, type);

            DebugLog.info("HttpManager", "getProvinceNewActorsEx url=" + dateRankUrl);

            StreamConnection streamConn = openStreamDefault(dateRankUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                AreaListParser xmlParser = new AreaListParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, 0, String.valueOf(areaId), String.valueOf(type),
                                new ArrayList(xmlParser.areas)));
                xmlParser.clearAreas();

                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The second URL argument is always 0 here. The start id is echoed as the tag so pages can be
     * told apart.
     */
    private void requestProvinceRoomList(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            final long startIdx = task.getStartId();
            String areaListUrl = SnsUrlBuilder2.getAreaListUrl(startIdx, 0, task.getCode(), task.getStatus());

            DebugLog.info("HttpManager", "getProvinceRoomListEx url=" + areaListUrl);
            StreamConnection streamConn = openStreamDefault(areaListUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                NewRoomParser newRoomParser = new NewRoomParser();

                long error = ResponseParser.parseStream(streamConn.getStream(), newRoomParser);
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, newRoomParser.roomTotal, "" + startIdx, null,
                                new ArrayList(newRoomParser.rooms)));

                newRoomParser.release();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The sort type is parsed from the tag before any request. A non-numeric tag skips the whole
     * request, and no message is dispatched.
     */
    private void requestHotMediaList(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            int sortType;
            try {
                sortType = Integer.valueOf(task.getTag());
                String hotMediaList = SnsUrlBuilder2.getTagListUrl(task.getCode(), task.getStatus(), sortType);
                DebugLog.info("HttpManager", "getHotMediaList url=" + hotMediaList);
                StreamConnection streamConn = openStreamDefault(hotMediaList, task.getOperation());

                if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                    NewsListParser xmlParser = new NewsListParser();
                    long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                    // The news page object is dispatched without a copy before reset(), so
                    // listeners depend on reset() leaving that object as it is.
                    MessageCenter.getInstance().dispatch(
                            new AppMessage(task.getOperation(), error, task.getCode(), task.getTag(), null,
                                    xmlParser.getNewsPage()));
                    xmlParser.reset();
                    if (streamConn.getConnection() != null) {
                        streamConn.getConnection().disconnect();
                    }
                    try {
                        if (streamConn.getStream() != null) {
                            streamConn.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * The tag list goes out as the parser's own list, not a copy, and the int value is fixed at
     * -1.
     */
    private void requestHotMediaTabs(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String moreUrl = SnsUrlBuilder2.getMoreUrl(task.getCode());
            DebugLog.info("HttpManager", "getHotMediaTabs url=" + moreUrl);
            StreamConnection streamConn = openStreamDefault(moreUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {
                TagListParser xmlParser = new TagListParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, -1, null, null, xmlParser.tags));
                xmlParser.reset();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

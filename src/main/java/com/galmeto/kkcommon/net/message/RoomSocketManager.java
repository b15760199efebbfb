/*
 * Keeps one shared room socket manager in a static field, created by acquirePull or acquirePush,
 * which push "pull" or "push" onto its modeStack. Acquiring the other mode destroys the current
 * manager and builds a new one, and the matching release pops the mode, closes the socket and
 * drops the instance. Listeners added through addListener are kept in listenerList and attached to
 * every SocketMessageBase that connect creates. The open listener is wrapped, so the socket's
 * onOpen reaches whatever roomListener holds at that moment.
 */
package com.galmeto.kkcommon.net.message;

import android.text.TextUtils;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class RoomSocketManager {

    /**
     * Null before the first acquire and after a release that matches the top mode.
     */
    static RoomSocketManager instance;
    /**
     * Created on the first addListener and set back to null by clearListeners.
     */
    private List<MessageInterceptor> listenerList;
    private SocketMessageBase.OpenListener roomListener;
    SocketMessageBase socket;
    // 记录当前使用者的模式："pull" 或 "push"
    Stack<String> modeStack = new Stack<>();

    /**
     * May return null, so callers need an acquire or an isActive check first.
     */
    public static RoomSocketManager getInstance() {
        return instance;
    }

    /**
     * Read only when the socket opens, so it can be set before or after connect.
     */
    public RoomSocketManager setOpenListener(SocketMessageBase.OpenListener roomListener) {
        this.roomListener = roomListener;
        return this;
    }

    /**
     * With an existing "push" manager, the socket is closed, the listeners are dropped and the
     * call recurses once; the instance is then null, so a new manager is created with "pull" on
     * its stack. A repeated pull acquire returns the same manager without pushing a second entry.
     */
    public static RoomSocketManager acquirePull() {
        if (null == instance) {
            instance = Factory.create();
            instance.modeStack.push("pull");
        } else if ("push".equals(instance.modeStack.peek())) {
            instance.closeSocket();
            instance.clearListeners();
            instance = null;
            return acquirePull();
        }
        return instance;
    }

    /**
     * Mirror of acquirePull with the two modes swapped.
     */
    public static RoomSocketManager acquirePush() {
        if (null == instance) {
            instance = Factory.create();
            instance.modeStack.push("push");
        } else if ("pull".equals(instance.modeStack.peek())) {
            instance.closeSocket();
            instance.clearListeners();
            instance = null;
            return acquirePush();
        }
        return instance;
    }

    /**
     * Does nothing when there is no instance, so calling it before any acquire is harmless.
     */
    public static void releasePull() {
        if (getInstance() == null) {
            return;
        }
        // peek works here because every manager built through an acquire starts with one entry on
        // its stack.
        if ("pull".equals(getInstance().modeStack.peek())) {
            getInstance().modeStack.pop();
            // The socket is closed before clearListeners, so clearListeners finds it null and only
            // drops the stored references.
            instance.closeSocket();
            instance.clearListeners();
            instance = null;
        } else {
            // The top entry is not "pull", so only a lower "pull" entry is removed and the manager
            // stays alive.
            getInstance().modeStack.remove("pull");
        }
    }

    /**
     * Like releasePull, this checks for a missing instance first and does nothing when there is
     * none.
     */
    public static void releasePush() {
        if (getInstance() != null && getInstance().modeStack != null) {
            // TextUtils.equals compares without throwing on null.
            if (TextUtils.equals("push", instance.modeStack.peek())) {
                instance.modeStack.pop();
                // Listeners are detached from the live socket before it is destroyed, which is the
                // reverse of the order in releasePull.
                instance.clearListeners();
                instance.closeSocket();
                instance = null;
            } else {
                getInstance().modeStack.remove("push");
            }
        }
    }

    public static boolean isActive() {
        return instance != null;
    }

    /**
     * Does nothing without a socket and returns this so calls can be chained.
     */
    public RoomSocketManager sendMessage(String message) {
        if (socket != null) {
            socket.sendMessage(message);
        }

        return this;
    }

    public RoomSocketManager sendMessageNow(String message) {
        if (socket != null) {
            socket.sendMessageNow(message);
        }
        return this;
    }


    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    public RoomSocketManager connect(long roomId, int roomSource, String ws, SocketEventDispatcher socketMessageListener) {
        DebugLog.debug("roomlife", "socket connect... \n ws = " + ws + "roomSource = " + roomSource + " roomid " + roomId + "  listener = " + socketMessageListener);
        // A roomId of zero or below leaves everything untouched.
        if (roomId > 0) {
            // A socket that reports connected is kept and is only reconnected when it also reports
            // closed.
            if (socket != null && socket.isConnected()) {
                if (socket.isClosed()) {
                    socket.reconnect();
                }
            } else {
                // A new socket replaces any disconnected one, which is destroyed first.
                if (socket != null) {
                    socket.destroy();
                }
                socket = new SocketMessageBase(KKCommonApplication.getInstance(), roomId, roomSource, socketMessageListener);

                // Listeners added before this socket existed are attached here, in the order they
                // were added.
                if (listenerList != null) {
                    for (int i = 0; i < listenerList.size(); i++) {
                        socket.addMessageListener(listenerList.get(i));
                    }
                }
                socket.setOpenListener(new SocketMessageBase.OpenListener() {
                    @Override
                    public void onOpen() {
                        if (roomListener != null){
                            roomListener.onOpen();
                        }
                    }
                });
                socket.connect(ws);
            }
        }
        return this;
    }

    /**
     * Same flow as the overload above, except no event dispatcher is passed to the socket.
     */
    public RoomSocketManager connect(long roomId, int roomSource, String ws) {
        DebugLog.debug("roomlife", "socket connect... \n ws = " + ws + "roomSource = " + roomSource + " roomid " + roomId);
        if (roomId > 0) {
            if (socket != null && socket.isConnected()) {
                if (socket.isClosed()) {
                    socket.reconnect();
                }
            } else {
                if (socket != null) {
                    socket.destroy();
                }
                socket = new SocketMessageBase(KKCommonApplication.getInstance(), roomId, roomSource);
                if (listenerList != null) {
                    for (int i = 0; i < listenerList.size(); i++) {
                        socket.addMessageListener(listenerList.get(i));
                    }
                }
                socket.setOpenListener(new SocketMessageBase.OpenListener() {
                    @Override
                    public void onOpen() {
                        if (roomListener != null){
                            roomListener.onOpen();
                        }
                    }
                });
                socket.connect(ws);
            }
        }
        return this;
    }

    /**
     * With checkClosed true it reconnects only a closed socket; with false it always reconnects.
     */
    public RoomSocketManager reconnect(boolean checkClosed) {
        if (checkClosed) {
            if (socket.isClosed()) {
                socket.reconnect();
            }
        } else {
            socket.reconnect();
        }

        return this;
    }

    /**
     * TextUtils.isEmpty counts null as empty, so a socket without a URL gives false.
     */
    public boolean hasUrl() {
        return socket != null && !TextUtils.isEmpty(socket.getUrl());
    }

    /**
     * Removes the listener from the list and from any existing socket, connected or not.
     */
    public void removeListener(MessageInterceptor listener) {
        // List.remove drops only the first occurrence of a listener that was added twice.
        if (listenerList != null){
            listenerList.remove(listener);
        }

        if (socket != null) {
            socket.removeMessageListener(listener);
        }
    }

    /**
     * When no socket exists the listener is only stored, and a later connect attaches it.
     */
    public RoomSocketManager addListener(MessageInterceptor listener) {
        if (listenerList == null) {
            listenerList = new ArrayList<>();
        }
        // The list accepts duplicates, so a listener added twice is attached twice by the next
        // connect.
        listenerList.add(listener);

        if (socket != null) {
        	socket.addMessageListener(listener);
        }

        return this;
    }

    /**
     * In pull mode this detaches the listeners but leaves the socket open.
     */
    public void onPullEnd() {
        if ("pull".equals(modeStack.peek())) {
            clearListeners();
        }
    }

    /**
     * Clears the stored references and detaches the stored listeners from a live socket.
     */
    public void clearListeners() {
        if (socket != null && listenerList != null) {
            for (int i = 0; i < listenerList.size(); i++) {
                socket.removeMessageListener(listenerList.get(i));
            }
        }
        roomListener = null;
        // After this, the next addListener starts a new list.
        listenerList = null;
    }

    /**
     * reconnect(true) checks isClosed again, so the socket is only reconnected while it is closed.
     */
    public void reconnectIfNeeded() {
        if (socket != null && socket.isClosed()) {
            reconnect(true);
        }
    }

    static class Factory {
        static RoomSocketManager create() {
            return new RoomSocketManager();
        }
    }

    /**
     * Nulling socket after destroy turns sendMessage, isConnected and hasUrl into no-op or false
     * paths.
     */
    public void closeSocket() {
        if (socket != null) {
            socket.destroy();
            socket = null;
        }
    }

    /**
     * Unlike closeSocket, the socket reference is kept, so reconnect and isConnected still reach
     * it.
     */
    public void pauseSocket(){
        if (socket != null){
            socket.release();
        }
    }
}

/*
 * Process-wide registry of room pages keyed by room mode, paired with a second map of socket
 * listeners under the same keys, which HandlerMapProvider gives to the dispatcher. addFragment
 * wraps each page's presenter in a ForwardingMessageListener and stores both entries.
 * removeFragment drops both entries, but only when a page exists for that key. currentId selects
 * the page that getCurrentFragment returns.
 */
package com.galmeto.kkpush.room;

import android.util.SparseArray;

import com.galmeto.kkcommon.net.message.ForwardingMessageListener;
import com.galmeto.kkcommon.net.message.SocketListener2;

public class RoomManager {
    private static RoomManager instance;
    static int TYPE_A = 1;
    static int TYPE_B = 2;
    private SparseArray<BaseRoomFragment> fragments = new SparseArray<>(2);
    private SparseArray<SocketListener2> giftHandlers = new SparseArray<>(2);
    private int currentId;

    public void setCurrentId(int id){
        currentId = id;
    }

    public BaseRoomFragment getCurrentFragment(){
        // Returns null when no page is stored under currentId, which starts at 0.
        return getFragment(currentId);
    }

    public static RoomManager getInstance() {
        if (instance == null) {
            synchronized (RoomManager.class) {
                if (instance == null) {
                    instance = new RoomManager();
                }
            }
        }
        return instance;
    }

    public boolean hasFragment(int type) {
        BaseRoomFragment f = fragments.get(type);
        return f != null;
    }

    public RoomManager removeFragment(int type){
        if(hasFragment(type)){
            fragments.remove(type);
            giftHandlers.remove(type);
        }
        return this;
    }

    public RoomManager addFragment(BaseRoomFragment f) {
        if(f != null) {
            // A second page with the same mode replaces both the page and its listener.
            // createRoomPresenter runs on every add, so re-adding a page builds a new presenter.
            giftHandlers.put(f.getRoomMode(), new ForwardingMessageListener(f.createRoomPresenter()));
            fragments.put(f.getRoomMode(), f);
        }
        return this;
    }

    public BaseRoomFragment getFragment(int type) {
        return fragments.get(type);
    }

    public interface FragmentVisitor {
        void visit(int id, BaseRoomFragment fragment);
    }

    public void forEachFragment(FragmentVisitor visitor) {
        if (fragments == null) {
            return;
        }

        // Walks from the last index down and catches each visitor's exception, so one failing page
        // does not stop the rest.
        for (int i = fragments.size() - 1; i >= 0; --i) {
            try {
                int key = fragments.keyAt(i);
                visitor.visit(key, fragments.get(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After reset, fragments is null, which forEachFragment and fragmentCount guard against. The
     * next getInstance creates a new manager.
     */
    public void reset() {
        clearAll();
        fragments = null;
        instance = null;
    }

    public int fragmentCount() {
        return fragments != null ? fragments.size() : 0;
    }

    public SparseArray<SocketListener2> getGiftHandlers() {
        return giftHandlers;
    }

    public void clearAll() {
        if (fragments != null) {
            fragments.clear();
        }
        if (giftHandlers != null){
            giftHandlers.clear();
        }
    }
}

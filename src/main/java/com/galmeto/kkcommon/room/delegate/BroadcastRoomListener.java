/*
 * Passes each RoomFragmentCallbacks event on to every room fragment that RoomManager holds. Each
 * method builds a RoomVisitor and hands it to forEachRoom. The visitor calls the same-named method
 * on a fragment only when isViewCreated is true, so a fragment without a view misses the event;
 * nothing queues it for later. The arguments are final so that the anonymous visitors can capture
 * them, and they reach every fragment unchanged. In onRoomInfoInited alone, an exception thrown
 * inside a fragment is caught inside visit and never reaches forEachRoom.
 */
package com.galmeto.kkcommon.room.delegate;

import android.content.Intent;

import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomFragmentCallbacks;
import com.galmeto.kkcommon.room.RoomManager;

public abstract class BroadcastRoomListener implements RoomFragmentCallbacks{
    @Override
    public void onShow() {
        // The view check means show and hide reach only fragments that already have a view.
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            @Override
            public void visit(int roomType, BaseRoomFragment roomFragment) {
                if (roomFragment.isViewCreated()) {
                    roomFragment.onShow();
                }
            }
        });
    }

    @Override
    public void onHide() {
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            @Override
            public void visit(int roomType, BaseRoomFragment roomFragment) {
                if (roomFragment.isViewCreated()) {
                    roomFragment.onHide();
                }
            }
        });
    }

    @Override
    public void setPageIndex(final int index) {
        // The same index goes to every fragment with a view; the fragments decide what it means to
        // them.
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            @Override
            public void visit(int roomType, BaseRoomFragment roomFragment) {
                if (roomFragment.isViewCreated()) {
                    roomFragment.setPageIndex(index);
                }
            }
        });
    }

    @Override
    public void onIntentReceived(final Intent intent, final boolean isCreate) {
        // isCreate is passed as received, so each fragment can tell a new intent on creation from
        // a later one.
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            @Override
            public void visit(int roomType, BaseRoomFragment roomFragment) {
                if (roomFragment.isViewCreated()) {
                    roomFragment.onIntentReceived(intent, isCreate);
                }
            }
        });
    }

    @Override
    public void onDestroyView2() {
        // Fragments whose view is already gone are skipped, so this is not sent to them twice.
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            @Override
            public void visit(int roomType, BaseRoomFragment roomFragment) {
                if (roomFragment.isViewCreated()) {
                    roomFragment.onDestroyView2();
                }
            }
        });
    }

    @Override
    public void onPause2() {
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            @Override
            public void visit(int roomType, BaseRoomFragment roomFragment) {
                if (roomFragment.isViewCreated()) {
                    roomFragment.onPause2();
                }
            }
        });
    }

    @Override
    public void onEnterRoom() {
        // Fragments that get a view later receive no room-entry event from here.
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            @Override
            public void visit(int roomType, BaseRoomFragment roomFragment) {
                if (roomFragment.isViewCreated()) {
                    roomFragment.onEnterRoom();
                }
            }
        });
    }

    @Override
    public void onRoomInfoChanged(final int flag, final boolean isLiving, final long epoch, final int silence) {
        // All four values are forwarded as one call, so a fragment sees them together.
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            @Override
            public void visit(int roomType, BaseRoomFragment roomFragment) {
                if (roomFragment.isViewCreated()) {
                    roomFragment.onRoomInfoChanged(flag, isLiving, epoch, silence);
                }
            }
        });
    }

    @Override
    public void onRoomSwitched(final long oldRoomId) {
        // oldRoomId is the room being left; the fragments get it after the switch.
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            @Override
            public void visit(int roomType, BaseRoomFragment roomFragment) {
                if (roomFragment.isViewCreated()) {
                    roomFragment.onRoomSwitched(oldRoomId);
                }
            }
        });
    }

    @Override
    public void onLeaveRoom() {
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            @Override
            public void visit(int roomType, BaseRoomFragment roomFragment) {
                if (roomFragment.isViewCreated()) {
                    roomFragment.onLeaveRoom();
                }
            }
        });
    }

    @Override
    public void onRoomInfoInited() {
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            @Override
            public void visit(int roomType, BaseRoomFragment roomFragment) {
                // The catch sits inside visit, so one failing fragment does not stop the call from
                // reaching the rest, and its exception is dropped.
                try {
                    if (roomFragment.isViewCreated()) {
                        roomFragment.onRoomInfoInited();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Every fragment with a view gets the same result, whichever fragment started the request.
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            @Override
            public void visit(int roomType, BaseRoomFragment roomFragment) {
                if (roomFragment.isViewCreated()) {
                    roomFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        });
    }

    @Override
    public void setPanelOpen(final boolean isOpen) {
        // The panel state goes to every fragment with a view, not only the active one.
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            @Override
            public void visit(int roomType, BaseRoomFragment roomFragment) {
                if (roomFragment.isViewCreated()) {
                    roomFragment.setPanelOpen(isOpen);
                }
            }
        });
    }

    @Override
    public void onDataRefresh() {
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            @Override
            public void visit(int roomType, BaseRoomFragment roomFragment) {
                if (roomFragment.isViewCreated()) {
                    roomFragment.onDataRefresh();
                }
            }
        });
    }

    @Override
    public void onVideoStop() {
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            @Override
            public void visit(int roomType, BaseRoomFragment roomFragment) {
                if (roomFragment.isViewCreated()) {
                    roomFragment.onVideoStop();
                }
            }
        });
    }

    @Override
    public void onVideoPrepareStart() {
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            @Override
            public void visit(int roomType, BaseRoomFragment roomFragment) {
                if (roomFragment.isViewCreated()) {
                    roomFragment.onVideoPrepareStart();
                }
            }
        });
    }

    @Override
    public void onPlayerProgress(final int progress) {
        // This runs once per progress update, building a new visitor each time.
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            @Override
            public void visit(int roomType, BaseRoomFragment roomFragment) {
                if (roomFragment.isViewCreated()) {
                    roomFragment.onPlayerProgress(progress);
                }
            }
        });
    }

    @Override
    public void onStart2() {
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            @Override
            public void visit(int roomType, BaseRoomFragment roomFragment) {
                if (roomFragment.isViewCreated()) {
                    roomFragment.onStart2();
                }
            }
        });
    }

    @Override
    public void onStop2() {
        // Stop reaches only fragments whose view exists, matching onStart2.
        RoomManager.getInstance().forEachRoom(new RoomManager.RoomVisitor() {
            @Override
            public void visit(int roomType, BaseRoomFragment roomFragment) {
                if (roomFragment.isViewCreated()) {
                    roomFragment.onStop2();
                }
            }
        });
    }
}

/*
 * Base presenter for a room's info panel: a subclass supplies the view through createView, and the
 * presenter pushes room data and follow state into it. onNewRoom stores the bundle, shows it, and
 * submits a request whose successful result writes amount and limit into that same bundle. The
 * show, hide and update methods wrap each view call in postToMain, and setRoomType edits roomInfo
 * the same way. onStateChanged reads roomInfo, so it relies on onNewRoom having run first.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.parser.ActorShareCoffersParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.ArticleTask;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomInfoView;

public abstract class RoomPanelPresenter<T extends RoomInfoView> extends BaseRoomPresenter implements RoomEventListener.StateListener {

    protected Context context;
    protected GiftBundle roomInfo;
    RoomCallbacks.RoomInfoCallback viewConfig;
    T view;
    public int pageIndex;

    @Override
    public void onDestroy2() {
        super.onDestroy2();
    }

    @Override
    public void onStateChanged(boolean fanCase, long time) {
        // Only events for the current room matter: the long argument is compared with the room id,
        // and fanCase then picks showFollow or hideFollow.
        if (roomInfo.getRoomId() == time) {
            if (fanCase)
                showFollow();
            else
                hideFollow();
        }
    }

    @Override
    public void onNewRoom(final GiftBundle bp) {
        roomInfo = bp;
        showRoomInfo(roomInfo);

        TaskRegistry.getInstance().submit(new ArticleTask(context, roomInfo.getRoomId(),
                new ResultCallback<ActorShareCoffersParser>() {
                    @Override
                    public void onResult(ActorShareCoffersParser myMoneyParser) throws Exception {
                        // A non-zero code leaves the bundle unchanged. The callback writes into
                        // bp, the bundle passed to this call, so a later onNewRoom does not
                        // redirect the write to the newer room.
                        if (myMoneyParser.getCode() == 0) {
                            bp.type = myMoneyParser.amount;
                            bp.count = myMoneyParser.limit;
                        }
                    }
                }));
    }

    public RoomPanelPresenter(View root, RoomCallbacks.RoomInfoCallback viewConfig, Context context) {
        this.context = context;
        this.viewConfig = viewConfig;
        // createView runs from this constructor, before any subclass field initialisers, so an
        // override must not depend on subclass fields.
        view = createView();
        view.bind(root, viewConfig);
    }

    public void showRoomInfo(final GiftBundle info) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                view.setUserInfo(info);
            }
        });
    }


    public void setPageIndex(final int index) {
        pageIndex = index;
        postToMain(new Runnable() {
            @Override
            public void run() {
                view.setOnlineCount(index);
            }
        });
    }

    public void showFollow() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                view.showFollow();
            }
        });
    }

    public void hideFollow() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                view.hideFollow();
            }
        });
    }

    @Override
    public void onStateReset() {

    }

    @Override
    public void onStateCleared() {

    }

    public void setRoomType(final int type) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                // roomInfo is null until onNewRoom has run, and this check happens inside the
                // posted task rather than when it is queued.
                if (roomInfo != null)
                    roomInfo.setRoomType(type);
            }
        });
    }

    protected abstract T createView();
}

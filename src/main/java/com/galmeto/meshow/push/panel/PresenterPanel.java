/*
 * Holds a presenter supplied by the subclass through createPresenter and forwards room, index and
 * flag updates to it on the main thread. createPresenter runs inside this constructor, before the
 * subclass's own constructor body, and the presenter is initialised right away with the panel view
 * and the name-click listener.
 */
package com.galmeto.meshow.push.panel;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.push.panel.presenter.BasePresenter;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPresenter;

// 界面元素，要刷新，就需要调用一个 presenter，该 presenter 就是不带 Manager 后缀的
public abstract class PresenterPanel<T extends BasePresenter> extends BaseRoomPresenter
{
    T presenter;
    PanelContracts.NameClickListener listener;
    private Context context;

    public PresenterPanel( View panel , PanelContracts.NameClickListener listener, Context context)
    {
        this.context = context;
        presenter = createPresenter();
        presenter.init(panel, listener);
        this.listener = listener;
    }

    /**
     * Latest room from onNewRoom.
     */
    private GiftBundle roomInfo;

    @Override
    public void onNewRoom( GiftBundle room )
    {
        roomInfo = room;
        postRoomInfo(room);
    }

    /**
     * Can be called from any thread; the presenter itself is touched only inside the posted
     * runnable.
     */
    public void postRoomInfo(final GiftBundle room)
    {
        postToMain(new Runnable() {
            @Override
            public void run() {
                presenter.showRoom(room);
            }
        });
    }

    public void postIndex(final int newIndex)
    {
        postToMain(new Runnable() {
            @Override
            public void run() {
                presenter.setIndex(newIndex);
            }
        });
    }

    public void postFlag(final int flag)
    {
        postToMain(new Runnable() {
            @Override
            public void run() {
                presenter.setFlag(flag);
            }
        });
    }

    protected abstract T createPresenter();
}

/*
 * Groups the callback interfaces the room panels use, plus a delegating base that forwards exit
 * and audience clicks to a wrapped PanelListener.
 */
package com.galmeto.meshow.push.panel;

import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

// 放一些 房间页面 面板相关的回调
public class PanelContracts extends RoomCallbacks
{
    public interface ClickListener
    {
        void onAction();
    }

    public interface NameClickListener
    {
        void onNameClick();
    }

    /**
     * Adds onUpdate, which RoomInfoPanel calls when the room info view is tapped.
     */
    public static abstract class ListenerBase extends DelegatingListener
    {
        public ListenerBase(PanelContracts.PanelListener l) {
            super(l);
        }
        protected abstract void onUpdate();
    }

    public static abstract class DelegatingListener implements PanelContracts.PanelListener
    {
        private final PanelContracts.PanelListener l;

        public DelegatingListener(PanelContracts.PanelListener l){
            this.l = l;
        }

        @Override
        public void onAudience() {
            l.onAudience();
        }

        @Override
        public void onExit() {
            l.onExit();
        }
    }

    public interface PanelListener
    {
        void onAudience();
        void onExit();
    }

    // 清场模式
    public interface ControlListener
    {
        /**
         * ClearModePanel calls onOpen from its exit button, onClose from restoreState, onReset
         * from refresh, and onTouchOutside for touches while the keyboard is shown.
         */
        void onOpen();
        void onClose();
        void onReset();
        void onTouchOutside();
    }
}

/*
 * Shows a ChannelMorePopup inside a RoomPopper host; the popup is built on the first show and
 * reused, and channel items are pushed into it only while the host is showing.
 */
package com.galmeto.meshow.main.homeFrag;

import android.content.Context;
import android.view.Gravity;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.meshow.struct.SelectItem;
import com.galmeto.meshow.widget.ChannelMorePopup;

import java.util.List;

public class PopupHelper {

    private static final String TAG = PopupHelper.class.getSimpleName();

    private Context context;
    private RoomPopper host;
    private PopupListener listener;

    private ChannelMorePopup popupView;

    public PopupHelper(Context context, RoomPopper host, PopupListener listener) {
        this.context = context;
        this.host = host;
        this.listener = listener;
    }

    public void show() {
        // Needs context, host and listener; an open host is dismissed before the content is set
        // and shown with Gravity.BOTTOM.
        if (context != null && host != null && listener != null) {
            if (host.isShowing())
                host.dismiss();

            if (popupView == null)
                popupView = new ChannelMorePopup(context, listener);
            host.setContent(popupView);
            host.showAlignedTop(Gravity.BOTTOM);
        }
    }

    public void setItems(List<SelectItem> items) {
        // Items given before the first show, or while the host is hidden, are dropped.
        if (host != null && popupView != null) {
            if (host.isShowing())
                popupView.setChannels(items);
        }
    }

    public interface PopupListener {
        void onPopupPositionChanged(int oldPos, int newPos);

        void onPopupDismissed();
    }

}

package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.download.DownloadManager3;
import com.galmeto.kkcommon.download.DownloadTask2;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.UserCard;
import com.galmeto.meshow.room.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Manages the emoticon (emoji) tab panel in the vertical room.
 * <p>
 * Handles emoji tab display, VIP tab refresh, emoji icon downloading
 * and emoji clicks.
 */
public class EmoticonController extends BaseRoomPresenter {

    private Context context;
    /** The emoticon panel container. */
    private LinearLayout emoLayout;
    /** The emoticon panel view. */
    private EmoTabPanel emoView;
    private Handler handler = new Handler();
    /** Callback that receives emoticon events. */
    private RoomCallbacks.EmoListener emoListener;

    /**
     * Creates a new EmoticonController.
     *
     * @param context        the activity or fragment context
     * @param emoRootView    the root view containing the R.id.muc_emo_layout child
     * @param listener       callback for emoticon events; may be null
     */
    public EmoticonController(Context context, View emoRootView, RoomCallbacks.EmoListener listener) {
        this.context = context;
        if (null != emoRootView) {
            emoLayout = (LinearLayout) emoRootView.findViewById(R.id.muc_emo_layout);
            if (null != emoLayout) {
                emoView = new EmoTabPanel(this.context, emoLayout);
                if (null != listener) {
                    // The listener is stored only when the panel exists, so onRecommendListEmpty
                    // is never called if emoLayout was not found.
                    this.emoListener = listener;
                    emoView.setEmoClickListener(emoListener);
                }
            }
        }
    }

    /**
     * Sets the emoticon panel display type.
     *
     * @param type the display type, matching constants from the panel class
     */
    public void setEmoType(int type) {
        if (null != emoView) {
            emoView.adjustHeight(type);
        }
    }

    /**
     * Resets the emoticon tab to the first page on the handler's thread,
     * without re-creating the view.
     */
    public void refreshEmo() {
        if (handler != null) {
            // Runs on the thread whose Looper was current when this controller was built, because
            // the Handler is created at field initialization.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != emoView) {
                        emoView.resetToFirst();
                    }
                }
            });
        }
    }

    /**
     * Downloads emoticon icon images that are not yet cached on the device.
     * Uses {@link DownloadManager3} with {@link DownloadTask2} for each icon.
     *
     * @param listIcons the list of emoticon items to download
     */
    public void downloadEmoIcons(ArrayList<UserCard> listIcons) {
        if (listIcons == null || listIcons.size() == 0) return;
        for (int i = 0; i < listIcons.size(); i++) {
            if (null != listIcons.get(i)) {
                String url = listIcons.get(i).getUrl();
                String fileName = listIcons.get(i).getFilePath();
                // Icons whose file already exists are skipped. Nothing marks a download as in
                // progress, so calling this twice before a download finishes starts it again.
                File emoticon = new File(fileName);
                if (!emoticon.exists()) {
                    downloadFile(url, fileName);
                }
            }

        }
    }

    /**
     * Downloads a single emoticon icon file from the given URL to the given path.
     *
     * @param url  the remote URL of the icon
     * @param path the local file path to save the icon to
     */
    private void downloadFile(String url, String path) {
        DownloadTask2 task = new DownloadTask2(url, path);
        DownloadManager3.getInstance().startDownload(task);
    }

    /**
     * Shows the emoticon panel indicator.
     */
    public void showEmo() {
        if (null != emoView) {
            emoView.showIndicator();
        }
    }

    /**
     * Hides the emoticon panel indicator.
     */
    public void hideEmo() {
        if (null != emoView) {
            emoView.hideIndicator();
        }
    }

    /**
     * Refreshes the VIP tab of the emoticon panel.
     */
    public void clearEmo() {
        if (null != emoView) {
            emoView.refreshVipTab();
        }
    }

    /**
     * Cleans up the emoticon panel on destroy.
     */
    @Override
    public void onDestroy2() {
        super.onDestroy2();
        if (null != emoView) {
            emoView.reloadEmo();
        }
    }

    /**
     * Called when room info data arrives.
     * If there are no recommended emoticons, notifies the listener.
     * Also resets the emoticon panel to the first page.
     *
     * @param bundle the full room bundle; may be null
     */
    @Override
    public void onNewRoom(GiftBundle bundle) {
        // A null or empty recommend list both count as empty.
        if (null == CommonSettings.getInstance().getRecommendList() || CommonSettings.getInstance().getRecommendList().size() == 0) {
            if (emoListener != null) {
                emoListener.onRecommendListEmpty();
            }
        }

        // Like the other methods, this one skips the panel if it was not created.
        if (null != emoView) {
            emoView.resetToFirst();
        }
    }

    /**
     * Called when the keyboard is shown. Not used.
     *
     * @param height the height of the keyboard in pixels
     */
    @Override
    public void onKeyboardShown(int height) {
        // not used
    }

    /**
     * Handles activity results. Refreshes the VIP emoji tab when request code
     * 1, 2 or 4 returns with OK.
     *
     * @param requestCode the request code that was passed to startActivityForResult
     * @param resultCode  the result code that was returned
     * @param data        the intent data returned
     */
    @Override
    public void onActivityResult2(long requestCode, int resultCode, Intent data) {
        // Other request codes and any result other than OK are ignored, as is a missing panel.
        if (null != emoView && resultCode == Activity.RESULT_OK && (requestCode == 1 || requestCode == 2 || requestCode == 4)) {
            emoView.refreshVipTab();
        }
    }

}

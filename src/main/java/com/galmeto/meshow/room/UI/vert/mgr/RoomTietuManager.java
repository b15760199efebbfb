/*
 * Manages the tietu items shown over the room. It builds tietu entries from unzipped archives,
 * shows the selected entry in RoomTietuLayout, opens a TietuPopup for choosing, and sends the
 * choice to roomCallback as picture-list JSON. Anchors also fetch the emoticon list that the popup
 * shows. The chosen entry is kept in AppSettings as an id, where a negative id means none:
 * refreshTietu and saveSelection read it, while onTietuListUpdated shows the entry a
 * PictureListParser carries. View changes are posted to the main-looper handler, and onDestroy2
 * releases the layout, popups and download callbacks.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.NoticeTask;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.room.parser.EmoticonListParser;
import com.galmeto.kkcommon.room.parser.PictureListParser;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.struct.AnimationsListDownloadInfo;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.SimpleStat;
import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.DownloadManager2;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.TietuPopup;
import com.galmeto.meshow.room.widget.RoomTietuLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomTietuManager
        extends BaseRoomPresenter
        implements com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.HostListener {

    public static final String TAG = RoomTietuManager.class.getSimpleName();
    private RoomTietuLayout tietuLayout;
    private RoomEventListener roomCallback;
    private RoomPopper popupHelper;
    /**
     * Holds the isSmall flag from setGameDisabled; while it is true, keyboard changes make the
     * layout readjust to the screen.
     */
    private boolean tietuShown;
    /**
     * While true, the layout is hidden and the popup is locked; showPopup applies the flag again
     * after each show.
     */
    private boolean tietuHidden;

    /**
     * Built by loadTietuInfos and refilled in place rather than replaced, so the object handed to
     * tietuLayout.setItems stays the same one.
     */
    private ArrayList<SimpleStat> tietuInfos;
    /**
     * Set only on anchors, once the emoticon list has loaded; it is null until then and is passed
     * to the popup as it is.
     */
    private ArrayList<AnimationsListDownloadInfo> animationInfos;
    private Handler handler;
    private Context context;
    private boolean isAnchor;
    private TietuPopup popup;
    private OnItemSelectListener selectListener;
    private OnDataLoadedListener loadListener;
    /**
     * Selecting or clearing an entry in the popup redraws the layout from the id saved in
     * AppSettings; emoticon clicks go to selectListener if one is set.
     */
    private TietuPopup.TietuListener popListener = new TietuPopup.TietuListener() {
        @Override
        public void onTietuSelected(AnimationsListDownloadInfo data) {
            refreshTietu();
        }

        @Override
        public void onTietuCleared(AnimationsListDownloadInfo data) {
            refreshTietu();
        }

        @Override
        public void onEmotionClicked(AnimationsListDownloadInfo data) {
            if (selectListener != null) {
                selectListener.onItemSelected(data);
            }
        }

    };

    public RoomTietuManager(Context context, View rootView, boolean isAnchor) {
        this.context = context;
        this.isAnchor = isAnchor;
        // getHandler needs context to build the main-looper handler, so context must be assigned
        // before this call.
        handler = getHandler();

        tietuLayout = (RoomTietuLayout) rootView.findViewById(R.id.room_tietu_layout);
        if (isAnchor) {
            loadAnimations();
        }

        // Called here so that tietuInfos exists when setItems runs below; the entries arrive later
        // from the background thread.
        loadTietuInfos();
        // Only a finished batch of unzips triggers a rebuild, posted to the main thread; single
        // unzip results are ignored.
        DownloadManager2.getInstance().setAnimationCallback(new DownloadManager2.AnimationCallback() {
            @Override
            public void onAnimationUnzipped(AnimationsListDownloadInfo downloadInfo) {

            }

            @Override
            public void onAnimationUnzipFailed(AnimationsListDownloadInfo downloadInfo) {

            }

            @Override
            public void onAnimationBatchUnzipped(List<AnimationsListDownloadInfo> downloadInfoList) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadTietuInfos();
                    }
                });
            }
        });

        tietuLayout.setItems(tietuInfos, isAnchor);
        popupHelper = new RoomPopper(rootView);
    }

    @NonNull
    @Override
    public Handler getHandler() {
        // Created lazily on the context's main looper and then reused.
        if (handler == null) {
            handler = new Handler(context.getMainLooper());
        }
        return handler;
    }

    private void loadAnimations() {
        // On success, the emoticon list is stored in DownloadManager2 and read back into
        // animationInfos, and loadListener is told only when the manager reports that a pre-update
        // is needed. A failed result leaves animationInfos unchanged.
        TaskRegistry.getInstance().submit(
                new NoticeTask(new ResultCallback<EmoticonListParser>() {
                    @Override
                    public void onResult(EmoticonListParser parser) throws Exception {
                        if (parser.isSuccess()) {
                            DownloadManager2.getInstance()
                                    .setPreZipInfos(parser.getEmoticons());

                            animationInfos = (ArrayList<AnimationsListDownloadInfo>)
                                    DownloadManager2.getInstance().getPreZipInfos();
                            if (loadListener != null
                                    && DownloadManager2.getInstance().needsPreUpdate()) {
                                loadListener.onDataLoaded();
                            }
                        }
                    }
                }));
    }

    /**
     * Rebuilds tietuInfos from the unzipped archives. The archives are read on a background
     * thread, and the list is cleared and refilled in one step on the main thread.
     */
    private void loadTietuInfos() {
        // The archive list is read on the calling thread, before the background job starts.
        final List<AnimationsListDownloadInfo> infos = DownloadManager2.getInstance()
                .getZipInfos();
        if (tietuInfos == null) {
            tietuInfos = new ArrayList<>();
        }

        final Handler mainHandler = getHandler();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<SimpleStat> loaded = new ArrayList<>();
                StringBuffer pngName = new StringBuffer();
                for (int i = 0; i < infos.size(); i++) {
                    AnimationsListDownloadInfo downloadInfo = infos.get(i);
                    SimpleStat simpleInfo = new SimpleStat();
                    // One buffer is reused for all entries, so it is emptied before each path is
                    // built.
                    pngName.delete(0, pngName.length());
                    // A preZip name that is not an integer leaves code at -1, and -1 is then used
                    // as both the folder name and the file name below.
                    int code = -1;
                    try {
                        code = Integer.parseInt(downloadInfo.getAnimationPreZipName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    simpleInfo.code = code;
                    // The image path is zipDir, code, "/", code, ".png"; for code 12 that is the
                    // zip directory followed by 12/12.png.
                    simpleInfo.name = pngName.append(DownloadManager2.getInstance().getZipDir())
                            .append(code).append("/").append(code).append(".png").toString();

                    // Dropping the last four characters, ".png", and appending ".json" gives the
                    // layout file beside the image, such as 12/12.json.
                    String fileName = pngName.delete(pngName.length() - 4, pngName.length())
                            .append(".json").toString();
                    StringBuffer jsonContent = new StringBuffer();
                    File jsonFile = new File(fileName);
                    // If there is no file, jsonContent stays empty; lines that are read are joined
                    // with no separator.
                    if (jsonFile.isFile()) {
                        try {
                            InputStream instream = new FileInputStream(jsonFile);
                            BufferedReader buffreader = new BufferedReader(new InputStreamReader(instream));
                            String line = "";
                            while ((line = buffreader.readLine()) != null) {
                                jsonContent.append(line);
                            }

                            instream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Empty or malformed text makes JSONException, caught below, so the entry
                    // keeps its default layout values and is still added.
                    try {
                        JSONObject jsonS = new JSONObject(jsonContent.toString());
                        // marginX_a and marginY_a fill ratio and weight, and alignmentX and
                        // alignmentY fill level and index; a missing key leaves its field
                        // untouched.
                        if (jsonS.has("marginX_a")) {
                            float ratio = (float) jsonS.optDouble("marginX_a");
                            simpleInfo.ratio = ratio;
                        }

                        if (jsonS.has("marginY_a")) {
                            float weight = (float) jsonS.optDouble("marginY_a");
                            simpleInfo.weight = weight;
                        }

                        if (jsonS.has("alignmentX")) {
                            simpleInfo.level = jsonS.optInt("alignmentX");
                        }

                        if (jsonS.has("alignmentY")) {
                            simpleInfo.index = jsonS.optInt("alignmentY");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    loaded.add(simpleInfo);
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tietuInfos.clear();
                        tietuInfos.addAll(loaded);
                        // The popup reloads once the list has been refilled.
                        if (popup != null) {
                            popup.loadTietuData();
                        }
                    }
                });
            }
        });
    }


    public void setCallback(RoomEventListener callback) {
        this.roomCallback = callback;
    }

    /**
     * Only the first picture is shown, by its code, and an empty or null list clears the layout; a
     * null parser or a null first entry changes nothing. Both updates run on the main thread and
     * check again for tietuLayout, which onDestroy2 sets to null.
     */
    public void onTietuListUpdated(PictureListParser parser) {
        if (parser == null) {
            return;
        }

        ArrayList<SimpleStat> stats = parser.getPictures();
        if (stats != null && stats.size() > 0) {
            final SimpleStat stat = stats.get(0);
            if (stat != null) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (tietuLayout != null) {
                            tietuLayout.showItem(stat.code);
                        }
                    }
                });
            }
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (tietuLayout != null) {
                        tietuLayout.clear();
                    }
                }
            });
        }
    }

    /**
     * Any open popup is dismissed first. The TietuPopup is built once and reused, and
     * setExpressionData is given the current animationInfos on each show.
     */
    public void showPopup() {
        if (popupHelper == null
                || context == null) {
            return;
        }

        if (popupHelper.isShowing()) {
            popupHelper.dismiss();
        }

        if (popup == null) {
            popup = new TietuPopup(context, popListener);
            if (isAnchor) {
                popup.setNeedShowLastSaved(true);
            }
        }

        popup.setExpressionData(animationInfos);
        // saveSelection runs whenever the popup window reports that it was dismissed.
        popupHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                saveSelection();
            }
        });

        popupHelper.setContent(popup);
        popupHelper.showAlignedTop(Gravity.BOTTOM);
        // The lock is applied after showing, so a popup opened while tietu is hidden starts
        // locked.
        popup.setLocked(tietuHidden);
    }

    public void refreshTietu() {
        if (tietuLayout == null) {
            return;
        }

        // A negative saved id means no entry and clears the layout; any other id shows that item.
        // Both changes are posted to the main thread.
        final int currentId = AppSettings.getInstance().getShareCurrentSelectTietuId();
        if (currentId >= 0) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    tietuLayout.showItem(currentId);
                }
            });
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    tietuLayout.clear();
                }
            });
        }
    }

    /**
     * The JSON list holds the tietuInfos entry whose code equals the saved id, or nothing if no
     * entry matches. For example, id 12 with entries coded 7 and 12 sends a one-item list holding
     * entry 12, and id -1 sends an empty list. The JSON is built even when roomCallback is null.
     */
    public void saveSelection() {
        int currentId = AppSettings.getInstance().getShareCurrentSelectTietuId();
        ArrayList<SimpleStat> pictures = new ArrayList<>();

        if (tietuInfos != null) {
            SimpleStat saveInfo = null;
            for (int i = 0, size = tietuInfos.size(); i < size; i++) {
                if (currentId != tietuInfos.get(i).code) {
                    continue;
                }

                saveInfo = tietuInfos.get(i);
                break;
            }

            if (saveInfo != null) {
                pictures.add(saveInfo);
            }
        }

        String json = MessageJson.requestPictureList(pictures);
        if (roomCallback != null) {
            roomCallback.onTitleChanged(json);
        }
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        if (roomCallback != null) {
            this.roomCallback = null;
        }

        if (tietuInfos != null) {
            tietuInfos.clear();
        }

        // After this, runnables that are already posted and check tietuLayout for null do nothing.
        tietuLayout.clear();
        tietuLayout = null;
        if (popupHelper != null) {
            popupHelper.release();
            popupHelper = null;
        }

        if (popup != null) {
            popup.release();
            popup = null;
        }

        DownloadManager2.getInstance().clearCallbacks();
        context = null;
        // Pending posts are removed before the handler reference is dropped.
        getHandler().removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public void onBeforeShow() {
        // For anchors the saved id is reset to -1, so the selection sent is empty. The popup is
        // released and is rebuilt by the next showPopup.
        if (isAnchor) {
            AppSettings.getInstance().setShareCurrentSelectTietuId(-1);
            saveSelection();
        }

        if (popup != null) {
            popup.release();
            popup = null;
        }
    }

    @Override
    public void onNewRoom(GiftBundle bundle) {
        // Acts only while the presenter is hidden: viewers clear the layout, and anchors send
        // their saved selection again.
        if (isHidden()) {
            if (!isAnchor) {
                hideTietu();
            } else {
                saveSelection();
            }
        }
    }

    public void hideTietu() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (tietuLayout != null) {
                    tietuLayout.clear();
                }
            }
        });
    }

    public void setSelectListener(OnItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setLoadListener(OnDataLoadedListener loadListener) {
        this.loadListener = loadListener;
    }

    public interface OnItemSelectListener {
        void onItemSelected(AnimationsListDownloadInfo info);
    }

    public interface OnDataLoadedListener {
        void onDataLoaded();
    }


    @Override
    public void onHostIdChanged(long mRoomId) {
        tietuLayout.setRoom(mRoomId);
    }

    @Override
    public void setGameDisabled(boolean isSmall) {
        tietuShown = isSmall;
        tietuLayout.setScaled(tietuShown);
    }


    public void setTietuHidden(boolean hidden) {
        // Hiding locks the popup, dismisses it if it is showing and hides the layout; unhiding
        // unlocks the popup and shows the layout.
        tietuHidden = hidden;
        if (popup != null) {
            popup.setLocked(tietuHidden);
        }

        if (tietuHidden) {
            if (popupHelper != null && popupHelper.isShowing()) {
                popupHelper.dismiss();
            }

            if (tietuLayout != null) {
                tietuLayout.hide();
            }
        } else {
            if (tietuLayout != null) {
                tietuLayout.show();
            }
        }
    }

    @Override
    public void onKeyboardChange(int keyboardVisibility, int keyboardHeight) {
        super.onKeyboardChange(keyboardVisibility, keyboardHeight);
        // Only a scaled layout is readjusted when the keyboard changes.
        if (tietuShown) {
            tietuLayout.adjustToScreen();
        }
    }

}

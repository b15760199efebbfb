/*
 * Drives the screen shown before a broadcast starts: its buttons act on the room from getRoom2 and
 * on the inherited controller, so the host can switch camera, orientation, live mode, CDN line and
 * beauty settings and then call startPush. onActivityCreated builds the views and listeners first,
 * then initData registers with MessageCenter and requests the CDN line list. The CDN, mode and
 * beauty popups all share the single loadingView, so opening one dismisses whatever was showing.
 * The orientation and liveMode fields are shared state that updateChangeHvBtn and the mode
 * listeners read to decide whether the orientation button is shown and which icon it uses. onMsg
 * turns share results from MessageCenter into toasts and share-item deselection, and onDestroyView
 * unregisters that listener.
 */
package com.galmeto.meshow.push.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.RoomConstants.RoomFlags;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.struct.AnimationsListDownloadInfo;
import com.galmeto.kkcommon.struct.CloneableState;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DownloadManager2;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.kkpush.message.RoomMessageHandler;
import com.galmeto.kkpush.room.BaseRoomFragment;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.model.CdnLine;
import com.galmeto.meshow.push.popup.CdnChangePopup;
import com.galmeto.meshow.push.popup.LiveModePopup;
import com.galmeto.meshow.push.request.cdn.CdnLineRequest;
import com.galmeto.meshow.push.request.parse.CdnLineParser;
import com.galmeto.meshow.push.widgets.KKPluginShareView;
import com.galmeto.meshow.room.poplayout.BeautyPop;
import com.galmeto.meshow.room.poplayout.PopupController;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;

public class PreviewFragment extends BaseRoomFragment implements MessageCenter.MessageListener
{
    private static final String TAG = PreviewFragment.class.getSimpleName();

    private Button changeLiveModeBtn;
    private ImageButton cameraSwitchBtn;
    private ImageButton beautyBtn;
    private ImageView changeCdnBtn;
    private ImageView closeBtn;

    private Button startLiveBtn;
    private ImageView changeHvBtn;

    private ImageView audioModeBg;

    private KKPluginShareView shareView;


    /**
     * Forwards each beauty slider and sticker choice straight to the room. It is built in
     * initBeautyListener before any button is wired, and the beauty branch of clickListener
     * refuses to open the popup while it is null.
     */
    private BeautyPop.BeautyPopListener beautyListener;

    /**
     * Created in the constructor, so it exists before any view does. The single LiveModePopup that
     * showAudioModePopup creates lazily reuses it on every opening.
     */
    private LiveModePopup.LiveModeListener audioModeListener;
    private LiveModePopup audioModePopup;

    /**
     * Set only by the CDN request callback in initData, to a shallow clone of the parsed lines.
     * While it is null, showCdnPopup returns early, so the CDN button has no effect until a result
     * with code 0 has arrived.
     */
    private ArrayList<CdnLine> cdnList;
    /**
     * Created on the first showCdnPopup call and reused afterwards. The CDN callback also checks
     * it so it can refresh a popup that is already built.
     */
    private CdnChangePopup cdnPopup;

    private CdnChangePopup.CdnItemHolder cdnListener;

    private BeautyPop beautyPopup;

    /**
     * Key returned by MessageCenter.registerListener in initData. onDestroyView needs it to
     * unregister this fragment, and it stays null if initData never ran.
     */
    private String eventKey;

    private View.OnClickListener clickListener;

    /**
     * Assembled in initData from the saved push settings. Each field is read from PushSettings at
     * that moment.
     */
    private UserInfo2 pushConfig;

    private final String manufacturer = "Xiaomi";
    /**
     * Only MODE_PORTRAIT and MODE_LANDSCAPE are ever assigned here. The orientation button toggles
     * between the two, and choosing video mode resets it to portrait, while audio and live-buy
     * modes set the controller's mode without changing this field.
     */
    private int orientation = RoomConstants.RoomFlags.MODE_PORTRAIT;
    /**
     * When true, onResume starts pushing once and then clears the flag, so a later resume does not
     * push again.
     */
    private boolean resumeLive = false;

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that constructs
     * the fragment. The CDN result callback posts through it to update the popup.
     */
    private Handler mainHandler2 = new Handler();

    /**
     * The starting live mode comes from saved settings and is later replaced by onPushTypeChanged.
     */
    private int liveMode = PushSettings.getInstance().getPushMicMode();

    /**
     * Its callbacks use getRoom2, controller and loadingView, so the popup must only call back
     * after the view and the controller have been set up.
     */
    public PreviewFragment()
    {
        audioModeListener = new LiveModePopup.LiveModeListener()
        {
            @Override
            public void onAudioModeSelected(boolean showToast)
            {
                // The switch to audio is skipped when liveMode is already 3, but the toast, the
                // orientation-button refresh and the popup dismissal still run.
                if (liveMode != 3)
                {
                    // On the first audio push, the saved mic mode becomes 2 and the first-push
                    // flag is cleared, so this block runs only once for a given set of saved
                    // settings.
                    if(PushSettings.getInstance().isFirstAudioPush())
                    {
                        PushSettings.getInstance().setPushMicMode(2);
                        PushSettings.getInstance().setFirstAudioPush(false);
                    }
                    // Audio mode always uses the portrait layout on the controller. The
                    // orientation field is left as it was, so an earlier landscape choice survives
                    // in that field.
                    getRoom2().setAudioMode(true);
                    controller.setMode(RoomFlags.MODE_PORTRAIT);
                    StatRemark.insertPage("400", "40010");
                }

                if (showToast)
                {
                    CommonUtil.showShortToastById(getRoom2(), R.string.kk_meshow_push_change_audiomode_tip);
                }
                // The button's visibility and icon are recomputed from liveMode, the room's mode
                // and orientation.
                updateChangeHvBtn();

                if(loadingView.isShowing())
                {
                    loadingView.dismiss();
                }
            }

            @Override
            public void onVideoModeSelected(boolean showToast)
            {
                // Audio is turned off only when liveMode is 3. Orientation is then reset to
                // portrait, so a landscape choice made earlier is dropped when video mode is
                // picked.
                if(liveMode == 3)
                {
                    getRoom2().setAudioMode(false);
                }
                orientation = RoomFlags.MODE_PORTRAIT;
                controller.setMode(RoomFlags.MODE_PORTRAIT);
                if (showToast)
                {
                    CommonUtil.showShortToastById(getRoom2(), R.string.kk_meshow_push_change_videomode_tip);
                }
                StatRemark.insertPage("400", "40009");
                updateChangeHvBtn();

                if (loadingView.isShowing())
                {
                    loadingView.dismiss();
                }
            }

            @Override
            public void onLiveBuyModeSelected(boolean showToast)
            {
                // Live-buy mode leaves orientation untouched. updateChangeHvBtn hides the
                // orientation button whenever the room reports MODE_LIVE_BUY.
                if(liveMode == 3)
                {
                    getRoom2().setAudioMode(false);
                }
                controller.setMode(RoomFlags.MODE_LIVE_BUY);
                if (showToast)
                {
                    CommonUtil.showShortToastById(getRoom2(), R.string.kk_meshow_push_change_livebuymode_tip);
                }
                StatRemark.insertPage("400", "40011");
                updateChangeHvBtn();

                if(loadingView.isShowing())
                {
                    loadingView.dismiss();
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * initViews2 runs before initData, so the listeners, loadingView and shareView exist before
     * MessageCenter messages or the CDN result can reach them. Both of those paths also check for
     * null.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        initViews2();
        initData();
    }

    /**
     * Listeners are built first because the buttons below are given clickListener directly.
     * loadingView wraps the room_root view and hosts every popup opened from this fragment.
     */
    private void initViews2()
    {
        initClickListener();
        initBeautyListener();
        loadingView = new PopupController(contentView.findViewById(R.id.room_root));
        cameraSwitchBtn = (ImageButton) contentView.findViewById(R.id.camera_switch_btn);
        cameraSwitchBtn.setOnClickListener(clickListener);

        changeCdnBtn = (ImageView) contentView.findViewById(R.id.meshow_preview_change_cdn_btn);
        changeCdnBtn.setOnClickListener(clickListener);
        // cdnListener only has to exist before showCdnPopup runs, which returns early while it is
        // null.
        initCdnListener();

        closeBtn = (ImageView) contentView.findViewById(R.id.meshow_preview_close_btn);
        closeBtn.setOnClickListener(clickListener);

        shareView = (KKPluginShareView) contentView.findViewById(R.id.meshow_preview_share_view);

        startLiveBtn = (Button) contentView.findViewById(R.id.meshow_preview_start_live_btn);
        startLiveBtn.setOnClickListener(clickListener);

        beautyBtn = (ImageButton) contentView.findViewById(R.id.beauty_btn);
        beautyBtn.setOnClickListener(clickListener);

        changeHvBtn = (ImageView) contentView.findViewById(R.id.meshow_change_h_v_btn);
        // From portrait, a tap sets MODE_LANDSCAPE on the controller, swaps the icon and shows the
        // horizontal toast, and a second tap returns to portrait. Any other orientation value, or
        // a null controller, makes the tap do nothing.
        changeHvBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (controller != null)
                {
                    if (orientation == RoomFlags.MODE_PORTRAIT)
                    {
                        orientation = RoomFlags.MODE_LANDSCAPE;
                        controller.setMode(orientation);
                        updateChangeHvBtn();
                        CommonUtil.showToastByRes(R.string.kk_meshow_push_change_hori_tip);
                    } else if (orientation == RoomFlags.MODE_LANDSCAPE)
                    {
                        orientation = RoomFlags.MODE_PORTRAIT;
                        controller.setMode(orientation);
                        updateChangeHvBtn();
                        CommonUtil.showToastByRes(R.string.kk_meshow_push_change_vert_tip);
                    }
                }
            }
        });

        changeLiveModeBtn = (Button) contentView.findViewById(R.id.change_live_mode_btn);
        audioModeBg = (ImageView) contentView.findViewById(R.id.meshow_preview_audio_mode_bg);

        changeLiveModeBtn.setOnClickListener(clickListener);

        // On API level 19 and below the beauty button is hidden. onPushTypeChanged keeps it hidden
        // on those versions as well.
        if (android.os.Build.VERSION.SDK_INT <= 19)
        {
            beautyBtn.setVisibility(View.GONE);
        }

        // When live-buy mode is enabled in settings, the preview opens in that mode. The
        // updateChangeHvBtn call that follows then checks the room's mode to decide whether the
        // orientation button appears.
        if(PushSettings.getInstance().isLiveBuyModeEnabled())
        {
            controller.setMode(RoomFlags.MODE_LIVE_BUY);
        }
        updateChangeHvBtn();
        notifyViewCreated();
    }

    /**
     * Hides the button when liveMode is 3 or the room's mode is MODE_LIVE_BUY. Otherwise it picks
     * the portrait or landscape icon and shows the button, and an orientation that is neither
     * keeps the previous icon but still becomes visible.
     */
    private void updateChangeHvBtn()
    {
        if (liveMode == 3 || getRoom2().getMode() == RoomConstants.RoomFlags.MODE_LIVE_BUY)
        {
            changeHvBtn.setVisibility(View.GONE);
        } else
        {
            if (orientation == RoomFlags.MODE_PORTRAIT)
            {
                changeHvBtn.setImageResource(R.drawable.switch_port_btn_bg);
            } else if (orientation == RoomFlags.MODE_LANDSCAPE)
            {
                changeHvBtn.setImageResource(R.drawable.switch_land_btn_bg);
            }
            changeHvBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each callback passes its progress value unchanged to one room setter. For example,
     * onBeautyReset(40) calls setBeautySoften(40) and onBeautyEdited(40) calls
     * setBeautyThinning(40).
     */
    private void initBeautyListener()
    {
        beautyListener = new BeautyPop.BeautyPopListener()
        {
            @Override
            public void onBeautyAdjusted(int progress)
            {
                getRoom2().setBeautyWhite(progress);
            }

            @Override
            public void onBeautyReset(int progress)
            {
                getRoom2().setBeautySoften(progress);
            }

            @Override
            public void onBeautyFiltered(int progress)
            {
                getRoom2().setBeautyFilter(progress);
            }

            @Override
            public void onBeautyMoistened(int progress)
            {
                getRoom2().setBeautyRuddy(progress);
            }

            @Override
            public void onBeautyEdited(int progress)
            {
                getRoom2().setBeautyThinning(progress);
            }

            @Override
            public void onEmotionSelected(AnimationsListDownloadInfo m)
            {
                // A null selection clears the sticker. Otherwise the path is the download
                // manager's pre-zip directory followed directly by the animation's zip name, with
                // no separator added, so a directory "d/" and a name "x.zip" give "d/x.zip".
                if (m == null)
                {
                    getRoom2().setEmotionPath((String) null);
                } else
                {
                    StringBuilder path = new StringBuilder();
                    path.append(DownloadManager2.getInstance().getPreZipDir()).append(m.getAnimationPreZipName());
                    getRoom2().setEmotionPath(path.toString());
                }
            }
        };
    }

    /**
     * Both outcomes close the popup host if it is showing, and only a selection changes the room's
     * CDN line.
     */
    private void initCdnListener()
    {
        cdnListener = new CdnChangePopup.CdnItemHolder()
        {
            @Override
            public void onCdnSelected(int line)
            {
                getRoom2().setCdnLine(line);

                if (loadingView != null && loadingView.isShowing())
                {
                    loadingView.dismiss();
                }
            }

            @Override
            public void onCancel()
            {
                if (loadingView != null && loadingView.isShowing())
                {
                    loadingView.dismiss();
                }
            }
        };
    }

    /**
     * One listener serves five buttons by comparing view ids. The orientation button has its own
     * listener, so its id never reaches this method.
     */
    private void initClickListener()
    {
        clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (v.getId() == R.id.camera_switch_btn)
                {
                    getRoom2().switchCamera();
                } else if (v.getId() == R.id.meshow_preview_change_cdn_btn)
                {
                    showCdnPopup();
                } else if (v.getId() == R.id.meshow_preview_close_btn)
                {
                    if(controller != null)
                        controller.close();
                } else if (v.getId() == R.id.change_live_mode_btn)
                {
                    showAudioModePopup();
                } else if (v.getId() == R.id.meshow_preview_start_live_btn)
                {
                    // startLive runs only when CommonUtil.allowClick returns true, which keeps
                    // repeated taps from starting it again.
                    if (CommonUtil.allowClick())
                    {
                        startLive();
                    }
                } else if (v.getId() == R.id.beauty_btn)
                {
                    // The beauty popup is created once and reused, and setSaveSelectedIndex(true)
                    // is applied at creation. Whatever popup the host was showing is dismissed
                    // before this one replaces it.
                    if (loadingView != null && getContext() != null && beautyListener != null)
                    {
                        if (loadingView.isShowing())
                        {
                            loadingView.dismiss();
                        }

                        if (beautyPopup == null)
                        {
                            beautyPopup = new BeautyPop(getContext(), beautyListener, true, false);
                            beautyPopup.setSaveSelectedIndex(true);
                        }

                        // The beauty popup shows its sticker tab for every orientation except
                        // landscape.
                        beautyPopup.setNavVisible(orientation == RoomFlags.MODE_LANDSCAPE ? false : true);

                        // The host swaps its content to the beauty popup, records stat code 403
                        // and shows it at the bottom. This is the same sequence showCdnPopup uses.
                        loadingView.setContent(beautyPopup);
                        loadingView.setStatInfo(null, "403", getContext());
                        loadingView.showWithGravity(Gravity.BOTTOM);
                        StatRemark.insertPage("400", "40101");
                    }
                }
            }
        };
    }

    /**
     * Registers with MessageCenter first so share results reach onMsg, then copies the saved push
     * settings into pushConfig, and finally submits the CDN line request.
     */
    private void initData()
    {
        eventKey = MessageCenter.getInstance().registerListener(this);
        pushConfig = new UserInfo2();
        pushConfig.setNotice(PushSettings.getInstance().getPushTitle());
        pushConfig.setCountry(PushSettings.getInstance().getPushCountry());
        pushConfig.setLevel(PushSettings.getInstance().getPushLevel());
        pushConfig.setRoomType(PushSettings.getInstance().getRoomType());
        pushConfig.hint = PushSettings.getInstance().getPushHint();
        pushConfig.setRoomType(PushSettings.getInstance().getLiveType());
        pushConfig.setDisplayName(PushSettings.getInstance().getPushDisplayName());

        TaskRegistry.getInstance().submit(new CdnLineRequest(new ResultCallback<CdnLineParser>()
        {
            @Override
            public void onResult(CdnLineParser parser) throws Exception
            {
                // Only a result code of 0 stores the lines, and any other code leaves cdnList as
                // it was. The clone is a shallow copy, so the list itself is separate from the
                // parser's while the CdnLine objects are shared.
                if (parser.getCode() == 0)
                {
                    cdnList = (ArrayList<CdnLine>) parser.getLines().clone();
                    // If the popup host is showing and a CDN popup already exists, the new list is
                    // also handed to that popup through mainHandler2. Otherwise the list is picked
                    // up the next time showCdnPopup runs.
                    if (loadingView != null && cdnPopup != null && loadingView.isShowing())
                    {
                        mainHandler2.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (cdnList != null)
                                {
                                    cdnPopup.setCdnList(cdnList);
                                }
                            }
                        });
                    }
                }
            }
        }));
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The flag is consumed even when controller is null, so startPush is attempted at most
        // once for each time the flag is set.
        if (resumeLive)
        {
            if (controller != null)
            {
                controller.startPush();
            }
            resumeLive = false;
        }
    }

    /**
     * Does nothing until cdnList has arrived and the context and listener exist. Each call hands
     * the latest cdnList to the popup before showing it, so a popup built earlier still gets fresh
     * lines.
     */
    private void showCdnPopup()
    {
        if (loadingView == null || getContext() == null || cdnListener == null || cdnList == null)
        {
            return;
        }
        if (loadingView.isShowing())
        {
            loadingView.dismiss();
        }
        if (cdnPopup == null)
        {
            cdnPopup = new CdnChangePopup(getRoom2(), cdnListener);
        }
        cdnPopup.setCdnList(cdnList);

        loadingView.setContent(cdnPopup);
        loadingView.setStatInfo(null, "403", getContext());
        loadingView.showWithGravity(Gravity.BOTTOM);
    }

    /**
     * The mode popup is created once with audioModeListener. Unlike the CDN and beauty popups, it
     * is shown with plain show() rather than bottom gravity and without setStatInfo.
     */
    private void showAudioModePopup()
    {
        if (loadingView == null || getContext() == null || beautyListener == null)
        {
            return;
        }
        if (loadingView.isShowing())
        {
            loadingView.dismiss();
        }

        if (audioModePopup == null)
        {
            audioModePopup = new LiveModePopup(getContext(), audioModeListener);
        }
        loadingView.setContent(audioModePopup);

        loadingView.show();

        StatRemark.insertPage("400", "40008");
    }

    /**
     * When getNetworkType returns 0, only the no-network toast appears and pushing does not start.
     * A result of 2 shows a long toast first and then continues, and any other value continues
     * with no toast.
     */
    private void startLive()
    {

        if (CommonUtil.getNetworkType(getRoom2()) == 0)
        {
            CommonUtil.showShortToastById(getRoom2(), R.string.kk_plugin_start_live_no_network);
        }
        else
        {
            if (CommonUtil.getNetworkType(getRoom2()) == 2)
            {
                CommonUtil.showLongToastById(getContext(), R.string.kk_live_room_net_push_state_mobile);
            }

            // Landscape pushes clear any sticker before starting, in line with the beauty popup
            // hiding its sticker tab in landscape.
            if(orientation == RoomFlags.MODE_LANDSCAPE)
            {
                getRoom2().setEmotionPath((String) null);
            }

            if (controller != null)
            {
                controller.startPush();
                StatRemark.insertPage("400", "40001");
            }
        }
    }

    /**
     * Only request code 32973 is handled, and the three arguments are passed unchanged to the
     * share view when it exists. Every other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 分享结果
            case 32973:
                if (shareView != null) {
                    shareView.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unregisters only when initData produced a key, so MessageCenter stops delivering messages to
     * onMsg once the view is gone.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (eventKey != null)
        {
            MessageCenter.getInstance().unregisterListener(eventKey);
        }
    }

    /**
     * createContentView inflates this layout without attaching it to the container.
     */
    protected int getLayoutRes()
    {
        return R.layout.kk_meshow_push_preview_fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    /**
     * Reports MODE_PREVIEW to the base room fragment, regardless of the live mode or orientation
     * chosen on this screen.
     */
    @Override
    public int getRoomMode()
    {
        return RoomFlags.MODE_PREVIEW;
    }

    /**
     * Room messages for this fragment go through a RoomMessageHandler bound to it.
     */
    @Override
    public SocketListener2 createRoomPresenter() {
        return new RoomMessageHandler(this);
    }

    @Override
    public void initViews() {}

    @Override
    public void onPreviewReady(){}

    @Override
    public void onDestroyView2()
    {

    }

    @Override
    public void onPause2()
    {

    }

    @Override
    public void onEnterRoom()
    {

    }

    @Override
    public void onRoomSwitched(long roomId)
    {

    }

    @Override
    public void onLeaveRoom()
    {

    }

    @Override
    public void requestDanceMatching()
    {

    }

    @Override
    public void requestPkMatching()
    {

    }

    @Override
    public void onDanceModeStart(boolean isPKing)
    {

    }

    @Override
    public void onDanceModeEnd(boolean isPKing)
    {

    }

    @Override
    public void onDanceScore(int mLeftScore, int mRightScore, boolean isPking)
    {

    }

    @Override
    public void setPageIndex(int pageIndex)
    {

    }

    /**
     * Always returns false, so a back press is never consumed by this fragment.
     */
    @Override
    public boolean canHandleBack(boolean isCloseAnim)
    {
        return false;
    }

    @Override
    public void onPushResumed()
    {

    }

    @Override
    public void onPushPaused()
    {

    }

    @Override
    public void onShow()
    {

    }

    @Override
    public void onHide()
    {

    }

    @Override
    public void onRoomInfoChanged(int type, boolean wasUpdated, long roomId, int roomType)
    {

    }

    @Override
    protected void onRoomUpdate()
    {

    }

    @Override
    protected void onRoomRefresh()
    {

    }

    @Override
    public void setPanelOpen(boolean show)
    {

    }

    @Override
    public void onDataRefresh()
    {

    }

    @Override
    public void onResume2()
    {

    }

    @Override
    public void onRoomEntered()
    {

    }

    /**
     * This is the only place liveMode changes after construction, so the mode listeners and
     * updateChangeHvBtn see a new push type only after this call.
     */
    @Override
    public void onPushTypeChanged(int pageIndex)
    {
        // liveMode follows the push type. Type 3 shows the audio background and hides the camera,
        // beauty and CDN controls. The audio background and CDN button use GONE, while beauty and
        // camera switch use INVISIBLE and keep their space.
        liveMode = pageIndex;
        updateChangeHvBtn();

        if(pageIndex == 3)
        {
            audioModeBg.setVisibility(View.VISIBLE);
            beautyBtn.setVisibility(View.INVISIBLE);
            cameraSwitchBtn.setVisibility(View.INVISIBLE);
            changeCdnBtn.setVisibility(View.GONE);
        } else
        {
            audioModeBg.setVisibility(View.GONE);
            // The beauty button is shown again only above API level 19, which matches the check in
            // initViews2.
            if (android.os.Build.VERSION.SDK_INT > 19)
                beautyBtn.setVisibility(View.VISIBLE);
            cameraSwitchBtn.setVisibility(View.VISIBLE);
            changeCdnBtn.setVisibility(View.VISIBLE);
        }

        // Keeps an already-built mode popup in step with the new type. A popup created after this
        // call gets no setLiveMode from here.
        if (audioModePopup != null)
        {
            audioModePopup.setLiveMode(liveMode);
        }
    }

    @Override
    public void onTouchMove(float xPer, float yPer)
    {

    }




    @Override
    public void onPushStarted()
    {

    }

    @Override
    public void onPushStopped()
    {

    }

    @Override
    public void onLiveStart()
    {

    }

    @Override
    public void onLiveEnd()
    {

    }



    @Override
    public void onVideoQualityChanged(int videoQuality)
    {

    }

    @Override
    public void setBitrate(int bitRate)
    {

    }





    @Override
    public void onRemoteSurface(long userId, SurfaceView surfaceView)
    {

    }

    @Override
    public void onPushUrlChanged(String url, int statusCode)
    {

    }

    /**
     * Gives every user a full-frame region starting at (0, 0) with width and height 1. The user id
     * is cast to int, so an id above Integer.MAX_VALUE wraps, for example 2147483648 becomes
     * -2147483648.
     */
    @Override
    public Region getUserRegion(long userId)
    {
        return CommonUtil.createRegion((int) userId, 0.0F, 0.0F, 1.0F, 1.0F, 0);
    }

    @Override
    public void onStateChanged(CloneableState state) {}


    @Override
    public void onRoomUserChanged(long uid, int state)
    {

    }

    @Override
    public void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume)
    {

    }

    @Override
    public void onFilterChanged(int position)
    {

    }

    @Override
    public void onCameraOpened()
    {

    }

    @Override
    public void onCameraClosed()
    {

    }

    @Override
    public void onRecordStart()
    {

    }

    @Override
    public void onRecordStop()
    {

    }



    @Override
    public void onSnapshot(Bitmap bitmap)
    {

    }

    /**
     * Share results arrive as message types, with rc giving the outcome. For type 10082, rc 0
     * marks the share button selected and shows a success toast, rc -1 deselects item 0 and shows
     * a failure toast, and rc -2 deselects item 0 with no toast. The other four types react only
     * to rc -1, each deselecting one index: 10083 gives 2, 10084 gives 1, 10085 gives 3 and 10086
     * gives 4.
     */
    @Override
    public void onMsg(AppMessage msg)
    {
        long rc = msg.getRc();
        switch (msg.getMessageType())
        {
            case 10082:
                if (rc == 0)
                {
                    if (shareView != null && shareView.getShareWeiboBtn() != null) {
                        shareView.getShareWeiboBtn().setSelected(true);
                    }
                    CommonUtil.showShortToast((Context) getRoom2(), getContext().getString(R.string.kk_room_share_weibo) + getContext().getString(R.string.kk_room_share_success));
                } else if (rc == -1)
                {
                    if (shareView != null)
                        shareView.deselectShareItem(0);
                    CommonUtil.showShortToast(getContext(), getContext().getString(R.string.kk_room_share_weibo) + getContext().getString(R.string.kk_room_share_failed));
                } else if (rc == -2)
                {
                    if (shareView != null)
                        shareView.deselectShareItem(0);
                }
                break;
            case 10085:
                if (rc == -1)
                {
                    if (shareView != null)
                        shareView.deselectShareItem(3);
                }
                break;
            case 10086:
                if (rc == -1)
                {
                    if (shareView != null)
                        shareView.deselectShareItem(4);
                }
                break;
            case 10084:
                if (rc == -1)
                {
                    if (shareView != null)
                        shareView.deselectShareItem(1);
                }
                break;
            case 10083:
                if (rc == -1)
                {
                    if (shareView != null)
                        shareView.deselectShareItem(2);
                }
                break;
            default:
                break;
        }
    }
}

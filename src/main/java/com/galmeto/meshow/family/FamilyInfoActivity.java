/*
 * Shows one family's page, identified by the "familyId" intent extra, and reacts to the user's
 * taps on it. onCreate registers the activity with MessageCenter and queues several HttpManager
 * requests through a PendingRequestQueue. Each reply comes back through onMsg, which updates the
 * FamilyInfoAdapter and the AppSettings singleton. onMsg also posts what codes to uiHandler, which
 * switches the screen between its loading, loaded and error views. The join, quit and medal paths
 * open at most one dialog at a time and branch on state read from AppSettings and ApplyLiveHelper.
 * onDestroy unregisters the listener, flushes the pending requests and clears the handler, in that
 * order.
 */
package com.galmeto.meshow.family;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.apply.ApplyLiveHelper;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.ContextMenu;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.collection.RoomDataSource;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.struct.FamilyDetail;
import com.galmeto.meshow.struct.FamilyMemberInfo;

import java.util.ArrayList;

public class FamilyInfoActivity extends BaseActivity implements MessageCenter.MessageListener
{

    // View
    private FamilyHintDialog joinDialog;
    /**
     * Non-null only while a BuyMedalDialog is showing; its dismiss listener sets it back to null,
     * so a second tap during that time opens nothing.
     */
    private BuyMedalDialog memberDialog;

    private AnimProgressBar loadingProgress;
    private View topBar;

    private ListView listView;
    private FamilyInfoAdapter adapter;

    private ImageView retryButton;
    private ImageView moreButton;
    private View familyEntrance;

    private RoomPopper rootHolder;

    private final String logTag = FamilyInfoActivity.class.getSimpleName();

    /**
     * Holds every ServerTask this screen starts, so that onDestroy can flush the ones still
     * pending.
     */
    private PendingRequestQueue requestHelper = new PendingRequestQueue();

    /**
     * Built in initHandler on the thread that runs onCreate; it is set to null in onDestroy, after
     * which showRetryView does nothing.
     */
    private Handler uiHandler;

    /**
     * what codes read by uiHandler's dispatchMessage; a code that has no case there falls to
     * default and changes nothing.
     */
    private final int msgLoading = 1;
    private final int msgLoaded = 2;
    private final int msgError = 3;
    private final int msgRoomLoaded = 7;

    private final int msgApplyOk = 16;
    private final int msgApplyFailed = 17;
    private final int msgHideEntrance = 19;

    /**
     * Taken from the intent in onCreate and replaced in onNewIntent. Replies whose lParam or
     * hParam name a different id are ignored, and the adapter is told about every change.
     */
    private int familyId;

    // 家族详情携带过来的参数
    private int anchorCount; // 艺人总数
    /**
     * weekRank and monthRank are filled from the detail reply and passed on when the entrance is
     * tapped.
     */
    private int weekRank; //周排名
    private int monthRank; // 月排名
    private FamilyDetail familyDetail;
    private UserMedal familyMedal;

    // 注册监听的key
    private String listenerKey;

    /**
     * True between onResume and onPause; user-info replies (type 10005001) are applied only while
     * it is set.
     */
    private boolean visible = true;

    /**
     * The order matters. The listener is registered before any request is queued, so no reply is
     * missed. familyId is read before initViews because the adapter takes it. initHandler must run
     * before loadFamilyRooms, which posts to uiHandler at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_family_info);

        listenerKey = MessageCenter.getInstance().registerListener(this);

        readFamilyIdFromIntent();
        initViews();

        initHandler();
        loadFamilyInfo();
        loadFamilyRooms();
        // 获取我的勋章
        loadFamilyMedals();
        updateJoinState();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        visible = true;
        // A network type of 0 skips the refresh entirely. If the user's own family is on screen,
        // the user's family state is refreshed; otherwise this family's detail is reloaded.
        if (CommonUtil.getNetworkType(this) != 0)
        {
            if (AppSettings.getInstance().getFamilyId() == familyId)
            {
                refreshMyFamily();
            }
            else
            {
                loadFamilyInfo();
            }
        }

        // Paired with onBegin in onPause: the adapter gets onCancel whenever the page returns to
        // the front.
        if (adapter != null)
            adapter.onCancel();

        StatRemark.insertPage(this, "123", "99");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        visible = false;

        if (adapter != null)
            adapter.onBegin();
        // Message 2000 is dispatched only when the pause is not part of finishing.
        if (!isFinishing())
        {
            AppMessage message = new AppMessage(2000, 0, 0, null, null, null);
            MessageCenter.getInstance().dispatch(message);
        }
    }

    /**
     * Looks up the views and wires their listeners. The adapter gets the current familyId, so
     * readFamilyIdFromIntent must run first.
     */
    private void initViews()
    {
        // top bar
        topBar = findViewById(R.id.top_bar);
        retryButton = findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                refreshMyFamily();
            }
        });
        familyEntrance = findViewById(R.id.family_entrance);
        familyEntrance.setOnClickListener(entranceClickListener);

        moreButton = findViewById(R.id.right_more);
        moreButton.setOnClickListener(moreClickListener);

        // Its isShowing check keeps the login screen from being opened a second time from the more
        // and join buttons.
        rootHolder = new RoomPopper(findViewById(R.id.root));
        loadingProgress = findViewById(R.id.loading_progress);

        listView = findViewById(R.id.listview);
        adapter = new FamilyInfoAdapter(this, familyId, listView);
        adapter.setRoomClickListener(roomClickListener);
        adapter.setMedalClickListener(memberClickListener);
        listView.setAdapter(adapter);
    }

    /**
     * Does nothing for guests. When the request can't be built, so that HttpManager returns null,
     * nothing is queued and no error is shown.
     */
    private void refreshMyFamily()
    {
        if (!AppSettings.getInstance().isGuest())
        {
            ServerTask task = HttpManager.getInstance().requestGiftSummary();
            if (task != null)
            {
                requestHelper.addRequest(task);
            }
        }
    }

    /**
     * The reply arrives in onMsg as type 10008002 with this familyId in lParam.
     */
    private void loadFamilyInfo()
    {
        ServerTask task = HttpManager.getInstance().requestGiftById(familyId);
        if (task != null)
            requestHelper.addRequest(task);
    }

    /**
     * Shows the loading view with the getting_rooms text before the request goes out. The reply,
     * type 10008004, replaces that view with the list or with the retry view.
     */
    private void loadFamilyRooms()
    {
        Message msg = uiHandler.obtainMessage(msgLoading);
        msg.arg1 = R.string.getting_rooms;
        uiHandler.sendMessage(msg);
        ServerTask task = HttpManager.getInstance().requestGiftPage(familyId, 0, 15);
        if (task != null)
            requestHelper.addRequest(task);
    }

    /**
     * Asks with the current user's id. The reply, type 10005001, carries the medal list, from
     * which the type-1 medal is picked.
     */
    private void loadFamilyMedals()
    {
        ServerTask task = HttpManager.getInstance().requestRoomEnter(
                AppSettings.getInstance().getUserId());
        if (task != null)
            requestHelper.addRequest(task);
    }

    /**
     * Calls BaseActivity's onBackPressed directly, not this class's override, so this path records
     * page event 98 and never 97.
     */
    public void onBackClick(View view)
    {
        super.onBackPressed();
        finish();
        StatRemark.insertPage(this, "123", "98");
    }

    @Override
    public void onBackPressed()
    {
        // Covers the system back key; the on-screen back path records 98 instead.
        super.onBackPressed();
        StatRemark.insertPage(this, "123", "97");
    }

    @SuppressLint("HandlerLeak")
    private void initHandler()
    {
        // Overriding dispatchMessage rather than handleMessage means that a direct call to
        // dispatchMessage, as showRetryView makes, runs at once on the calling thread.
        uiHandler = new Handler()
        {

            @Override
            public void dispatchMessage(Message msg)
            {
                switch (msg.what)
                {
                case msgLoading: // start loading
                    topBar.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    loadingProgress.setLoadingView(msg.arg1);
                    break;
                // The entrance is animated in only when it is INVISIBLE (hidden by
                // msgHideEntrance) and anchorCount is positive. For example, anchorCount 5 with
                // the entrance INVISIBLE slides it in, while a VISIBLE or GONE entrance is left as
                // it is.
                case msgLoaded:
                    topBar.setVisibility(View.VISIBLE);
                    loadingProgress.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (familyEntrance.getVisibility() == View.INVISIBLE && anchorCount > 0)
                    {
                        Animation animation = AnimationUtils.loadAnimation(
                                FamilyInfoActivity.this, R.anim.kk_danma_down_in);
                        familyEntrance.setVisibility(View.VISIBLE);
                        familyEntrance.startAnimation(animation);
                    }
                    break;
                // The retry click reloads both the detail and the room list, because either failed
                // reply can lead here.
                case msgError:
                    topBar.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    loadingProgress.setVisibility(View.VISIBLE);
                    loadingProgress.setRetryView((String) msg.obj);
                    loadingProgress.setRetryClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            loadFamilyInfo();
                            loadFamilyRooms();
                        }
                    });
                    break;
                // Sent when a detail reply gives anchorCount <= 0; a later msgLoaded shows the
                // entrance again only after anchorCount becomes positive.
                case msgHideEntrance:
                    familyEntrance.setVisibility(View.INVISIBLE);
                    break;
                default:
                }
            }
        };
    }

    /**
     * Sets the top-bar buttons from the role, family id, membership value (getCurrentRoomId) and
     * seat values in AppSettings. The log line prints getCurrentRoomId together with the value
     * meanings given in the log text. It runs on create and after each family-state reply
     * (10008006).
     */
    @SuppressLint("HandlerLeak")
    private void updateJoinState()
    {
        DebugLog.info(logTag, "Family MemberState="
                + AppSettings.getInstance().getCurrentRoomId()
                + "  (-1:未知,0:未申请 ,1:申请中 ,2:被拒绝 ,3:被同意)");

        if (AppSettings.getInstance().getFamilyRole() == 1)
        {
            moreButton.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
        }
        else
        {
            if (!AppSettings.getInstance().isGuest()
                    && AppSettings.getInstance().getFamilyId() == familyId
                    && AppSettings.getInstance().getCurrentRoomId() == 3)
            {
                if (AppSettings.getInstance().getRoomSeat() == 2)
                {
                    moreButton.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
                else
                {
                    moreButton.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                }
            }
            else
            {
                moreButton.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the RoomNode and position that the adapter stored as view tags; a row without a node
     * tag does nothing.
     */
    View.OnClickListener roomClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (null == view.getTag(R.string.meshow_room_node_tag))
                return;

            RoomNode node = (RoomNode) view.getTag(R.string.meshow_room_node_tag);
            Integer roomPos = (Integer) view.getTag(R.string.meshow_room_pos_tag);
            if (null == node)
                return;
            // A non-positive roomId only logs a warning, and the page stays open.
            if (node.roomId <= 0)
            {
                DebugLog.warn(logTag, "roomId is invalid");
            }
            else
            {
                node.channelPath = CommonUtil.buildChannelPath(
                        null, "Family.FamilyHome");
                // Writes this family and the tapped position into the shared RoomDataSource.FAMILY
                // before entering the room. The activity then returns RESULT_OK and finishes.
                RoomDataSource.FAMILY.sourceId = familyId;
                RoomDataSource.FAMILY.pageOffset = roomPos;
                AppConfig.loginCount = 5;
                CommonUtil.enterRoomNode(FamilyInfoActivity.this, node);
                setResult(RESULT_OK);
                finish();
                // Logs the position as a string, or null when the row had no position tag.
                StatRemark.insertDynamicCommentRemark(FamilyInfoActivity.this,
                        "123", "12305", node.roomId, null,
                        roomPos == null ? null : "" + roomPos);
            }

        }
    };

    /**
     * Passes the number held in anchorCount as both star ids, along with weekRank and monthRank
     * from the last detail reply.
     */
    View.OnClickListener entranceClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            long starId;
            try
            {
                // Widening an int to long cannot fail, so the catch branch is never reached from
                // this line.
                starId = Long.valueOf(anchorCount);
            }
            catch (Exception e)
            {
                starId = 0;
                e.printStackTrace();
            }
            AppConfig.loginCount = 5;
            CommonUtil.enterRoomFresh(FamilyInfoActivity.this,
                    starId, starId, weekRank, monthRank, null);

            StatRemark.insertDynamicCommentRemark(FamilyInfoActivity.this, "123",
                    "12305", starId, null, null);
        }
    };

    /**
     * Expects the tapped view's tag to be a FamilyDetail, which is passed with the adapter and
     * familyId into a BuyMedalDialog.
     */
    View.OnClickListener memberClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getTag() == null)
                return;
            FamilyDetail item = (FamilyDetail) v.getTag();

            if (null == item)
                return;

            if (memberDialog == null)
            {
                memberDialog = new BuyMedalDialog(FamilyInfoActivity.this, adapter, familyId, item);
                memberDialog.show4();
                memberDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        memberDialog = null;
                    }
                });
            }

        }
    };

    /**
     * With no network it shows a toast and stops. A guest gets the login screen. A signed-in user
     * gets the member menu only when the user's family is this one, getCurrentRoomId is 3 and the
     * seat is not 2. Every other case gets the non-member menu.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (CommonUtil.getNetworkType(FamilyInfoActivity.this) == 0)
            {
                CommonUtil.showShortToastById(FamilyInfoActivity.this, R.string.kk_get_family_my_failed);
                return;
            }
            if (AppSettings.getInstance().isGuest())
            {
                if (!rootHolder.isShowing())
                    openLogin();
            }
            else
            {
                boolean isFamily = AppSettings.getInstance().getFamilyId() == familyId
                        && (AppSettings.getInstance().getCurrentRoomId() == 3
                        && AppSettings.getInstance().getRoomSeat() != 2);
                if (isFamily)
                {
                    showMemberMenu();
                }
                else
                {
                    showNonMemberMenu();
                }
            }

        }
    };

    /**
     * A pending apply state (0 or 1 in ApplyLiveHelper) only shows a tip. Otherwise the dialog
     * depends on whether the page is the user's own family and on getCurrentRoomId.
     */
    private View.OnClickListener joinClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (CommonUtil.getNetworkType(FamilyInfoActivity.this) == 0)
            {
                CommonUtil.showShortToastById(FamilyInfoActivity.this, R.string.kk_get_family_my_failed);
                return;
            }
            if (AppSettings.getInstance().isGuest())
            {
                if (!rootHolder.isShowing())
                    openLogin();
            }
            else
            {
                if (ApplyLiveHelper.getInstance().applyState == 0)
                {
                    CommonUtil.showMessageDialog(FamilyInfoActivity.this,
                            R.string.kk_apply_join_family_tip1);
                }
                else if (ApplyLiveHelper.getInstance().applyState == 1)
                {
                    CommonUtil.showMessageDialog(FamilyInfoActivity.this,
                            R.string.kk_apply_join_family_tip2);
                }
                else
                {
                    uiHandler.obtainMessage(msgRoomLoaded);
                    // For the user's own family: value 3 with seat not 2 offers quitting, and
                    // value 1 warns about a repeated apply. Any other value does nothing.
                    if (AppSettings.getInstance().getFamilyId() == familyId)
                    {
                        if ((AppSettings.getInstance().getCurrentRoomId() == 3)
                                && (AppSettings.getInstance().getRoomSeat() != 2))
                        {
                            showDialog(DialogType.DIALOG_TYPE_QUIT_FAMILY);
                        }
                        else if (AppSettings.getInstance().getCurrentRoomId() == 1)
                        {
                            showDialog(DialogType.DIALOG_TYPE_APPLY_REPEAT_FAMILY);
                        }
                    }
                    else
                    {
                        // For another family: value 1 or 3 blocks with a dialog, and -1 or 0 sends
                        // the apply request. For example, value 3 there shows the joined-family
                        // dialog.
                        if (AppSettings.getInstance().getCurrentRoomId() == 1)
                        {
                            showDialog(DialogType.DIALOG_TYPE_APPLY_MULTI_FAMILY);
                        }
                        else if (AppSettings.getInstance().getCurrentRoomId() == 3)
                        {
                            showDialog(DialogType.DIALOG_TYPE_JOINED_FAMILY);
                        }
                        else if (AppSettings.getInstance().getCurrentRoomId() == -1
                                || AppSettings.getInstance().getCurrentRoomId() == 0)
                        {
                            applyJoinFamily();
                        }
                    }
                }
            }

        }
    };

    /**
     * The "all families" item is always added. The join item is added only for users who are
     * neither role 1 nor hold both a positive family id and a positive seat.
     */
    private void showNonMemberMenu()
    {
        final ContextMenu menu = new ContextMenu(FamilyInfoActivity.this);
        menu.setColorStyle(1);
        menu.addItemWithId(R.string.kk_family_all,
                R.color.kk_background_black, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        openFamilyList();
                        menu.dismiss();
                    }
                }, R.id.out_of_family);

        boolean isAnchor = AppSettings.getInstance().getFamilyRole() == 1;
        boolean isMember = AppSettings.getInstance().getFamilyId() > 0
                && AppSettings.getInstance().getRoomSeat() > 0;
        if (!isAnchor && !isMember)
        {
            menu.addItemWithId(R.string.kk_family_join,
                    R.color.kk_style_color, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            handleJoinRequest();
                            menu.dismiss();
                            StatRemark.insertPage(FamilyInfoActivity.this, "123", "12306");
                        }
                    }, R.id.out_of_family);
        }
        menu.show();
    }

    /**
     * The same decision as joinClickListener, without the quit branch for the user's own family.
     * For the own family, only value 1 does anything (the repeat dialog).
     */
    private void handleJoinRequest()
    {
        if (ApplyLiveHelper.getInstance().applyState == 0)
        {
            CommonUtil.showMessageDialog(FamilyInfoActivity.this,
                    R.string.kk_apply_join_family_tip1);
        }
        else if (ApplyLiveHelper.getInstance().applyState == 1)
        {
            CommonUtil.showMessageDialog(FamilyInfoActivity.this,
                    R.string.kk_apply_join_family_tip2);
        }
        else
        {
            if (AppSettings.getInstance().getFamilyId() == familyId)
            {
                if (AppSettings.getInstance().getCurrentRoomId() == 1)
                {
                    showDialog(DialogType.DIALOG_TYPE_APPLY_REPEAT_FAMILY);
                }
            }
            else
            {
                if (AppSettings.getInstance().getCurrentRoomId() == 1)
                {
                    showDialog(DialogType.DIALOG_TYPE_APPLY_MULTI_FAMILY);
                }
                else if (AppSettings.getInstance().getCurrentRoomId() == 3)
                {
                    showDialog(DialogType.DIALOG_TYPE_JOINED_FAMILY);
                }
                else if (AppSettings.getInstance().getCurrentRoomId() == -1
                        || AppSettings.getInstance().getCurrentRoomId() == 0)
                {
                    applyJoinFamily();
                }
            }
        }
    }

    /**
     * Offers the family list, plus a quit item that is hidden when the user has a positive family
     * id together with role 1 or a positive seat.
     */
    private void showMemberMenu()
    {
        final ContextMenu menu = new ContextMenu(FamilyInfoActivity.this);
        menu.setColorStyle(1);
        menu.addItemWithId(R.string.kk_family_all,
                R.color.kk_background_black, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        openFamilyList();
                        menu.dismiss();
                    }
                }, R.id.out_of_family);
        boolean isAnchor = AppSettings.getInstance().getFamilyId() > 0
                && (AppSettings.getInstance().getFamilyRole() == 1 || AppSettings
                .getInstance().getRoomSeat() > 0);
        if (!isAnchor)
        {
            menu.addItemWithId(R.string.kk_family_quit,
                    R.color.kk_style_color, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The warning variant is chosen when the family medal still has days
                            // left (toDays > 0), the seat is 2 or the role is 1. Otherwise the
                            // plain quit dialog opens.
                            boolean quitFamilyTip = (familyMedal != null && CommonUtil.toDays(familyMedal.getExpireTime()) > 0) ||
                                    AppSettings.getInstance().getRoomSeat() == 2 ||
                                    AppSettings.getInstance().getFamilyRole() == 1;

                            if (quitFamilyTip)
                            {
                                showDialog(DialogType.DIALOG_TYPE_QUIT_FAMILY_WARN);
                            }
                            else
                            {
                                showDialog(DialogType.DIALOG_TYPE_QUIT_FAMILY);
                            }

                            menu.dismiss();
                        }
                    }, R.id.out_of_family);
        }
        menu.show();
    }

    private void openFamilyList()
    {
        Intent intent = new Intent(this, FamilyActivity.class);
        startActivity(intent);
    }

    /**
     * Each constant maps in showDialog to a FamilyHintDialog mode: 0 for quit, 6 for quit-warn, 1
     * for repeat, 2 for multi and 3 for joined.
     */
    private enum DialogType
    {
        DIALOG_TYPE_QUIT_FAMILY, DIALOG_TYPE_QUIT_FAMILY_WARN, DIALOG_TYPE_APPLY_MULTI_FAMILY,
        DIALOG_TYPE_APPLY_REPEAT_FAMILY, DIALOG_TYPE_JOINED_FAMILY
    }

    private void showDialog(DialogType type)
    {
        // Only one hint dialog can be open at a time; a request made while one is showing is
        // dropped, and dismissing it clears joinDialog.
        if (joinDialog == null)
        {
            switch (type)
            {
            case DIALOG_TYPE_QUIT_FAMILY:
                joinDialog = new FamilyHintDialog(this, familyId, 0);
                break;
            case DIALOG_TYPE_QUIT_FAMILY_WARN:
                joinDialog = new FamilyHintDialog(this, familyId, 6);
                break;
            case DIALOG_TYPE_APPLY_REPEAT_FAMILY:
                joinDialog = new FamilyHintDialog(this, familyId, 1);
                break;
            case DIALOG_TYPE_APPLY_MULTI_FAMILY:
                joinDialog = new FamilyHintDialog(this, familyId, 2);
                break;
            case DIALOG_TYPE_JOINED_FAMILY:
                joinDialog = new FamilyHintDialog(this, familyId, 3);
                break;
            default:
                break;
            }
            // Every enum constant has a case, so joinDialog is set before show is called.
            joinDialog.show();
            joinDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    joinDialog = null;
                }
            });
        }
    }

    /**
     * Runs when the activity is reused for a new family. The list scrolls back to the top every
     * time.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        if (listView != null)
        {
            listView.setSelection(0);
        }
        // A missing extra reads as 0. Only a changed id resets the adapter and reloads the rooms.
        if (intent.getIntExtra("familyId", 0) != familyId)
        {
            familyId = intent.getIntExtra("familyId", 0);
            if (adapter != null)
            {
                adapter.setFamilyId(familyId);
                adapter.setRefreshing(true);
            }
            loadFamilyRooms();
        }
        // Detail and medals are reloaded even when the id did not change.
        loadFamilyInfo();
        loadFamilyMedals();
    }

    /**
     * Sends the join request for this familyId; the reply arrives as type 10008005.
     */
    private void applyJoinFamily()
    {

        // Without a network this returns silently, with no toast.
        if (CommonUtil.getNetworkType(FamilyInfoActivity.this) == 0)
        {
            return;
        }
        DebugLog.verbose(logTag, "apply join family");

        ServerTask task = HttpManager.getInstance().requestGiftDetail(familyId);
        if (task != null)
            requestHelper.addRequest(task);
    }

    private void openLogin()
    {
        CommonUtil.startLogin(this);
    }

    /**
     * A missing extra gives 0.
     */
    private void readFamilyIdFromIntent()
    {
        familyId = Integer.valueOf(getIntent().getIntExtra("familyId", 0));
    }

    /**
     * The listener is removed first, so no new replies reach onMsg. Pending requests are flushed
     * next. Queued handler messages are dropped last, and the handler is nulled so showRetryView
     * becomes a no-op.
     */
    @Override
    protected void onDestroy()
    {
        DebugLog.verbose(logTag, "onDestroy");

        visible = false;

        try
        {
            MessageCenter.getInstance().unregisterListener(listenerKey);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (adapter != null)
        {
            adapter.onEnd();
        }

        // cancel request
        if (requestHelper != null)
        {
            requestHelper.flushRequests();
        }

        if (uiHandler != null)
        {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        super.onDestroy();
    }

    /**
     * Receives every MessageCenter message while registered and acts on the types below,
     * dispatched from MessageCenter.
     */
    @Override
    public void onMsg(AppMessage msg)
    {
        DebugLog.verbose(logTag, "onMsg->" + msg.getMessageType());
        // When rc is 20001006 and toggleSoftInput2 returns true, the update dialog is shown and
        // the message is not handled further.
        if (msg.getRc() == 20001006)
        {
            if (CommonUtil.toggleSoftInput2(this))
            {
                CommonUtil.showUpdateDialog(this);
                return;
            }
        }
        switch (msg.getMessageType())
        {
        // Picks the type-1 medal from the returned PhotoAlbum, keeps it in familyMedal for the
        // quit check and passes it to the adapter.
        case 10005001: // get user info
            if (msg.getRc() == 0 && visible)
            {
                PhotoAlbum userInfo = (PhotoAlbum) msg.getData();
                familyMedal = UserMedal.findByMedalType(userInfo.getMedals(), 1);
                if (adapter != null)
                {
                    adapter.setUserMedal(familyMedal);
                }
            }
            break;
        case 10005017:
        case 10005030: {
            // Only moves a notify time of 0 to 1; any other value is left as it is.
            if (AppSettings.getInstance().getNotifyTime() == 0)
            {
                AppSettings.getInstance().setNotifyTime(1);
            }
            break;
        }
        // Copies the received FamilyDetail rather than keeping the message's object. Replies for
        // another family are ignored.
        case 10008002: // 获取家族详情回调
            final long rc = msg.getRc();
            if (rc == 0)
            {
                if (msg.getLParam() == familyId)
                {
                    familyDetail = new FamilyDetail();
                    familyDetail.copyFrom((FamilyDetail) msg.getData());
                    if (familyDetail != null)
                    {
                        adapter.setFamilyInfo(familyDetail);
                        ArrayList<FamilyMemberInfo> members = familyDetail.getMembers();
                        // anchorCount comes from getLevel, weekRank from getRank and monthRank
                        // from getScore.
                        anchorCount = familyDetail.getLevel();
                        weekRank = familyDetail.getRank();
                        monthRank = familyDetail.getScore();
                        if (anchorCount <= 0)
                        {
                            uiHandler.sendEmptyMessage(msgHideEntrance);
                        }
                        // The owner, when present, is put first in the list passed to setManagers.
                        // When the member list is null, a new list holding just the owner, or
                        // nothing, is used.
                        if (members != null)
                        {
                            if (familyDetail.getOwner() != null)
                                members.add(0, familyDetail.getOwner());
                            adapter.setManagers(members);
                        }
                        else
                        {
                            members = new ArrayList<>();
                            if (familyDetail.getOwner() != null)
                                members.add(familyDetail.getOwner());
                            adapter.setManagers(members);
                        }
                    }
                }
            }
            else
            {
                // A failed detail reply shows the full retry view and also a toast with the same
                // error text.
                showRetryView(rc);
                DebugLog.error(logTag, "get family info error->" + rc);
                CommonUtil.showShortToast(this, ErrorMessages.getErrorMessage(rc));
            }
            break;
        case 10008004: {// 获取家族房间列表回调
            final long rc2 = msg.getRc();
            if (rc2 == 0)
            {
                if (msg.getHParam() != null)
                {
                    try
                    {
                        // A reply whose hParam parses to a different id is dropped by leaving the
                        // switch. A non-numeric hParam is only logged and is still applied, and a
                        // null hParam skips the reply.
                        if (Integer.valueOf(msg.getHParam()) != familyId)
                            break;
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                    // lParam carries the total room count; the page of rooms is appended and the
                    // loaded view is shown.
                    final ArrayList<RoomNode> familyRooms = (ArrayList<RoomNode>) msg.getData();
                    DebugLog.info(logTag,
                            "get familyRoom list size = " + familyRooms.size());
                    final int roomTotal = msg.getLParam();
                    adapter.setRoomTotal(roomTotal);
                    adapter.appendRooms(familyRooms);

                    uiHandler.sendEmptyMessage(msgLoaded);
                }
            }
            else
            {
                DebugLog.error(logTag, "load room list error->" + rc2);

                // A failed page while loading more only marks the adapter as failed. A failed
                // first load replaces the screen with the retry view. Both cases call
                // appendRooms(null).
                if (adapter.isLoadingMore())
                {
                    adapter.setLoadFailed();
                }
                else
                {
                    showRetryView(rc2);
                }
                adapter.appendRooms(null);
            }
            break;
        }

        // On success the user's family state is requested again through requestGiftSummary, so the
        // buttons follow the new apply state.
        case 10008005: // 申请加入家族回调
            final long rc4 = msg.getRc();
            if (rc4 == 0)
            {
                DebugLog.info(logTag, "apply join family >>> ok ");
                uiHandler.sendEmptyMessage(msgApplyOk);
                CommonUtil.showShortToastById(this, R.string.kk_family_join_wait);
                ServerTask task = HttpManager.getInstance().requestGiftSummary();
                if (task != null)
                {
                    requestHelper.addRequest(task);
                }
            }
            else
            {
                DebugLog.info(logTag, "apply join family >>> error ");
                uiHandler.sendEmptyMessage(msgApplyFailed);
                CommonUtil.showShortToast(this, ErrorMessages.getErrorMessage(rc4));
            }
            break;

        // Stores the returned state in AppSettings: lParam as the membership value, the data as
        // the family id and hParam as the room password. The buttons are then updated.
        case 10008006: // 获取家族信息回调
            final long rc7 = msg.getRc();
            if (rc7 == 0)
            {
                int fId = (Integer) msg.getData();
                AppSettings.getInstance().setCurrentRoomId(msg.getLParam());
                if (AppSettings.getInstance().getCurrentRoomId() == 3)
                {
                    // The seat is read only when the value is 3, and lParamStr must then hold a
                    // decimal integer, or parseInt throws.
                    AppSettings.getInstance().setRoomSeat(
                            Integer.parseInt(msg.getLParamStr()));
                }
                AppSettings.getInstance().setFamilyId(fId);
                AppSettings.getInstance().setRoomPassword(msg.getHParam());
                updateJoinState();
            }
            else
            {
                CommonUtil.showShortToastById(this, R.string.kk_get_family_my_failed);
                // A failed reply swaps the more button for the retry button, whose tap calls
                // refreshMyFamily.
                moreButton.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
            }
            break;

        // A successful quit sets the membership value to 0 and finishes the page.
        case 10008007: // 退出家族回调
            final long rc10 = msg.getRc();
            if (rc10 == 0)
            {
                DebugLog.info(logTag, "apply quit family >>> ok ");
                uiHandler.sendEmptyMessage(msgApplyOk);
                CommonUtil.showShortToastById(this, R.string.kk_family_quit_ok);
                AppSettings.getInstance().setCurrentRoomId(0);
                finish();
            }
            else
            {
                DebugLog.info(logTag, "apply join family >>> error ");
                uiHandler.sendEmptyMessage(msgApplyFailed);
                CommonUtil.showShortToast(this, ErrorMessages.getErrorMessage(rc10));
            }
            break;

        // Buying ends in either case. On success the medals are reloaded, and when the data is
        // present it is stored as a Long medal id.
        case 10008021: // 勋章购买回调
            if (adapter != null)
            {
                adapter.setMedalBuying(false);
            }
            if (msg.getRc() == 0)
            {
                CommonUtil.showShortToastById(this, R.string.kk_family_medal_buy_ok);
                loadFamilyMedals();
                if (msg.getData() != null)
                {
                    long familyMedalId = (Long) msg.getData();
                    AppSettings.getInstance().setFamilyMedalId(familyMedalId);
                }
            }
            else
            {
                // An rc equal to 10008021 gets its own long toast; any other failure gets the
                // general message.
                if (msg.getRc() == 10008021)
                {
                    CommonUtil.showLongToastById(this, R.string.kk_family_medal_buy_failed_5_year);
                }
                else
                {
                    CommonUtil.showShortToastById(this, R.string.kk_family_medal_buy_failed);
                }
            }
            break;
        default:
            break;
        }

    }

    /**
     * Turns rc into text with ErrorMessages and runs the error case at once through
     * dispatchMessage, not through the queue; after onDestroy the null handler skips this.
     */
    private void showRetryView(long rc)
    {
        if (uiHandler != null)
        {
            String retryMsg = ErrorMessages.getErrorMessage(rc);
            Message showErrorMsg = uiHandler.obtainMessage(msgError);
            showErrorMsg.what = msgError;
            showErrorMsg.obj = retryMsg;
            uiHandler.dispatchMessage(showErrorMsg);
        }
    }
}

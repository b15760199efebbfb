/*
 * Builds the in-room IM panel: a conversation list inflated from a layout, plus a popup that holds
 * one chat at a time. openChat creates or reuses an ImPopup chat view and shows it in a
 * PopupController, hiding the list a little later. When the chat closes or is cancelled, the popup
 * is dismissed and unread conversations are refreshed. The list is then shown again on the main
 * thread. The ConversationTab controller, the ConversationListView and their shared adapter are
 * created together in createConversationList. The unread counter decides whether the title bar's
 * right button can be clicked.
 */
package com.galmeto.meshow.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bangim.app.common.ChatUtils;
import com.galmeto.bangim.app.common.conversation.ConversationTab;
import com.galmeto.bangim.app.common.view.BaseCallback;
import com.galmeto.bangim.app.common.view.BaseIMSettingPanel;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.bangim.app.common.view.SettingCallback;
import com.galmeto.bangim.app.unread.UnreadCounter;
import com.galmeto.bangim.frame.model.IMBillModel;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.PopupController;
import com.galmeto.meshow.room.sns.httpparser.LoginResultHolder;
import com.galmeto.meshow.room.sns.httpparser.ResultCodeParser;
import com.galmeto.meshow.room.sns.request.RankRequest3;
import com.galmeto.meshow.room.sns.request.SubscribeRequest;

/**
 * 在房间对话框中显示IM会话
 */

public class MeshowImView implements UnreadCounter.CountListener {

    /**
     * Set once by createConversationList, so initView does not build the list a second time.
     */
    private View conversationListView;
    private View anchorView;
    /**
     * Posts to the main looper; it is created after initView in the constructor.
     */
    private Handler handler;

    /**
     * Obtained from ConversationListAdapter2.getInstance and cast back to that class to call bind.
     */
    private ConversationTab conversationController;

    /**
     * The single open chat. It is set to null when that chat closes or is cancelled, so the next
     * openChat builds a new one.
     */
    private ImPopup chatView;

    private LinearLayout rootLayout;
    private ImChatPanel.ImPanelOptions options;

    private SettingCallback chatListener;

    private BaseCallback dismissListener;

    /**
     * Filled in the background by loadTargetUser. The settings popup reads whatever it holds at
     * click time, which may be null or an earlier user.
     */
    private PhotoAlbum targetUser;

    public void setDismissListener(BaseCallback dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setChatListener(SettingCallback chatListener) {
        this.chatListener = chatListener;
    }

    public void setLayoutMode(BaseImDetailView.DetailMode layoutMode) {
        this.layoutMode = layoutMode;
        // Only HORI changes the layout, fixing the list area's height at
        // ImDetailView.defaultHeight. Other modes are only stored for the settings popup.
        if (rootLayout != null && BaseImDetailView.DetailMode.HORI.equals(layoutMode)) {
            View imRootView = rootLayout.findViewById(R.id.list_area);
            ViewGroup.LayoutParams lp = imRootView.getLayoutParams();
            lp.height = ImDetailView.defaultHeight;
            imRootView.setLayoutParams(lp);
        }
    }

    private RoomPopper popup;

    private Context context;

    private final String tag = "MeshowIMView";

    private GiftBundle currentUser;

    private BaseImDetailView.DetailMode layoutMode = BaseImDetailView.DetailMode.DEFAULT;
    private ImageView rightButton;
    /**
     * Passed to each chat view in openChat as its keyboard visibility.
     */
    private boolean showInputBar = true;

    ConversationListView.ConversationClickListener conversationListener;

    private ConversationListView conversationList;

    public MeshowImView(Context context, View rootView, ConversationListView.ConversationClickListener listener, ImChatPanel.ImPanelOptions options) {
        // The popup uses ADJUST_NOTHING, so the soft keyboard does not resize it.
        popup = new PopupController(rootView);
        popup.setStatInfo(null, "190", context);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        this.context = context;
        this.anchorView = rootView;
        this.conversationListener = listener;
        this.options = options;
        // Registers for unread counts here; release must be called later to unregister.
        UnreadCounter.initInstance().addListener(this);
        initView(rootView);
        handler = new Handler(context.getMainLooper());
    }

    private void loadTargetUser(long userId) {
        // User id 4 gets no profile load, just as openChat hides its right button.
        if(userId != 4) {
            TaskRegistry.getInstance().submit(new SubscribeRequest(context, userId, true, new ResultCallback<LoginResultHolder>() {
                @Override
                public void onResult(LoginResultHolder object) throws Exception {
                    // Only a successful result replaces targetUser; a failure keeps the old value.
                    if (object.isSuccess()) {
                        targetUser = object.userInfo;
                    }
                }
            }));
        }
    }


    public void updateBill(IMBillModel bill) {
        if (chatView != null)
            chatView.setBill(bill);
    }

    public void setShowInputBar(boolean visible) {
        this.showInputBar = visible;
    }

    public void openChat(final long userId, final ImChatPanel.ImChatOptions chatOptions) {
        loadTargetUser(userId);

        // The list is hidden 200 ms later, after the chat popup below has been shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rootLayout != null)
                    rootLayout.setVisibility(View.GONE);
            }
        }, 200);

        // A new chat view is built only when none is open; otherwise the open one receives,
        // through appendMessage, a user that carries only this id.
        if (chatView == null) {
            chatView = new ImPopup(ChatUtils.toImId(userId), context, new ImDetailView.CloseListener() {
                @Override
                public void onClose() {
                    if (chatListener != null)
                        chatListener.onAction();
                    popup.dismiss();
                    UnreadCounter.initInstance().refreshConversations();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (rootLayout != null)
                                rootLayout.setVisibility(View.VISIBLE);
                            conversationController.refreshAdapter();
                        }
                    });
                    // Clearing the field makes the next openChat create a fresh view instead of
                    // reusing this one.
                    chatView = null;
                }
            });
        } else {
            GiftBundle user = new GiftBundle();
            user.setUserId(userId);
            chatView.appendMessage(user);
        }

        chatView.setKeyboardVisible(showInputBar);
        chatView.setViewMode(chatOptions.style);

        if(userId == 4){
            chatView.hideRightButton();
        }
        // Mirrors the close path above, but reports onCancel instead of onAction to chatListener.
        // ImChatPanel uses this to reopen its menu.
        chatView.setContentListener(new BaseCallback() {
            @Override
            public void onCancel() {
                if (chatListener != null)
                    chatListener.onCancel();
                popup.dismiss();
                UnreadCounter.initInstance().refreshConversations();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rootLayout != null)
                            rootLayout.setVisibility(View.VISIBLE);
                        conversationController.refreshAdapter();
                    }
                });
                chatView = null;
            }
        });


        // Top and shield changes refresh the list adapter; clearing history does nothing here.
        chatView.setPopupListener(new BaseIMSettingPanel.SettingListener() {
            @Override
            public void onTopChanged(boolean checked) {
                conversationController.refreshAdapter();
            }

            @Override
            public void onShieldToggled(boolean checked) {
                conversationController.refreshAdapter();
            }

            @Override
            public void onHistoryCleared() {
            }

        });

        chatView.setRightButtonListener(new ImDetailView.RightButtonListener() {
            @Override
            public void onRightButtonClick() {
                // A new settings popup and controller are built on every press, tied to this
                // chat's user id.
                final PopupController popupController = new PopupController(anchorView);
                popupController.setStatInfo(null, "191", context);


                ImDetailSettingPopup imSettingPopup = new ImDetailSettingPopup(context, ChatUtils.toImId(userId), targetUser);
                imSettingPopup.setTop(chatOptions.compact);
                imSettingPopup.setViewMode(layoutMode);
                // The chat's keyboard is hidden before the settings popup is shown over it.
                chatView.hideKeyboard();
                imSettingPopup.setActionListener(new BaseIMSettingPanel.ActionListener() {

                    @Override
                    public void onShieldChanged(boolean checked) {
                        chatView.setFocusable(checked);
                    }

                    @Override
                    public void onClearHistory() {
                        popupController.dismiss();
                    }

                    @Override
                    public void onBack() {
                        chatView.pauseView();
                    }

                    @Override
                    public void onNameCardClick(Context context, PhotoAlbum photoAlbum) {
                        CommonUtil.startUserCardFromInfo(context, photoAlbum, true, false);
                    }

                    @Override
                    public void onReport(PhotoAlbum photoAlbum) {
                        Intent intent = null;
                        try {
                            // The report screen is loaded by class name; if it cannot be found,
                            // the stack trace is printed and nothing opens.
                            intent = new Intent(MeshowImView.this.context, Class.forName("com.galmeto.meshow.userreport.UserReport"));
                            intent.putExtra("com.galmeto.meshow.room.UserReport.reportTag", 4);
                            intent.putExtra("com.galmeto.meshow.room.UserReport.toUserId", photoAlbum.getUserId());
                            intent.putExtra("com.galmeto.meshow.room.UserReport.toUserName", photoAlbum.getNickname());
                            MeshowImView.this.context.startActivity(intent);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }

                    }

                });
                popupController.setContent(imSettingPopup);
                popupController.showAlignedTop(Gravity.BOTTOM);
            }
        });
        // The chat view becomes the content of the shared popup created in the constructor.
        popup.setContent(chatView);
        popup.showAlignedTop(Gravity.BOTTOM);



    }

    public void setCurrentUser(GiftBundle user) {
        this.currentUser = user;
        if (chatView != null) {
            chatView.appendMessage(user);
        }
        if (conversationList != null)
            conversationList.setCurrentUser(user);
        // conversationController is always set by the constructor through initView, so this call
        // needs no null check.
        conversationController.refreshAdapter();
    }

    public void refreshUser(GiftBundle user) {
        if (chatView != null)
            chatView.appendMessage(user);
    }

    public void refreshList() {
        // Runs 100 ms later on the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                conversationController.refreshAdapter();
            }
        }, 100);
    }

    public View getRootView() {
        return rootLayout;
    }

    private void initView(View rootView) {
        // Inflated without a parent; the caller attaches it through getRootView.
        rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.kk_meshow_im, null);
        // A transparent panel hides the outside area. Otherwise, touching that area notifies
        // dismissListener and consumes the touch.
        if (options.transparent)
            rootLayout.findViewById(R.id.is_not_full).setVisibility(View.GONE);
        else {
            rootLayout.findViewById(R.id.is_not_full).setVisibility(View.VISIBLE);
            rootLayout.findViewById(R.id.is_not_full).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (dismissListener != null)
                        dismissListener.onCancel();
                    return true;
                }
            });
        }

        initTitleBar(rootLayout);

        if (conversationListView == null) {
            conversationListView = createConversationList(rootLayout);
        }
    }

    private void initTitleBar(View rootView) {
        if (!options.transparent) {
            View titleBar = rootView.findViewById(R.id.title_bar);
            titleBar.setVisibility(View.VISIBLE);
            TextView titleTxt = (TextView) titleBar.findViewById(R.id.kk_title_text);
            titleTxt.getPaint().setFakeBoldText(true);
            titleTxt.setText(R.string.kk_im_msg);
            // 在房间对话框的IM标题栏设置按钮
            ImageView leftButton = (ImageView) titleBar.findViewById(R.id.back_btn);
            leftButton.setImageResource(R.drawable.kk_news_settings_selector);

            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A network type above zero counts as connected; otherwise a no-network toast
                    // is shown instead.
                    if (CommonUtil.getNetworkType(context) > 0) {
                        Intent intent = null;
                        try {
                            // Started for result with code 61, which onActivityResult checks. This
                            // cast requires context to be an Activity.
                            intent = new Intent(context, Class.forName("com.galmeto.meshow.main.more.ImSettingActivity"));
                            ((Activity) context).startActivityForResult(intent, 61);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }

                    } else
                        CommonUtil.showShortToastById(context, R.string.kk_error_no_network);

                }
            });
            //在房间对话框的右上角IM标题栏
            rightButton = (ImageView) titleBar.findViewById(R.id.right_bt);
            rightButton.setImageDrawable(context.getResources().getDrawable(R.drawable.kk_news_unread_selector));
            // Starts clickable only when some message is unread; onCountChanged keeps it current
            // after that.
            setRightButtonEnabled(UnreadCounter.initInstance().getTotalUnread() > 0);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap runs the controller's refresh and records two stat events.
                    clearConversations();

                    StatRemark.insertPage(context, "190", "19009");
                    StatRemark.insertPage(context, "190", "19010");
                }
            });
        }
    }

    /**
     * rightButton exists only when the title bar was set up; a transparent panel has none to
     * enable.
     */
    private void setRightButtonEnabled(boolean enabled) {
        if (rightButton != null)
            rightButton.setClickable(enabled);
    }

    private void clearConversations() {
        conversationController.refresh();
    }

    /**
     * Destroys the controller and removes this view from the unread counter's listeners.
     */
    public void release() {
        if (conversationController != null)
            conversationController.destroy();
        if (UnreadCounter.initInstance() != null)
            UnreadCounter.initInstance().removeListener(this);
    }

    private View createConversationList(View rootView) {
        // The same adapter backs both the controller and the list view. Registering the list view
        // as its observer below lets the list switch between empty and non-empty states on its
        // own.
        ConversationListAdapter listAdapter = new ConversationListAdapter(context);
        conversationController = ConversationListAdapter2.getInstance(listAdapter, options);
        ((ConversationListAdapter2) conversationController).bind(listAdapter, options);

        conversationList = new ConversationListView(context, listAdapter, rootView);
        conversationList.setClickListener(conversationListener);
        conversationList.setDismissListener(new BaseCallback() {
            @Override
            public void onCancel() {
                // After the list popup is dismissed, the adapter is refreshed 100 ms later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        conversationController.refreshAdapter();
                    }
                }, 100);

            }
        });
        conversationList.showPopup(anchorView);
        listAdapter.registerDataSetObserver(conversationList);

        // The controller's own item click does nothing; taps reach the panel through the list
        // view's click listener.
        conversationController.attach(new com.galmeto.bangim.app.common.conversation.ConversationClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        }, context);
        conversationList.setRemoveListener(new ConversationListView.ConversationRemoveListener() {
            @Override
            public void onRemove(int position) {
                // Network type 0 blocks removal and shows a message; otherwise the position goes
                // to the controller's selectItem.
                if (CommonUtil.getNetworkType(context) == 0) {
                    String noNetworkMessage = context.getString(R.string.kk_error_no_network);
                    CommonUtil.showMessage(context, noNetworkMessage);
                } else {
                    conversationController.selectItem(position);
                }
            }
        });

        return conversationList.getRootView();
    }

    public boolean isPopupShowing() {
        return this.popup.isShowing();
    }

    @Override
    public void onCountChanged(int count) {
        // Any positive count makes the right button clickable; zero makes it unclickable.
        setRightButtonEnabled(count > 0);
    }

    public void onKeyboardChanged(boolean visible, int height) {
        if (chatView != null)
            chatView.onKeyboardChanged(visible, height);
    }

    public void onActivityResult(long requestCode, int resultCode, Intent data) {
        // Only an OK result for code 61 updates the settings. Every result, including that one,
        // still reaches the chat view below.
        if(requestCode == 61 && resultCode == Activity.RESULT_OK){
            // Each extra falls back to 1 when it is missing.
            final int settingType = data.getIntExtra("im_setting_type", 1);
            final int limitActorLevel = data.getIntExtra("im_setting_limit_actor_level", 1);
            final int limitRichLevel = data.getIntExtra("im_setting_limit_rich_level", 1);

            // The server request is sent only when at least one value differs from the stored
            // settings.
            if (settingType != AppSettings.getInstance().getImSettingType() ||
                    limitActorLevel != AppSettings.getInstance().getImLimitActorLevel() ||
                    limitRichLevel != AppSettings.getInstance().getImLimitRichLevel()){

                // Level limits are sent only for setting type 3; other types send 0 for both.
                // Example: type 3 with levels 5 and 2 sends 5 and 2, while type 1 sends 0 and 0.
                TaskRegistry.getInstance().submit(new RankRequest3(context, settingType,
                        settingType == 3 ? limitActorLevel : 0,
                        settingType == 3 ? limitRichLevel : 0,
                        new ResultCallback<ResultCodeParser>() {

                            @Override
                            public void onResult(ResultCodeParser obj) {
                                // Local settings, including both limits as received, are saved
                                // only on code 0. One specific error code shows a failure toast,
                                // and any other code changes nothing.
                                if (obj.getCode() == 0) {
                                    AppSettings.getInstance().setImSettingType(settingType);
                                    AppSettings.getInstance().setImSettingLimitActorLevel(limitActorLevel);
                                    AppSettings.getInstance().setImSettingLimitRichLevel(limitRichLevel);
                                } else if (obj.getCode() == 55100002) {
                                    CommonUtil.showShortToastById(context, R.string.kk_im_setting_failed);
                                }
                            }
                        }));
            }
        }
        if (chatView != null)
            chatView.handleActivityResult(requestCode, resultCode, data);
    }
}

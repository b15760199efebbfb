/*
 * Chat detail view for one conversation that adjusts its layout to a DetailMode (DEFAULT, HORI,
 * NAMECARD or NEWS). initExtra finds the views, wires the title bar, the collapsed area and the
 * send action, and registers the view with UnreadCounter. The title-bar label then tracks the
 * unread count through onCountChanged. setViewMode must run after initExtra because it sets button
 * visibility and the paste menu on those views. onPanelStateChanged resizes the root panel, the
 * collapsed area and the keyboard spacer as the keyboard or gift panel opens and closes, with
 * different rules per mode. onDestroy hides the keyboard, tells the listener once, and unregisters
 * from UnreadCounter.
 */
package com.galmeto.meshow.im;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.bangim.app.common.view.MessageAdapter;
import com.galmeto.bangim.app.unread.UnreadCounter;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DeviceUtils;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.httpparser.ResultCodeParser;
import com.galmeto.meshow.room.sns.request.RankRequest3;

public class ImDetailView extends BaseImDetailView implements UnreadCounter.CountListener {


    /**
     * Called when the collapsed area is tapped in DEFAULT mode while the keyboard layout is
     * hidden.
     */
    CloseListener closeListener;
    private RightButtonListener rightButtonListener;

    public ImDetailView(Context context, String sessionId) {
        super(context, sessionId);
    }

    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    public void setRightButtonListener(RightButtonListener listener) {
        rightButtonListener = listener;
    }

    public void initLiveEntry() {
        // titleBar is assigned in initExtra, so this must be called after it.
        ImageView rightImg = (ImageView) titleBar.findViewById(R.id.right_bt);
        rightImg.setVisibility(View.GONE);
    }

    public void setViewMode(final DetailMode m) {
        mode = m;
        if (DetailMode.NAMECARD.equals(m) || DetailMode.NEWS.equals(m)) {
            cameraBtn.setVisibility(View.VISIBLE);
            pictureBtn.setVisibility(View.VISIBLE);
            navText.setText("");
            collapsedArea.setVisibility(View.GONE);
            // NAMECARD and NEWS give the root panel weight 1 so that it fills the space the hidden
            // collapsed area leaves.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView4.getLayoutParams();
            layoutParams.weight = 1;
            rootView4.setLayoutParams(layoutParams);
        }
        if (DetailMode.DEFAULT.equals(m)) {
            // In DEFAULT mode, below Lollipop, camera and picture buttons are hidden.
            if (CommonUtil.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
                cameraBtn.setVisibility(View.GONE);
                pictureBtn.setVisibility(View.GONE);
            }
            final ClipboardManager clipboard = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);

            // Long press on the input offers pasting the clipboard text at the cursor
            inputEdit.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final ImPasteMenuDialog dialog = new ImPasteMenuDialog(context);
                    // The menu only appears when the clipboard holds text that is not blank once
                    // trimmed, and that trimmed text is what gets pasted.
                    if (clipboard.getText() != null && !TextUtils.isEmpty(clipboard.getText().toString().trim()))
                        dialog.showAt((View) inputEdit.getParent(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String pastedText = clipboard.getText().toString().trim();
                                // With the cursor at the end the text is appended; otherwise the
                                // selected range is replaced. Example: "abcd" with selection 1 to
                                // 3, pasting "X", gives "aXd" with the cursor at 2.
                                if (inputEdit.getSelectionStart() == inputEdit.getText().length()) {
                                    inputEdit.append(pastedText);
                                } else {
                                    int cursorPosition = inputEdit.getSelectionStart();
                                    inputEdit.setText(inputEdit.getText().subSequence(0, cursorPosition) + pastedText +
                                            inputEdit.getText().subSequence(inputEdit.getSelectionEnd(), inputEdit.getText().length()));
                                    inputEdit.setSelection(cursorPosition + pastedText.length());
                                }
                                dialog.dismiss();
                            }
                        });

                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
        }

        if (DetailMode.HORI.equals(m)) {
            ViewGroup.LayoutParams params = rootView4.getLayoutParams();
            // HORI uses the fixed defaultHeight of 310dp.
            params.height = defaultHeight;
            rootView4.setLayoutParams(params);
        }

        // Fills in the nav label at once instead of waiting for the next counter change.
        onCountChanged(UnreadCounter.initInstance().getTotalUnread());
    }

    @Override
    public void onCountChanged(int total) {
        // Unread messages in other conversations: total minus this one. Example: total 12 and this
        // conversation 5 give 7.
        int unreadCount = total - UnreadCounter.initInstance().getUnreadCount(conversationId);
        if (DetailMode.NEWS.equals(mode)) {

            // NEWS mode adds the counter's unreadTotal field on top of the other conversations'
            // count.
            setUnreadCount(unreadCount + UnreadCounter.initInstance().unreadTotal);
        } else if (DetailMode.NAMECARD.equals(mode)) {

            navText.setText("");
        } else {

            setUnreadCount(unreadCount);
        }
    }

    private RelativeLayout keyboardLayout;

    private View titleBar;
    private View listArea;

    private View rootView4;
    private View collapsedArea;

    /**
     * 185dp until onPanelStateChanged reports a real keyboard height; toggleGiftPanel uses it to
     * size the panel as if a keyboard were up.
     */
    int keyboardHeight;

    private TextView titleText;
    private TextView navText;

    @Override
    protected void initExtra() {
        keyboardHeight = CommonUtil.dpToPxCtx(context, 185.0f);
        rootView4 = getRootView().findViewById(R.id.root_view);

        collapsedArea = getRootView().findViewById(R.id.is_not_full);
        collapsedArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In DEFAULT mode, a tap while the keyboard layout shows only collapses the panel;
                // otherwise it closes the view.
                if (DetailMode.DEFAULT.equals(mode)) {

                    if (keyboardLayout.isShown()) {

                        onPanelStateChanged(false, 0);
                    } else {

                        // On devices where DeviceUtils.isMix2 is true, the keyboard is also hidden
                        // before the close listener runs.
                        if (DeviceUtils.isMix2()) {
                            hideKeyboard();
                        }

                        if (closeListener != null) {
                            closeListener.onClose();
                            // Clearing listener means a later onDestroy skips hideKeyboard and
                            // listener.onCancel.
                            listener = null;
                        }

                        hideKeyboard();
                    }
                } else if (DetailMode.HORI.equals(mode)) {

                    // In HORI mode the first tap dismisses the keyboard, and a tap with no
                    // keyboard destroys the view.
                    if (keyboardShown) {

                        hideKeyboard();
                    } else {

                        onDestroy();
                    }
                }
            }
        });
        keyboardLayout = (RelativeLayout) getRootView().findViewById(R.id.keyboard_layout);

        listArea = getRootView().findViewById(R.id.list_area);

        titleBar = getRootView().findViewById(R.id.title_bar);
        View back = titleBar.findViewById(R.id.back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onDestroy();
            }
        });

        navText = (TextView) titleBar.findViewById(R.id.nav_txt);
        navText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onDestroy();
            }
        });

        titleText = (TextView) titleBar.findViewById(R.id.kk_title_text);
        titleText.setText(userInfo.getNickname());

        View rightImg = titleBar.findViewById(R.id.right_bt);
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightButtonListener != null) {
                    rightButtonListener.onRightButtonClick();
                    // The stat page is recorded only when a right-button listener handled the tap.
                    StatRemark.insertPage(context, "190", "19002");
                }
            }
        });

        UnreadCounter.initInstance().addListener(this);

        // The gift button is shown only when the app config enables the live entry.
        if(AppSettings.getInstance().getAppConfig().isLiveEntryEnabled()){

            giftBtn.setVisibility(View.VISIBLE);
        }else{
            giftBtn.setVisibility(View.GONE);
        }

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME send action sends the text; false is returned so the editor's own
                // handling of the action is not suppressed.
                if (EditorInfo.IME_ACTION_SEND == actionId)
                    sendText();
                return false;
            }
        });
    }

    @Override
    protected void toggleGiftPanel(boolean visible) {
        super.toggleGiftPanel(visible);
        if (visible) {

            // Opening the gift panel reuses the keyboard spacer. In DEFAULT mode the last known
            // keyboardHeight is then passed on, so the layout matches an open keyboard.
            keyboardLayout.setVisibility(View.VISIBLE);
            ((TextView) sendBtn).setText(R.string.kk_send_gift);
            ((TextView) sendBtn).setTextColor(getContext().getResources().getColor(R.color.kk_ffffff));

            if (DetailMode.DEFAULT.equals(mode))
                onPanelStateChanged(true, keyboardHeight);
        } else {

            ((TextView) sendBtn).setText(R.string.kk_send);
            ((TextView) sendBtn).setTextColor(getContext().getResources().getColor(R.color.kk_ffffff));
            // Outside DEFAULT the spacer is hidden here; in DEFAULT it is left for
            // onPanelStateChanged.
            if (!DetailMode.DEFAULT.equals(mode))
                keyboardLayout.setVisibility(View.GONE);
            inputEdit.requestFocus();
        }
    }

    public void requestLiveStatus() {

        // Only destroys the view; ImPopup.release calls this 100ms after it is called.
        onDestroy();
    }

    /**
     * Request code for the settings activity started in onSettingCancel.
     */
    private final int requestCode = 11;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // listener is null once the collapsed-area close path or an earlier onDestroy has run, so
        // onCancel fires at most once.
        if (listener != null) {
            hideKeyboard();

            listener.onCancel();
            listener = null;
        }
        if (UnreadCounter.initInstance() != null)
            UnreadCounter.initInstance().removeListener(this);
    }


    public void setUnreadCount(int count) {
        // 0 shows the plain label, 1 to 99 show the number, and any other value shows "99+", e.g.
        // 150 gives "99+".
        if (count == 0)
            navText.setText(R.string.kk_im_msg);
        else if (count <= 99 && count > 0) {

            navText.setText(String.format(context.getString(R.string.kk_im_nav_count), "" + count));
        } else {

            navText.setText(String.format(context.getString(R.string.kk_im_nav_count), "99+"));
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.kk_meshow_im_detail;
    }


    @Override
    public int getHintText() {
        return R.string.kk_room_edit_hint;
    }

    /**
     * Computed once when the class loads; both HORI layouts restore to this height.
     */
    public static final int defaultHeight = CommonUtil.dpToPx(310.0f);

    @Override
    protected void initView() {
        super.initView();
    }


    @Override
    public void onLiveClick(View liveBtn) {
        if (DetailMode.DEFAULT.equals(mode)) {
            // In DEFAULT mode the live button behaves like a tap on the collapsed area.
            collapsedArea.performClick();
        }
    }


    @Override
    public void onSettingCancel() {

        Intent intent = null;
        try {
            // Opens the settings activity by class name; its result has to reach this view's
            // onActivityResult, which ImPopup.handleActivityResult forwards to.
            intent = new Intent(context, Class.forName("com.galmeto.meshow.main.more.ImSettingActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public void onLimitSet(final int type, final int start, final int count) {
        // Start and count are sent only for type 3, and other types send 0 for both. The given
        // values are still stored on success. Example: type 1, start 20, count 5 sends (1, 0, 0)
        // and stores 1, 20, 5. Code 0 counts as success, 55100002 shows a toast, and any other
        // code is silent.
        TaskRegistry.getInstance().submit(new RankRequest3(context, type, type == 3 ? start : 0, type == 3 ? count : 0, new ResultCallback<ResultCodeParser>() {
            @Override
            public void onResult(ResultCodeParser result) {
                if (result.getCode() == 0L) {
                    AppSettings.getInstance().setImSettingType(type);
                    AppSettings.getInstance().setImSettingStart(start);
                    AppSettings.getInstance().setImSettingCount(count);
                } else {

                    if (result.getCode() == 55100002L) {

                        CommonUtil.showShortToastById(context, R.string.kk_im_setting_failed);
                    }
                }
            }
        }));
    }

    @Override
    protected MessageAdapter createAdapter() {
        return new ImAvatarProvider(getContext());
    }

    @Override
    public void notifyMsgChanged() {
        super.notifyMsgChanged();
        // titleText is null until initExtra runs, and the nickname may change with new messages.
        if (titleText != null)
            titleText.setText(userInfo.getNickname());
    }

    /**
     * Written by onPanelStateChanged and read by the collapsed-area tap in HORI mode.
     */
    boolean keyboardShown = false;

    @Override
    public void onPanelStateChanged(boolean isShown, int keyboardHeight) {
        keyboardShown = isShown;
        // HORI: with the keyboard up, only a 40dp input strip stays, lifted above the keyboard by
        // its bottom margin; when the keyboard closes, title, list and the 310dp height come back.
        if (DetailMode.HORI.equals(mode)) {

            if (isShown) {

                titleBar.setVisibility(View.GONE);
                listArea.setVisibility(View.GONE);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView4.getLayoutParams();
                params.height = CommonUtil.dpToPx(40.0f);
                params.bottomMargin = keyboardHeight;
                rootView4.setLayoutParams(params);
            } else {

                titleBar.setVisibility(View.VISIBLE);
                listArea.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView4.getLayoutParams();
                params.bottomMargin = 0;
                params.height = defaultHeight;
                rootView4.setLayoutParams(params);
            }
        } else if (DetailMode.DEFAULT.equals(mode)) {

            // Mix2 devices use the same strip approach with 83dp, and restore to 345dp.
            if (DeviceUtils.isMix2()) {
                if (isShown) {

                    titleBar.setVisibility(View.GONE);
                    listArea.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView4.getLayoutParams();
                    params.height = CommonUtil.dpToPx(83.0f);
                    params.bottomMargin = keyboardHeight;
                    rootView4.setLayoutParams(params);
                } else {

                    titleBar.setVisibility(View.VISIBLE);
                    listArea.setVisibility(View.VISIBLE);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView4.getLayoutParams();
                    params.bottomMargin = 0;
                    params.height = CommonUtil.dpToPx(345.0f);
                    rootView4.setLayoutParams(params);
                }
            } else {

                if (isShown) {

                    // Only a positive height is used, and it is kept for the gift panel to reuse.
                    if (keyboardHeight > 0 && keyboardLayout != null) {

                        keyboardLayout.setVisibility(View.VISIBLE);
                        this.keyboardHeight = keyboardHeight;
                        ImLogger.debug("dev", "keyboard height=" + keyboardHeight + ",density =" + AppConfig.density);
                        // Shrink the panel when it does not fit above the keyboard, else size the spacer above it
                        if (AppConfig.fallbackWidth - CommonUtil.getStatusBarHeight(context) - keyboardHeight <= rootView4.getHeight()) {
                            ViewGroup.LayoutParams params = rootView4.getLayoutParams();
                            // Example: fallbackWidth 1920, status bar 60, keyboard 800 give 1060
                            // free. A panel 1100 tall shrinks to 1060; a shorter panel keeps its
                            // height and the collapsed area takes the leftover.
                            params.height = AppConfig.fallbackWidth - CommonUtil.getStatusBarHeight(context) - keyboardHeight;
                            rootView4.setLayoutParams(params);
                        } else {

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppConfig.getScreenHeight() - CommonUtil.getStatusBarHeight(context) - keyboardHeight - rootView4.getHeight());
                            collapsedArea.setLayoutParams(params);
                        }
                        ViewGroup.LayoutParams params = keyboardLayout.getLayoutParams();
                        params.height = keyboardHeight;
                        keyboardLayout.setLayoutParams(params);
                    }

                    titleBar.setVisibility(View.INVISIBLE);
                    rootView4.setBackgroundResource(R.drawable.kk_wechat_detail_pop_bg);
                    // Keeps the newest message visible once the panel has moved up.
                    scrollToBottom();
                } else {
                    // Nothing is reset while the gift button is selected, so the gift panel stays
                    // in place when the keyboard closes.
                    if (!giftBtn.isSelected()) {

                        // Weight 1 with zero height lets the collapsed area take whatever space
                        // the panel leaves.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                        params.weight = 1;
                        collapsedArea.setLayoutParams(params);
                        keyboardLayout.setVisibility(View.GONE);

                        titleBar.setVisibility(View.VISIBLE);
                        rootView4.setBackgroundResource(R.color.kk_wechat_background);
                        inputEdit.clearFocus();
                    }
                }
                // The base class is told only in the DEFAULT branch without the Mix2 layout.
                super.onPanelStateChanged(isShown, keyboardHeight);
            }
        } else {

            // NAMECARD and NEWS only hide the spacer when the keyboard appears.
            if (isShown) {
                keyboardLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void openPicker() {
        // The picker needs a bound phone, and the camera is blocked while photo upload is
        // restricted; each shows a dialog instead.
        if (CommonUtil.needBindPhone()) {
            CommonUtil.showBindPhoneDialog(context, R.string.kk_chat_check_phone_hint);
        } else {
            super.openPicker();
        }
    }

    @Override
    protected void openCamera() {
        if (CommonUtil.isPhotoUploadRestricted()) {
            CommonUtil.showMessageDialog(context, R.string.kk_im_v3_limit);
        } else {
            super.openCamera();
        }
    }

    @Override
    protected void showKeyboard(final InputMethodManager inputMethodManager) {

        if (DetailMode.DEFAULT.equals(mode)) {

            // In DEFAULT the soft input is forced on the main looper after 500ms; other modes use
            // the base behaviour.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
                }
            }, 500);
        } else {

            super.showKeyboard(inputMethodManager);
        }
    }

    public interface CloseListener {
        void onClose();
    }


    public interface RightButtonListener {
        void onRightButtonClick();
    }
}

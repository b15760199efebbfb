/*
 * Builds the settings panel for one one-to-one chat, identified by sessionId, and acts on its
 * controls. createView inflates the subclass layout once and wires the pin switch, block switch,
 * clear-history menu, report row and user card. Subclasses supply the layout, the menu item id,
 * the user and the animation value. State changes go to an optional SettingListener and navigation
 * to an optional ActionListener. The pin flag is stored locally on each toggle but reaches the
 * server only in release. Block results come back through the BlacklistCallback methods.
 */
package com.galmeto.bangim.app.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bangim.R;
import com.galmeto.bangim.app.common.BlacklistManager;
import com.galmeto.bangim.app.common.ChatUtils;
import com.galmeto.bangim.app.common.DbHolder;
import com.galmeto.bangim.app.common.userinfo.TopUserAddTask;
import com.galmeto.bangim.app.common.userinfo.TopUserRemoveTask;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.ContextMenu;
import com.galmeto.kkcommon.widget.SwitchButton;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

public abstract class BaseIMSettingPanel implements BlacklistManager.BlacklistCallback, PopupContent
{
    private static final String TAG = BaseIMSettingPanel.class.getSimpleName();
    /**
     * Optional: every use checks for null, so with no listener set these callbacks are simply
     * skipped.
     */
    SettingListener listener;
    private Context context;
    private View rootView;
    private String sessionId;
    private SwitchButton topSwitch;
    /**
     * Set through setTop and read only by getDefaultHeight to choose the panel height. It is
     * separate from the pin flag that createView reads from the database into a local variable.
     */
    private boolean isTop;
    private ActionListener actionListener;

    private CircleImageView avatarView;
    private ImageView actorLevelView;
    private ImageView richLevelView;

    /**
     * Bound to the context's main looper, so the blacklist callbacks show their toasts on the main
     * thread whichever thread calls them.
     */
    private Handler handler;

    public void setListener(SettingListener listener)
    {
        this.listener = listener;
    }

    public BaseIMSettingPanel(Context context, String sessionId)
    {
        this.context = context;
        this.sessionId = sessionId;
        this.handler = new Handler(context.getMainLooper());
    }

    public void setActionListener(ActionListener actionListener)
    {
        this.actionListener = actionListener;
    }

    /**
     * The success callbacks toast through handler. The failure callbacks below are empty, so a
     * failed block or unblock shows nothing, and the switch stays where the user left it.
     */
    @Override
    public void onAddSuccess(String identify)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                CommonUtil.showShortToastById(context, R.string.kk_im_shield_success);
            }
        });
    }

    @Override
    public void onAddFailed(String identify)
    {

    }

    @Override
    public void onRemoveSuccess(String identify)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                CommonUtil.showShortToastById(context, R.string.kk_im_cancel_shield_success);
            }
        });
    }

    @Override
    public void onRemoveFailed(String identify)
    {

    }

    /**
     * 布局id
     */
    public abstract int getLayoutId();

    /**
     * 清空记录菜单项的id
     */
    public abstract int getTitleRes();

    /**
     * 获取用户模型
     */
    public abstract PhotoAlbum getUser();

    /**
     * getAnimationStyle returns this value, so whatever a subclass gives here is what the popup
     * receives as its animation style.
     */
    public abstract int getMaxHeight();

    @Override
    public View createView()
    {
        // The view is built once and then cached. Later calls return it with its existing
        // listeners, so the database and blacklist states are read only on the first call.
        if (rootView != null)
        {
            return rootView;
        }
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        //back
        setupTitleBar(rootView);

        //top
        topSwitch = (SwitchButton) rootView.findViewById(R.id.set_top_btn);
        // setChecked runs before the listener is attached, so restoring the stored state neither
        // writes back to the database nor notifies anyone.
        boolean isTop = DbHolder.getDatabase().isConversationTop(sessionId);
        topSwitch.setChecked(isTop);
        topSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            // Each toggle is written to the local database at once, while the server receives only
            // the final state, sent from release.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                //add to db
                DbHolder.getDatabase().setConversationTop2(sessionId, isChecked);

                //server
                if (listener != null)
                {
                    listener.onTopChanged(isChecked);
                }

                StatRemark.insertPage(context, "191", "19102");
            }
        });

        //shield
        final SwitchButton shieldSwitch = (SwitchButton) rootView.findViewById(R.id.shield_btn);

        // The initial state comes from the blacklist manager and is also set before the listener
        // is attached, so it sends no request.
        if (BlacklistManager.getInstance().isInBlackList(sessionId))
        {
            shieldSwitch.setChecked(true);
        }
        else
        {
            shieldSwitch.setChecked(false);
        }

        shieldSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            // A toggle sends an add or remove request with this panel as the result callback. It
            // then tells both listeners straight away, without waiting for that result.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                //server
                if (isChecked)
                {
                    BlacklistManager.getInstance().addToBlackList(sessionId, BaseIMSettingPanel.this);
                }
                else
                {
                    BlacklistManager.getInstance().removeFromBlackList(sessionId, BaseIMSettingPanel.this);
                }

                //listener
                if (listener != null)
                {
                    listener.onShieldToggled(isChecked);
                }
                if (actionListener != null)
                {
                    actionListener.onShieldChanged(isChecked);
                }

                StatRemark.insertPage(context, "191", "19103");
            }
        });

        //clear
        TextView btnClearHistory = (TextView) rootView.findViewById(R.id.clear_history_tv_btn);
        btnClearHistory.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing is confirmed through a one-item context menu, whose item id comes from
                // getTitleRes.
                final ContextMenu menu = new ContextMenu(context);
                menu.setColorStyle(GlobalConfig.versionCode);
                menu.addItemWithId(R.string.kk_im_clear_history, R.color.kk_custom_dialog_btn_stake_color, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Only the local messages of the one-to-one conversation with sessionId
                        // are deleted. An error is only logged; success tells the history listener
                        // and then calls onBack.
                        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, sessionId);
                        conversation.deleteLocalMessage(new TIMCallBack()
                        {
                            @Override
                            public void onError(int code, String desc)
                            {
                                DebugLog.debug("deleteLocalMessage", "deleteLocalMessage " + sessionId + " ," + code + "," + desc);
                            }

                            @Override
                            public void onSuccess()
                            {
                                if (listener != null)
                                {
                                    listener.onHistoryCleared();
                                }

                                //view
                                if (actionListener != null)
                                {
                                    actionListener.onBack();
                                }
                            }
                        });

                        // The menu closes as soon as the delete starts, before its callback runs.
                        menu.dismiss();
                    }
                }, getTitleRes()).show();

                StatRemark.insertPage(context, "191", "19104");
            }
        });

        // bindUserInfo fills the user card only when getUser returns non-null. Otherwise the card
        // keeps its layout defaults and gets no click handler.
        bindUserInfo();
        //report

        rootView.findViewById(ResUtil.getResId("kk_im_detail_report_layout")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Acts only when both an action listener and a user are present. It reports the
                // user and then calls onClearHistory, the same call the back button makes.
                if (actionListener != null && getUser() != null)
                {
                    StatRemark.insertPage(context, "191", "19105");
                    actionListener.onReport(getUser());
                    actionListener.onClearHistory();
                }
            }
        });
        return rootView;
    }

    private void bindUserInfo()
    {
        avatarView = (CircleImageView) rootView.findViewById(ResUtil.getResId("kk_im_detail_avatar_image"));
        actorLevelView = (ImageView) rootView.findViewById(ResUtil.getResId("kk_im_detail_namecard_actorLv"));
        richLevelView = (ImageView) rootView.findViewById(ResUtil.getResId("kk_im_detail_namecard_richLv"));

        if (getUser() != null)
        {
            // Sex 0 selects the women's default avatar and any other value the men's. The default
            // appears only if loading the portrait fails.
            int defaultIconId = getUser().getSex() == 0 ? ResUtil.getDrawableId("kk_head_avatar_women") : ResUtil.getDrawableId("kk_head_avatar_men");
            Glide.with(context).load(getUser().getPortraitUrl()).centerCrop().error(defaultIconId).into(avatarView);

            TextView nameTv = (TextView) rootView.findViewById(ResUtil.getResId("kk_im_detail_namecard_name"));
            nameTv.setText(getUser().getNickName());

            // A result of -1 from either lookup is treated as having no icon for that level.
            int actorLevelIconId = CommonUtil.scaleDimenAlt(getUser().actorLevel);
            int richLevelIconId = CommonUtil.scaleDimen(getUser().getRichLevel());
            // The actor icon needs both an icon and an actor tag of 1. Otherwise it becomes
            // INVISIBLE and keeps its space, whereas a missing rich-level icon is set to GONE and
            // frees its space.
            if (actorLevelIconId != -1 && getUser().getActorTag() == 1)
            {
                actorLevelView.setImageResource(actorLevelIconId);
            }
            else
            {
                actorLevelView.setVisibility(View.INVISIBLE);
            }

            if (richLevelIconId != -1)
            {
                richLevelView.setImageResource(richLevelIconId);
            }
            else
            {
                richLevelView.setVisibility(View.GONE);
            }

            bindNameCardClick();
        }
    }

    private void bindNameCardClick()
    {
        rootView.findViewById(ResUtil.getResId("kk_im_detail_namecard_layout")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // While the application reports isLoaded, only a tip toast appears. Otherwise the
                // listener opens the name card and then receives onClearHistory.
                if (KKCommonApplication.getInstance().isLoaded())
                {
                    CommonUtil.showShortToastById(context, R.string.kk_im_setting_namecard_tip);
                }
                else if (actionListener != null)
                {
                    actionListener.onNameCardClick(context, getUser());
                    actionListener.onClearHistory();
                }
            }
        });
    }

    /**
     * The back button calls onClearHistory, not onBack. onBack is called only after a successful
     * history delete.
     */
    public void setupTitleBar(View v)
    {
        View titleBar = v.findViewById(R.id.title_bar);

        //返回
        ImageView btnBack = (ImageView) titleBar.findViewById(R.id.back_btn);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (actionListener != null)
                {
                    actionListener.onClearHistory();
                }
            }
        });

        //title
        TextView tvTitle = (TextView) titleBar.findViewById(R.id.kk_title_text);
        tvTitle.setText(R.string.kk_im_detail_setting_title);

        View btnMenu = titleBar.findViewById(R.id.right_bt);
        btnMenu.setVisibility(View.GONE);
    }

    /**
     * Needs createView to have run, since topSwitch is assigned there. It sends whatever pin state
     * the switch shows at release, whether or not the user changed it.
     */
    @Override
    public void release()
    {
        DebugLog.debug(TAG, "release");
        // The checked state is sent to the server on release: unchecked submits the remove task and
        // checked submits the add task.
        if (!topSwitch.isChecked())
        {
            // Only the remove task carries a callback, which logs the returned code. The add task
            // is submitted with no result handling.
            TaskRegistry.getInstance().submit(new TopUserRemoveTask(ChatUtils.parseImId(sessionId), new ResultCallback()
            {
                @Override
                public void onResult(BaseParser parser)
                {
                    DebugLog.debug(TAG, "SetTopPrivateSessionTask response p.ret = " + parser.getCode());
                }
            }));
        }
        else
        {
            TaskRegistry.getInstance().submit(new TopUserAddTask(ChatUtils.parseImId(sessionId)));
        }
    }

    @Override
    public int getWidth()
    {
        return 0;
    }

    @Override
    public int getHeight()
    {
        return 0;
    }

    @Override
    public int getDefaultWidth()
    {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDefaultHeight()
    {
        // When setTop(true) was called, the height is the fallback width minus the status bar:
        // 1920 and 72 give 1848. Otherwise it is a fixed 345 dp.
        final int statusBarHeight = CommonUtil.getStatusBarHeight(context);
        return isTop ? AppConfig.fallbackWidth - statusBarHeight : CommonUtil.dpToPxCtx(context, 345);
    }

    @Override
    public int getAnimationStyle()
    {
        return getMaxHeight();
    }

    @Override
    public Drawable getBackground()
    {
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public boolean isFocusable()
    {
        return true;
    }

    public void setTop(boolean top)
    {
        isTop = top;
    }

    /**
     * Navigation callbacks. The back button, the report row and the name card all invoke
     * onClearHistory.
     */
    public interface ActionListener
    {
        void onShieldChanged(boolean isShield);

        void onClearHistory();

        void onReport(PhotoAlbum userBean);

        void onNameCardClick(Context context, PhotoAlbum userBean);

        void onBack();
    }

    /**
     * Fired right after each switch change, or after a successful history delete.
     */
    public interface SettingListener
    {
        void onTopChanged(boolean isTop);

        void onShieldToggled(boolean isBlackList);

        void onHistoryCleared();
    }
}

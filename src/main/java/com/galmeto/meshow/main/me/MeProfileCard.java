/*
 * Renders the profile header: avatar, name, level icons, login prompt and stealth switch, all read
 * from AppSettings. The owner calls refreshUserInfo to redraw and passes app messages to
 * onFileDownloaded, onNameCardLoaded and onUserIdChanged. loadAvatar looks for a cached file named
 * from the avatar URL's hashCode; when the file is missing it starts a DownloadTask and shows a
 * placeholder, and onFileDownloaded swaps in the file once it arrives. A stealth-switch tap shows
 * the caller-owned loading dialog, which stays up until onUserIdChanged dismisses it.
 */
package com.galmeto.meshow.main.me;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.download.DownloadManager2;
import com.galmeto.kkcommon.download.DownloadTask;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.room.sns.HttpManager;

import java.io.File;

class MeProfileCard implements View.OnClickListener {
    private static final String TAG = MeProfileCard.class.getSimpleName();

    private Context context;
    private View rootView;

    private CircleImageView avatarView;
    private ImageView richLevelIcon;
    private ImageView richStartIcon;
    private TextView loginRegisterText;
    private TextView nicknameText;
    private View baseInfoPanel;

    private View stealthSwitchFrame;
    private TextView stealthSwitchText;

    /**
     * Owned and passed in by the caller and possibly null, so showMessageDialog and dismissDialog
     * both guard it.
     */
    private CustomProgressDialog loadingDialog;

    MeProfileCard(Context context, View rootView, CustomProgressDialog loadingDialog) {
        this.context = context;
        this.rootView = rootView;
        this.loadingDialog = loadingDialog;
        initViews();
    }

    private void initViews() {

        baseInfoPanel = rootView.findViewById(R.id.me_base_info);
        nicknameText = (TextView) rootView.findViewById(R.id.name_tv);

        avatarView = (CircleImageView) rootView.findViewById(R.id.me_img_head);
        loginRegisterText = (TextView) rootView.findViewById(R.id.me_tv_login_register);

        richLevelIcon = (ImageView) rootView.findViewById(R.id.rich_or_actor_lv);
        richStartIcon = (ImageView) rootView.findViewById(R.id.rich_image_start);

        stealthSwitchText = (TextView) rootView.findViewById(R.id.me_stealth_switch);
        stealthSwitchFrame = rootView.findViewById(R.id.me_stealth_switch_frame);

        nicknameText.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        loginRegisterText.setOnClickListener(this);
        stealthSwitchText.setOnClickListener(this);

        // Sets the visitor/member visibility once at construction; refreshUserInfo repeats this
        // toggle and also loads the avatar.
        if (AppSettings.getInstance().isVisitor()) {
            baseInfoPanel.setVisibility(View.GONE);
            loginRegisterText.setVisibility(View.VISIBLE);
        } else {
            baseInfoPanel.setVisibility(View.VISIBLE);
            loginRegisterText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_img_head:
            case R.id.name_tv:
                // Avatar and name share this branch. Visitors go to login; members open their own
                // user card, and the stat id depends on which view was tapped.
                if (AppSettings.getInstance().isVisitor()) {
                    Intent intent = new Intent(context, UserLogin.class);
                    context.startActivity(intent);
                } else {
                    CommonUtil.startUserCard(context, AppSettings.getInstance().getUserId(),
                            false, false, AppSettings.getInstance().getAvatarUrl(),
                            AppSettings.getInstance().isRoomFlagActive());
                    if (v.getId() == R.id.name_tv) {
                        StatRemark.insertPage(context, "217", "21701");
                    } else {
                        StatRemark.insertPage(context, "217", "21702");
                    }
                }
                break;
            case R.id.me_stealth_switch:
                // The dialog shown here is dismissed only by dismissDialog, which onUserIdChanged
                // calls.
                showMessageDialog(R.string.kk_stealth_switch);
                HttpManager.getInstance().buildPingRequest();
                break;

            case R.id.me_tv_login_register:
                Intent intent = new Intent(context, UserLogin.class);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * msg is a string resource id, resolved through the context.
     */
    private void showMessageDialog(int msg) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(context.getString(msg));
            loadingDialog.show();
        }
    }

    private void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    void refreshUserInfo() {
        if (AppSettings.getInstance().isVisitor()) {
            //游客
            avatarView.setDrawBackground(true);
            avatarView.setImageResource(R.drawable.kk_head_avatar_nosex);
            loginRegisterText.setVisibility(View.VISIBLE);
            baseInfoPanel.setVisibility(View.GONE);
        } else {
            loginRegisterText.setVisibility(View.GONE);
            baseInfoPanel.setVisibility(View.VISIBLE);
            loadAvatar();
        }
    }

    private void loadAvatar() {
        String avatarUrl = AppSettings.getInstance().getAvatarUrl();
        UserInfo2 userInfo = AppSettings.getInstance().getUserInfo();
        // The cached file is used only when the URL is non-empty and storage is mounted; otherwise
        // a default avatar is drawn based on sex.
        if (!TextUtils.isEmpty(avatarUrl) && CommonUtil.isSdCardMounted()) {
            // The same URL always maps to the same path, and onFileDownloaded and onNameCardLoaded
            // build the path the same way; a negative hash keeps its minus sign in the file name.
            final String FILE_NAME = AppConfig.avatarCacheDir + avatarUrl.hashCode();
            File f = new File(FILE_NAME);
            if (f.exists()) {
                avatarView.setDrawBackground(true);
                avatarView.setImageURI(Uri.parse(FILE_NAME));
            } else {
                // The download writes to the exact path checked above. The placeholder stays until
                // onFileDownloaded sees the finished task.
                DownloadTask bookTask = new DownloadTask(avatarUrl, f.getAbsolutePath());
                DownloadManager2.getInstance().startDownload(bookTask);
                avatarView.setDrawBackground(true);
                avatarView.setImageResource(R.drawable.kk_head_avatar_nosex);
            }
        } else {
            // drawable default image
            if (userInfo != null) {
                avatarView.setDrawBackground(true);
                // A sex of 1 selects the men avatar; every other value selects the women avatar.
                if (userInfo.getSex() == 1) {
                    avatarView.setImageResource(R.drawable.kk_head_avatar_men);
                } else {
                    avatarView.setImageResource(R.drawable.kk_head_avatar_women);
                }
            } else {
                avatarView.setDrawBackground(true);
                avatarView.setImageResource(R.drawable.kk_head_avatar_nosex);
            }

        }
        loginRegisterText.setVisibility(View.GONE);
        // The name text is changed only when user info is present; otherwise the previous text
        // stays.
        if (userInfo != null) {
            nicknameText.setText(userInfo.getCountry());
        }
        updateLevelIcons(userInfo);
    }

    private void updateLevelIcons(UserInfo2 userInfo) {
        if (userInfo == null) {
            return;
        }
        // For actors, richLevelIcon shows the actor level mapped by scaleDimenAlt and
        // richStartIcon shows the rich level. For others, richLevelIcon shows the rich level and
        // richStartIcon is hidden. A mapping result of -1 hides that icon.
        if (userInfo.isActor()) {
            //show actor level & rich level
            int resid = CommonUtil.scaleDimenAlt(userInfo.actorLevel);
            if (resid != -1) {
                richLevelIcon.setVisibility(View.VISIBLE);
                richLevelIcon.setImageResource(resid);
            } else {
                richLevelIcon.setVisibility(View.GONE);
            }

            resid = CommonUtil.scaleDimen(userInfo.getRichLevel());
            if (resid != -1) {
                richStartIcon.setVisibility(View.VISIBLE);
                richStartIcon.setImageResource(resid);
            } else {
                richStartIcon.setVisibility(View.GONE);
            }
        } else {
            //just show richer
            int resid = CommonUtil.scaleDimen(userInfo.getRichLevel());
            if (resid != -1) {
                richLevelIcon.setVisibility(View.VISIBLE);
                richLevelIcon.setImageResource(resid);
            } else {
                richLevelIcon.setVisibility(View.GONE);
            }
            richStartIcon.setVisibility(View.GONE);
        }
    }

    void onFileDownloaded(AppMessage message) {
        DebugLog.verbose(TAG, "onMsg->FILE_DOWNLOAD_COMPLETE");
        // Only an rc of 0 is handled, and the data is then taken to be the DownloadTask.
        if (message.getRc() == 0) {
            DownloadTask task = (DownloadTask) message.getData();
            String avatarUrl = AppSettings.getInstance().getAvatarUrl();
            // Matching against the current avatar URL keeps a download for an older avatar, or one
            // that finishes after the user became a visitor, from replacing the image.
            if (!AppSettings.getInstance().isVisitor() && !TextUtils.isEmpty(avatarUrl) && avatarUrl.equals(task.getUrl())) {
                final String FILE_NAME = AppConfig.avatarCacheDir + avatarUrl.hashCode();
                File f = new File(FILE_NAME);
                if (f.exists() && avatarView != null) {
                    String fileUri = FILE_NAME;
                    DebugLog.verbose(TAG, "FILE_DOWNLOAD_COMPLETE---setImageURI----" + fileUri);
                    avatarView.setDrawBackground(true);
                    avatarView.setImageURI(Uri.parse(fileUri));
                }
            }
        }
    }

    /**
     * Acts only on name-card data for the signed-in user's id; data for other users is ignored.
     */
    void onNameCardLoaded(AppMessage message) {
        PhotoAlbum pa = (PhotoAlbum) message.getData();
        pa = pa.copy3();
        if (pa != null && pa.getUserId() == (AppSettings.getInstance().getUserId())) {
            String avatarUrl = pa.getPortraitUrl();
            DebugLog.verbose(TAG, "avatar---" + avatarUrl);
            // Uses the portrait URL from the name card rather than the AppSettings avatar URL, and
            // shows it only if that file is already cached; no download starts here.
            if (!AppSettings.getInstance().isVisitor() && !TextUtils.isEmpty(avatarUrl)) {
                final String FILE_NAME = AppConfig.avatarCacheDir + avatarUrl.hashCode();
                File f = new File(FILE_NAME);
                if (f.exists() && avatarView != null) {
                    avatarView.setDrawBackground(true);
                    String uri = FILE_NAME;
                    DebugLog.verbose(TAG, "HTTP_VIEW_NAMECARD---" + "setImageURI---" + uri);
                    avatarView.setImageURI(Uri.parse(uri));
                }
            }
            // pa is passed where a UserInfo2 is expected, so the level icons follow the name
            // card's levels.
            updateLevelIcons(pa);
            refreshStealthSwitch();
        }
    }

    /**
     * 刷新隐身开关
     */
    void refreshStealthSwitch() {
        if (stealthSwitchText == null || stealthSwitchFrame == null) {
            return;
        }
        // The frame is hidden unless stealth is available. When stealth is on it shows the "_c"
        // background with the uninvisible text; when off, the "_n" background with the invisible
        // text. The text colour is the same in both states.
        if (AppSettings.getInstance().isStealthAvailable()) {
            stealthSwitchFrame.setVisibility(View.VISIBLE);
            if (AppSettings.getInstance().isStealthOn()) {
                stealthSwitchFrame.setBackground(context.getResources().getDrawable(R.drawable.kk_me_invisible_btn_c));
                stealthSwitchText.setTextColor(context.getResources().getColor(R.color.kk_style_color));
                stealthSwitchText.setText(context.getString(R.string.kk_me_uninvisible));
            } else {
                stealthSwitchFrame.setBackground(context.getResources().getDrawable(R.drawable.kk_me_invisible_btn_n));
                stealthSwitchText.setTextColor(context.getResources().getColor(R.color.kk_style_color));
                stealthSwitchText.setText(context.getString(R.string.kk_me_invisible));
            }
        } else {
            stealthSwitchFrame.setVisibility(View.GONE);
        }

    }

    /**
     * Any user-id change dismisses the loading dialog, but the stealth switch is redrawn only when
     * the new id is 0.
     */
    void onUserIdChanged(long currentUserId) {
        dismissDialog();
        if (currentUserId == 0) {
            refreshStealthSwitch();
        }
    }
}

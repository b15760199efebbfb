/*
 * Activity screen where the signed-in user edits their profile card: nickname, bio, gender, city
 * and avatar. onCreate seeds a working UserInfo2 from AppSettings. Gender and city changes only
 * touch that copy until submitChanges, run on back or the left button, compares it with
 * AppSettings and sends one profile update if anything differs. Nickname and bio are sent straight
 * from their dialogs. An avatar goes camera or gallery, then crop, then upload through
 * onActivityResult. Replies arrive asynchronously in onMsg, which writes accepted values back to
 * AppSettings and redraws the views.
 */
package com.galmeto.meshow.main.mynamecard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.download.DownloadManager2;
import com.galmeto.kkcommon.download.DownloadRequest;
import com.galmeto.kkcommon.download.DownloadTask;
import com.galmeto.kkcommon.download.UploadManager2;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.struct.Photo;
import com.galmeto.kkcommon.struct.SortableItem;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.ContextMenu;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.upload.UploadTask2;
import sensitive.word.filter.SensitiveWordFilter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyNameCardEdit extends BaseActivity implements MessageCenter.MessageListener {

	private final String TAG = "MyNameCardEdit";

	/**
	 * Id returned by MessageCenter when registering in onCreate; onDestroy needs it to unregister
	 * this listener.
	 */
	private String listenerId;
	private TextView nickNameView;
	private ImageView avatarView;
	private ImageView sexView;
	private TextView cityView;
	private TextView desView;
	/**
	 * Working copy of pending edits: the country field carries the nickname and the level field
	 * the city id, as seeded in onCreate. submitChanges compares it with AppSettings, and onMsg
	 * replaces it with the server's UserInfo2 after a profile update.
	 */
	private UserInfo2 userInfo;
	private Dialog dialog;
    /**
     * The crop output location handed to the crop and gallery intents; tempAvatarFile points at
     * the same path and is read back in the requestCrop branch when no data URI comes back.
     */
    private Uri avatarUri;
    private File tempAvatarFile;

    /**
     * Folder for full-size camera shots; cameraFile is the latest shot, assigned in takePhoto
     * before the camera starts so onActivityResult can find it.
     */
    private File cameraDir;
    private File cameraFile;

    /**
     * Choice inside the gender dialog (1 for man, 0 for woman); it reaches userInfo only when the
     * dialog is confirmed.
     */
    private int selectedSex;

    /**
     * Created afresh for each crop result and dismissed either by handler or by onMsg when the
     * upload reply arrives.
     */
    private ProgressDialog uploadDialog;
	
	// 设置所在城市
	private final int requestCity = 1;
	// 设置头像需要
	private final int requestCamera = 2;
    /**
     * Request codes must stay distinct because onActivityResult routes on them alone.
     */
    private final int requestCrop = 4;

    /**
     * The second constant is compared with Build.BRAND in pickGalleryAvatar so that brand's picker
     * gets no crop extra.
     */
    private final String brandXiaomi = "Xiaomi";
    private final String brandMeizu = "Meizu";

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (uploadDialog != null && uploadDialog.isShowing()) {
				uploadDialog.dismiss();
			}
            Photo photo = (Photo) msg.obj;
			AppSettings.getInstance().setAvatarUrl(photo.thumbUrl);
			refreshAvatar(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_meshow_mynamecard_edit);

		// Registered before any request is sent, so replies to profile updates, uploads and
		// downloads are not missed.
		listenerId = MessageCenter.getInstance().registerListener(this);
        initSensitivePattern();
        userInfo = new UserInfo2();
        // 将AppSettings里面的信息拷贝到userInfo里面.
        userInfo.setGender(AppSettings.getInstance().getUserGender());
		// The nickname goes into the country field and the city id into the level field;
		// submitChanges and onMsg read them back the same way.
		userInfo.setCountry(AppSettings.getInstance().getNickName());
		userInfo.setLevel(AppSettings.getInstance().getCityId());
		// The gender dialog starts from the stored gender, so opening it and cancelling changes
		// nothing.
		selectedSex = userInfo.getGender();
        cameraDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/" + "Camera");
        // Creates the camera folder up front; if it already exists, mkdirs just returns false and
        // the result is ignored.
        cameraDir.mkdirs();
        // initViews must run before fillUserInfo because fillUserInfo writes into the views it
        // looks up.
        initViews();
		fillUserInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatRemark.insertPage(this, "116", "99");
	}

    private Pattern sensitivePattern;

    private void initSensitivePattern() {
        // Builds one alternation regex from the comma-separated list. For "a,b" the builder grows
        // to "(a|b|", and the trailing "|" is swapped for ")" to give "(a|b)".
        StringBuilder sb = new StringBuilder("(");
        String sensitiveWords = "KK\u935e\u535e\u6437,\u7039\u6a3b\u67df,\u6769\u612f\u60c0,\u6d60\uff47\u608a,\u7039\u3221\u6e47,\u7eeb\u5d07\ue745,\u704f\u5fd5\u80cc,\u5bb8\uff04\ue178,\u7ee0\uff04\u608a,kktv,kktv1,kktv2,kktv3,kktv4,kktv5,kktv6,kktv7,kktv8,kktv9,kk\u935e\u535e\u6437";
        String[] arr = sensitiveWords.split(",");

        // Words are appended without quoting, so any regex metacharacter in a word acts as syntax,
        // and the compiled pattern is case-sensitive.
        for (String word: arr) {
            sb.append(word+"|");
        }

        sb.replace(sb.length()-1, sb.length(), ")");
        sensitivePattern = Pattern.compile(sb.toString());
    }
	
	@Override
	protected void onDestroy() {
		DebugLog.info(TAG, "onDestroy");
		super.onDestroy();
		// Unregistering stops further onMsg calls once the views below are nulled.
		MessageCenter.getInstance().unregisterListener(listenerId);
		if (handler != null) {
			// Drops the 200 ms avatar redraw that onMsg may have posted, so it cannot run after
			// the activity is destroyed.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		listenerId = null;
		nickNameView = null;
		avatarView = null;
		sexView = null;
		cityView = null;
		userInfo = null;
	}
	
	private void initViews () {
		((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_namecard_edit_title);

		((ImageView)findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Pending gender and city edits are submitted before the screen closes; after
                // finish there is no later chance.
                submitChanges();
                finish();
				StatRemark.insertPage(MyNameCardEdit.this, "116", "98");
			}
		});
		// The right title button is hidden but keeps its space, so the title layout does not
		// shift.
		findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);
	    nickNameView = (TextView)findViewById(R.id.nick_name);
	    sexView = (ImageView)findViewById(R.id.sex);
	    cityView = (TextView)findViewById(R.id.city);
	    
	    //头像
	    avatarView = (ImageView)findViewById(R.id.avatar);
	    String tempAvatarPath = AppConfig.avatarCacheDir + "tempAvatar.jpg";
	    // Same path as tempAvatarFile, as a file URI; croppers write the cropped avatar here.
	    avatarUri = Uri.parse("file:///" + tempAvatarPath);
        tempAvatarFile = new File(tempAvatarPath);
        // The crop target folder must exist before any cropper tries to write into it.
        if (!tempAvatarFile.getParentFile().exists()) {
        	tempAvatarFile.getParentFile().mkdirs();
        }
		desView = (TextView)findViewById(R.id.des);
	    // With the room flag active, the city row and its divider are removed entirely, so city
	    // cannot be edited.
	    if (AppSettings.getInstance().isRoomFlagActive()) {
			findViewById(R.id.city_layout).setVisibility(View.GONE);
			findViewById(R.id.city_line).setVisibility(View.GONE);
		}
	}
	
	private void fillUserInfo () {
		// Reads from AppSettings, not from userInfo, so it shows the last confirmed values; onMsg
		// calls it again after a successful login.
		nickNameView.setText(AppSettings.getInstance().getNickName());

		desView.setText(AppSettings.getInstance().getUserProfile().getBio());

		refreshAvatar(false);
		
	    // Gender 1 shows the man icon; any other value shows the women icon.
	    int sexResId = (AppSettings.getInstance().getUserGender() == 1)?R.drawable.kk_sex_icon_man:R.drawable.kk_sex_icon_women;
        sexView.setImageResource(sexResId);

        int cityId = AppSettings.getInstance().getCityId();
	    // City id 0 is treated as unset and shown as empty text.
	    if (cityId != 0) {
	    	cityView.setText(CommonUtil.getRegionName(this, cityId,false));
	    } else {
	    	cityView.setText("");
	    }
	}
	
	/**
	 * refreshSex picks whose gender chooses the default image: the pending userInfo after the
	 * gender dialog, otherwise the stored gender. A real avatar comes from a local cache file or
	 * from a download started here.
	 */
	private void refreshAvatar(boolean refreshSex) {
		if (avatarView != null) {
		    String headImg = AppSettings.getInstance().getAvatarUrl();
		    int avatarDefaultRes;
		    if (refreshSex) {
                avatarDefaultRes = (userInfo.getGender() == 1) ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;
            }else {
                avatarDefaultRes = (AppSettings.getInstance().getUserGender() == 1) ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;
            }
		    if (headImg == null || "".equals(headImg) || !headImg.startsWith("http://") || !CommonUtil.isSdCardMounted()) {
				avatarView.setImageResource(avatarDefaultRes);
			} else {
				// The cache file name is the URL's hashCode, so one URL always maps to one file;
				// the 202 case in onMsg rebuilds the same path to find the finished download.
				String path = AppConfig.avatarCacheDir + headImg.hashCode();
				File file = new File(path);
				if (file.exists()) {
					Uri uri = Uri.parse(path);
					avatarView.setImageURI(uri);
				} else {
					// Shows the default image while the download runs; the 202 reply in onMsg
					// swaps in the file once it exists.
					DownloadTask task = new DownloadTask(headImg, path);
					DownloadManager2.getInstance().startDownload(task);
					avatarView.setImageResource(avatarDefaultRes);
				}
			}
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child activities are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case requestCity:
                if (null != data) {
                    SortableItem levelItem = (SortableItem) data
                            .getSerializableExtra("cityId");
                    if (null != levelItem) {
                        // The picked SortableItem's rank carries the city id; it stays pending in
                        // userInfo until submitChanges.
                        int cityId = levelItem.rank;
                        userInfo.setLevel(cityId);
                        String cityName = CommonUtil.getRegionName(this, cityId,false);
                        cityView.setText(cityName);
                    }
                }
                break;
            case requestCamera:
                // The camera wrote the full-size shot to cameraFile. This step chains into a
                // square crop that writes a JPEG to avatarUri; return-data false means the result
                // is read from that file, not from the intent.
                if (null != cameraFile && cameraFile.exists()) {
                    try {
						Intent intent = new Intent("com.android.camera.action.CROP");
						intent.setDataAndType(Uri.fromFile(cameraFile), "image/*");
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", 4);
						intent.putExtra("aspectY", 4);
						intent.putExtra("scale", true);
						intent.putExtra("return-data", false);
						intent.putExtra("output", avatarUri);
						intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
						intent.putExtra("noFaceDetection", true);
						startActivityForResult(intent, requestCrop);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.showShortToastById(this, R.string.kk_upload_failed);
                    }
                } else {
                    CommonUtil.showShortToastById(this, R.string.kk_error_file_not_found);
                }
                break;

            case requestCrop:
                uploadDialog = new ProgressDialog(this);
                uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                uploadDialog.setCanceledOnTouchOutside(false);
                uploadDialog.setCancelable(true);
                String imagePath = null;
                // Before KitKat the cropped image is always the temp file. Later, a data URI, as a
                // gallery pick may return, is resolved to a real path; with no URI, the temp file
                // is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    imagePath = tempAvatarFile.getAbsolutePath();
                } else {
                    Uri selectedImageUri = null;
                    if (data != null) {
                        selectedImageUri = data.getData();
                    }
                    if (selectedImageUri == null) {
                        imagePath = tempAvatarFile.getAbsolutePath();
                    } else {
                        imagePath = CommonUtil.getRealPathFromUri(this,
                                selectedImageUri);
                    }
                }
                final DownloadRequest request = new DownloadRequest(imagePath, 0);

                uploadDialog.setMessage(getResources().getString(
                        R.string.kk_uploading));

                // Cancelling the progress dialog cancels the upload through UploadManager2, using
                // the same request object that was started.
                uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        DebugLog.info(TAG, " ==>ProgressDialog onCancel");
                        UploadManager2.getInstance().cancelTask(request);
                    }
                });

                request.setContext(this);
                // The progress dialog serves as the percent view, so upload progress is drawn in
                // it.
                request.setPercentView(uploadDialog);
				UploadTask2.create().startUpload(request);
                // The dialog is closed either by handler or by onMsg when the upload reply
                // arrives.
                uploadDialog.show();
                break;
        }
    }

	@Override
	public void onBackPressed() {
		// Submitted before super, because super.onBackPressed finishes the activity.
		submitChanges();
		super.onBackPressed();
		StatRemark.insertPage(MyNameCardEdit.this, "116", "97");
	}
	
	/**
	 * Sends one profile update if gender, nickname (country field) or city (level field) differ
	 * from AppSettings. A null nickname and a city of 0 never count as changes. Without a session
	 * token, or when the network type is 0, only a toast is shown and the edits are lost as the
	 * screen closes.
	 */
	private void submitChanges() {
		boolean needSubmit = false;
		if (userInfo.getGender() != AppSettings.getInstance().getUserGender())
		{
			needSubmit = true;
		}
		
		if (userInfo.getCountry() != null && !userInfo.getCountry().equals(AppSettings.getInstance().getNickName())) 
		{
			needSubmit = true;
		}
		
		if (userInfo.getLevel() != 0 && userInfo.getLevel() != AppSettings.getInstance().getCityId())
		{
			needSubmit = true;
		}
		
		if (needSubmit) {
			if (AppSettings.getInstance().getSessionToken() == null) {
				CommonUtil.showShortToastById(MyNameCardEdit.this, R.string.kk_login_not_yet);
            } else if(CommonUtil.getNetworkType(MyNameCardEdit.this) == 0) {
            	CommonUtil.showShortToastById(MyNameCardEdit.this, R.string.kk_error_no_network);
            } else {
				// The whole pending userInfo is sent, and its reply is handled in the 10005002
				// case of onMsg.
				HttpManager.getInstance().buildProfileUpdate(userInfo);
			}
		}
	}
	
	public void onDesClick(View v) {
		// Users who must bind a phone first get the bind dialog instead of the editor.
		if(CommonUtil.isLoginRequired()){
			CommonUtil.showBindPhoneDialog(this, R.string.kk_chat_check_phone_profile);
			return;
		}
		// The dialog field is shared with onNameClick, so only one text editor is open at a time.
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		dialog = new Dialog(MyNameCardEdit.this, R.style.Theme_KKDialog);
		dialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(MyNameCardEdit.this).inflate(R.layout.kk_meshow_name_card_dialog, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(R.string.kk_edit_des);
		
		EditInputLayout editInputLayout = (EditInputLayout) view.findViewById(R.id.name_card_old);
		final EditText nickName = (EditText) editInputLayout.findViewById(R.id.edt_input);
		nickName.setText(AppSettings.getInstance().getUserProfile().getBio());
        nickName.setSelectAllOnFocus(true); //设置编辑框里面的文字整个选中
        nickName.setHint(R.string.kk_edit_des_hint);
        nickName.setHeight(CommonUtil.dpToPxCtx(this,90.0F));
        nickName.setLines(3);
        // Bio is capped at 40 characters, with a visible counter.
        editInputLayout.setMaxLength(40).showCount();
		
		Button positiveButton = (Button) view.findViewById(R.id.positive_button);
		positiveButton.setText(R.string.kk_save);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				// Whatever is typed here is sent as the bio, untrimmed and without any checks.
				final String changeNickName = nickName.getText().toString();
			    // Starts from the stored values rather than the pending userInfo, so pending
			    // gender or city changes are not sent with this bio update.
			    UserInfo2 userInfo = buildUserInfo();
                userInfo.setBio(changeNickName);
			    HttpManager.getInstance().buildProfileUpdate(userInfo);
				// The dialog stays open; onMsg closes it once the update succeeds.
				StatRemark.insertPage(MyNameCardEdit.this, "116", "11605");
			}
		});			
		dialog.setContentView(view);
		dialog.show();
		nickName.requestFocus();
		StatRemark.insertPage(MyNameCardEdit.this, "116", "11609");
	}
	
	@SuppressLint("InflateParams") 
	public void onNameClick(View v) {
		if(CommonUtil.isLoginRequired()){
			CommonUtil.showBindPhoneDialog(this, R.string.kk_chat_check_phone_profile);
			return;
		}
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		dialog = new Dialog(MyNameCardEdit.this, R.style.Theme_KKDialog);
		dialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(MyNameCardEdit.this).inflate(R.layout.kk_meshow_name_card_dialog, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(R.string.kk_edit_name);
		
		EditInputLayout editInputLayout = (EditInputLayout) view.findViewById(R.id.name_card_old);
		final EditText nickName = (EditText) editInputLayout.findViewById(R.id.edt_input);
		nickName.setText(AppSettings.getInstance().getNickName());
        nickName.setSelectAllOnFocus(true); //设置编辑框里面的文字整个选中
        nickName.setHint(R.string.kk_edit_name_hint);
        nickName.setSingleLine(true);
        nickName.setLines(1);
		// Nickname input is capped at 10 characters, with no counter shown.
		editInputLayout.setMaxLength(10);
		Button positiveButton = (Button) view.findViewById(R.id.positive_button);
		positiveButton.setText(R.string.kk_save);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			private SensitiveWordFilter wordFilter;

			@Override
			public void onClick(View v) {
				String changeNickName = nickName.getText().toString();
				DebugLog.info(TAG, "change to ->" + changeNickName);
				if (changeNickName == null || "".equals(changeNickName.trim())) {
					CommonUtil.showShortToastById(
							MyNameCardEdit.this,
							R.string.kk_name_cant_null);
				} else if (changeNickName.trim().length() < 3) {
					CommonUtil.showShortToast(
							MyNameCardEdit.this,
							getString(R.string.kk_nick_name_length_min_tip, String.valueOf(3)));
				} else {
					// The word dictionary is loaded from assets on first use; an IOException is
					// only logged and checking carries on.
					if (!wordFilter.isLoaded()) {
						try {
							wordFilter.load(getAssets().open("kktv/words.dict"));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Flags the name if the dictionary filter reports any sensitive word or the
					// built-in pattern matches anywhere in the untrimmed text.
					String sesitiveWord = wordFilter
							.filter(changeNickName,
									'*').getSensitiveWords();
					Matcher matcher = sensitivePattern.matcher(changeNickName);

                    if (matcher.find() || (sesitiveWord != null && sesitiveWord.length() > 0)) {
						CommonUtil.showShortToastById(
								MyNameCardEdit.this,
								R.string.kk_user_register_account_has_sensitive_sre);
					} else if (CommonUtil
									.hasMoreThanSixDigits(changeNickName)) {
						CommonUtil.showShortToast(MyNameCardEdit.this,
								getString(R.string.kk_name_series_number));
					} else {
						// An unchanged nickname just closes the dialog and sends no request.
						if (changeNickName.trim().equals(
								AppSettings.getInstance().getNickName())) { // 昵称没有改变
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            return;
                        }
                        // The progress dialog stays up until the 10005002 reply in onMsg dismisses
                        // it.
                        showNickProgress();
                        UserInfo2 userInfo = buildUserInfo();
							// The trimmed nickname is sent, so surrounding spaces never reach the
							// server.
							userInfo.setCountry(changeNickName.trim());
                            HttpManager.getInstance().buildProfileUpdate(userInfo);
                            StatRemark.insertPage(MyNameCardEdit.this, "116", "11605");
					}
				}
			}
		});			
		dialog.setContentView(view);
		dialog.show();
		nickName.requestFocus();
		StatRemark.insertPage(MyNameCardEdit.this, "116", "11604");
	}
	
	/**
	 * A fresh snapshot of the stored profile, independent of pending edits in the userInfo field;
	 * callers overwrite a single field before sending.
	 */
	private UserInfo2 buildUserInfo () {
		UserInfo2 userInfo = new UserInfo2();
		userInfo.setCountry(AppSettings.getInstance().getNickName());
		userInfo.setGender(AppSettings.getInstance().getUserGender());
		userInfo.setLevel(AppSettings.getInstance().getCityId());
		userInfo.setBio(AppSettings.getInstance().getUserProfile().getBio());
		return userInfo;
	}
	
	@SuppressLint("InflateParams") 
	public void onSexClick(View v) {
		DebugLog.info(TAG, "onSexClick");
		// Uses a local dialog, not the shared dialog field, so it is not blocked by an open text
		// editor and is not closed by onMsg.
		final Dialog dialog = new Dialog(this, R.style.Theme_KKDialog);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.kk_meshow_sex_select_window, null);
		
		Button nextBtn = (Button) view.findViewById(R.id.next_btn);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		final ImageView manChoice = (ImageView) view.findViewById(R.id.man_choice);
		final ImageView womenChoice = (ImageView) view.findViewById(R.id.woman_choice);
		dialog.setContentView(view);
		dialog.show();
		// The highlight follows selectedSex: 1 selects man, and any other value selects woman.
		if (selectedSex == 1) {
			manChoice.setImageResource(R.drawable.kk_select_sex_man_pressed);
			womenChoice.setImageResource(R.drawable.kk_select_sex_woman_normal);
		} else {
			womenChoice.setImageResource(R.drawable.kk_select_sex_woman_pressed);
			manChoice.setImageResource(R.drawable.kk_select_sex_man_normal);
		}
		
		manChoice.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				manChoice.setImageResource(R.drawable.kk_select_sex_man_pressed);
				womenChoice.setImageResource(R.drawable.kk_select_sex_woman_normal);
				// Taps only move selectedSex; userInfo is untouched until the confirm button.
				selectedSex = 1;
			}
		});
		
		womenChoice.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				womenChoice.setImageResource(R.drawable.kk_select_sex_woman_pressed);
				manChoice.setImageResource(R.drawable.kk_select_sex_man_normal);
				selectedSex = 0;
			}
		});
		
		nextBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                DebugLog.info(TAG, "change sex to ->" + selectedSex);
                	// Only the pending copy changes here; the server sees the new gender when
                	// submitChanges runs on leaving.
                	userInfo.setGender(selectedSex);
                	int resId = (selectedSex==1) ? R.drawable.kk_sex_icon_man : R.drawable.kk_sex_icon_women;
                	sexView.setImageResource(resId);

                // true makes the default avatar follow the new pending gender instead of the
                // stored one.
                refreshAvatar(true);

				dialog.dismiss();
				StatRemark.insertPage(MyNameCardEdit.this, "116", "11607");
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel restores selectedSex from userInfo, so the next open shows the last
				// confirmed choice.
				selectedSex = userInfo.getGender();
				dialog.dismiss();
			}
		});
		StatRemark.insertPage(MyNameCardEdit.this, "116", "11606");
	}

    public void onCityClick (View v) {
		DebugLog.info(TAG, "onCityClick");
		Intent intent = new Intent(this, CitySetter.class);
		// The chosen city returns through onActivityResult under requestCity.
		startActivityForResult(intent, requestCity);
		StatRemark.insertPage(MyNameCardEdit.this, "116", "11608");
    }
    
    public void onAvatarClick(View v) {
		DebugLog.info(TAG, "onAvatarClick");
		if(CommonUtil.isLoginRequired()){
			CommonUtil.showBindPhoneDialog(this, R.string.kk_chat_check_phone_profile);
			return;
		}
			// Login binding is checked here; showAvatarPicker then checks the SD card, session and
			// network.
			showAvatarPicker();
			StatRemark.insertPage(MyNameCardEdit.this, "116", "11602");
    }

    private void showAvatarPicker() {
        // Checks run in order: SD card, session token, then network type 0. The first failure
        // shows its toast and no menu appears.
        if (!CommonUtil.isSdCardMounted()) {
            CommonUtil.showShortToastById(MyNameCardEdit.this, R.string.kk_no_sdcard);
        } else if (AppSettings.getInstance().getSessionToken() == null) {
            CommonUtil.showShortToastById(MyNameCardEdit.this, R.string.kk_login_not_yet);
        } else if(CommonUtil.getNetworkType(MyNameCardEdit.this) == 0) {
            CommonUtil.showShortToastById(MyNameCardEdit.this, R.string.kk_error_no_network);
        } else {
            final ContextMenu menu = new ContextMenu(this);
            menu.addItemWithId(R.string.kk_take_photo_camera, R.color.kk_style_color, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                    menu.dismiss();
                }
            }, R.id.group_take_photo).addItemWithId(R.string.kk_take_photo_grallery, R.color.kk_style_color, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickGalleryAvatar();
                    menu.dismiss();
                }
            }, R.id.group_photos).show();
        }
    }

	private void takePhoto() {
		DebugLog.info(TAG, "pickCameraAvatar");
		try {
			// cameraFile is assigned before launch because the result intent does not carry the
			// file; onActivityResult reads this field.
			cameraFile = new File(cameraDir, createPhotoFileName());//用当前时间给取得的图片命名
			// 需调用系统相机；
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			intent.putExtra("return-data", true);
			// If no camera app exists, the ActivityNotFoundException is only logged and the user
			// gets no feedback.
			startActivityForResult(intent, requestCamera);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Names follow "IMG_yyyy_MM_dd_HH_mm_ss.jpg" in local time, so two shots taken in the same
	 * second get the same name and the later one overwrites the earlier.
	 */
	private String createPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
		return "IMG_" + dateFormat.format(date) + ".jpg";
	}

    private void pickGalleryAvatar() {
        DebugLog.info(TAG, "pickGalleryAvatar");
        try {
            Intent intent;
            String brand = Build.BRAND;
            // Before KitKat, a generic image content chooser is used; later versions pick directly
            // from external media images.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }

            intent.setType("image/*");
            // The crop extras ask the picker to crop into avatarUri, so the result goes straight
            // to requestCrop and skips the separate crop step used for camera shots.
            if (!brandMeizu.equals(brand)) {
                intent.putExtra("crop", "true");
            }
				intent.putExtra("aspectX", 4);
				intent.putExtra("aspectY", 4);
				intent.putExtra("scale", true);
				intent.putExtra("output", avatarUri);
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra("noFaceDetection", true);
            startActivityForResult(intent, requestCrop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	@Override
	public void onMsg(AppMessage msg) {
		DebugLog.verbose(TAG, "onMsg->" + msg.getMessageType());

		int type = msg.getMessageType();
		if (msg.getRc() == 30001005L || msg.getRc() == 30001007L) {
			/*token无效*/
			if (!isFinishing()) {
				CommonUtil.showReloginDialog(this, getString(R.string.app_name), getString(R.string.kk_error_http_invalid_token), false);
			}
		} else {
			switch (type) {
				case 206:
					// The progress dialog is closed whether the upload succeeded or failed.
					if (uploadDialog != null && uploadDialog.isShowing()) {
						uploadDialog.dismiss();
					}
					if (msg.getRc() == 0) {
						DebugLog.info(TAG, "upload success-");
						Photo photo = (Photo) msg.getData();
						if (photo == null) {
							DebugLog.error(TAG, "no uploadtask data");
							CommonUtil.showShortToastById(this, R.string.kk_upload_failed);
							break;
						}
						DebugLog.info(TAG, "uploadtask.getUploadType()=" + msg.getLParam());

						// Only replies whose LParam is 0 update the avatar; other successful
						// uploads are only logged.
						if (0 == msg.getLParam()) {

                            DebugLog.verbose(TAG, "upload avatar success");
                            AppSettings.getInstance().setAvatarUrl(photo.thumbUrl);
                            // The avatar URL is stored at once, but the redraw waits 200 ms on
                            // handler, which onDestroy clears.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshAvatar(false);
                                }
                            }, 200);
						}

					} else {
						// On failure, the data is shown as the error text, so a non-String payload
						// here would throw a ClassCastException.
						CommonUtil.showShortToast(this, (String) msg.getData());
					}
					break;
				case 202:
					if (msg.getRc() == 0) {
						DownloadTask task = (DownloadTask) msg.getData();
						if (task == null) {
							break;
						}
						String url = task.getUrl();
						if (url == null) {
							break;
						}
						// Redraws from the same hashCode cache path that refreshAvatar used when
						// it started the download; a missing file falls back to the default image.
						int avatarDefaultRes = (AppSettings.getInstance().getUserGender() == 1) ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;
						String path = AppConfig.avatarCacheDir + url.hashCode();
						File file = new File(path);
						if (file.exists()) {
							Uri uri = Uri.parse(path);
							avatarView.setImageURI(uri);
						} else {
							avatarView.setImageResource(avatarDefaultRes);
						}
					}
					break;
				case 10005002:
					if (nickDialog != null && nickDialog.isShowing()) {
						nickDialog.dismiss();
					}
					nickDialog = null;
					long rc = msg.getRc();
					// Return codes 0 and 30001047 both adopt the returned UserInfo2 as the new
					// userInfo and apply its bio. Only code 0 also accepts the nickname; 30001047
					// shows its error and resets the pending nickname so submitChanges does not
					// resend it.
					if (rc == 0 || rc == 30001047) {
						setResult(15);
						userInfo = (UserInfo2) msg.getData();
                        desView.setText(userInfo.getBio());
                        AppSettings.getInstance().getUserProfile().setBio(userInfo.getBio());
						if (rc == 0) {
							nickNameView.setText(userInfo.getCountry());
							AppSettings.getInstance().setNickName(userInfo.getCountry());
						} else if (rc == 30001047) {
							CommonUtil.showShortToast(this, ErrorMessages.getErrorMessage(msg.getRc()));
							userInfo.setCountry(AppSettings.getInstance().getNickName());
						}
						// Closes whichever text editor sent the update, bio or nickname, since
						// both share this field.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
					} else {
						setResult(16);
						CommonUtil.showShortToast(this, ErrorMessages.getErrorMessage(rc));
						// Resetting the pending nickname keeps submitChanges from resending a
						// rejected name when the user leaves.
						userInfo.setCountry(AppSettings.getInstance().getNickName());
					}
					break;
				case 10001013:
				case 40000021:
				case 40000022:
					// For return code 402101, the safe-login screen opens only when
					// CommonUtil.toggleSoftInput2 returns true; code 0 refreshes the views from
					// AppSettings, and anything else is only logged.
					if (msg.getRc() == 402101L && CommonUtil.toggleSoftInput2(this)) {
						RoomCommonUtils
								.openSafeLogin(this, (AbnormalLoginParam) msg.getData());
					} else if (msg.getRc() == 0) {
						fillUserInfo();
					} else {
						DebugLog.error(TAG, "login failed");
					}
					break;
			}
		}
	}

	private ProgressDialog nickDialog;
	/**
	 * Created once and reused while it exists; the 10005002 reply in onMsg dismisses it and clears
	 * the field, so the next save builds a new one. It is skipped if the activity is finishing.
	 */
	private void showNickProgress() {
		if (!isFinishing()) {
			if (nickDialog == null) {
				nickDialog = new ProgressDialog(this);
				nickDialog.setMessage(getString(R.string.kk_modifying_nickname));
				nickDialog.setCanceledOnTouchOutside(false);
				nickDialog.setCancelable(true);
			}
			nickDialog.show();
		}
	}

}

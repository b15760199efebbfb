/*
 * Runs a full-screen dialog for composing a feed post from text, an optional topic, several images
 * or one video, and then hands the post to DynamicPublishManager. The constructor registers the
 * instance with TaskManager and starts a FeedInfo. createDialog inflates and wires the views and
 * requests hot topics, so it must run before setTopic, setPublishInfo or show, which all touch
 * views. Images arrive from the TuSdk album, camera and editor into PublishImageAdapter, and a
 * video path arrives through setVideoPath or onResult. Submit enqueues publishInfo and dismisses
 * the dialog, and the dismiss listener reports the outcome and then releases everything.
 */
package com.galmeto.meshow.util.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.game.room.widget.XEditText;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.struct.AccountInfo;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.cache.BitmapCache;
import com.galmeto.kkcommon.widget.FlowLineLayout;
import com.galmeto.kkcommon.widget.KeyboardLayout;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.camera.PublishImageAdapter;
import com.galmeto.meshow.camera.TuCameraHelper;
import com.galmeto.meshow.camera.TuFilterGroups;
import com.galmeto.meshow.discovery.DynamicPublishManager;
import com.galmeto.meshow.http.GetAnchorRecordReq;
import com.galmeto.meshow.http.parser.WhiteUserParser;
import com.galmeto.meshow.room.sns.request.SnsPairRequest;
import com.galmeto.meshow.room.sns.httpparser.TopicCommentListParser;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.util.TopicImageSpan;
import com.galmeto.meshow.widget.CommentaryFlowNoAddLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.hardware.CameraHelper;
import org.lasque.tusdk.core.utils.image.BitmapHelper;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuAlbumMultipleComponent;
import org.lasque.tusdk.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.impl.components.camera.TuCameraFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraOption;
import org.lasque.tusdk.impl.components.edit.TuEditMultipleOption;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;

/**
 * One object serves as the dialog's key listener, the TaskManager callback, the image grid's
 * action listener and the camera delegate, so every event path edits the same publishInfo and
 * views.
 */
public class PublishDialog implements DialogInterface.OnKeyListener, ResultCallback,
        PublishImageAdapter.OnImageActionListener, TuCameraFragment.TuCameraFragmentDelegate {

    /**
     * The value is shared by all instances. It caps the adapter and sets how many more images the
     * album may return, computed as maxImageCount minus the images already in the grid. For
     * example, with a cap of 9 and 3 images already picked, the album allows 6.
     */
    public static int maxImageCount = GlobalConfig.roomType;

    private static final String TAG = PublishDialog.class.getSimpleName();

    /**
     * Bound to the activity's main looper so that callbacks and delayed tweaks always touch views
     * on the UI thread.
     */
    Handler handler;
    /**
     * Holds the post being built: summary is the topic, description is the editor text after the
     * badge character, and detail.name is the chosen video path. setPublishInfo replaces the whole
     * object.
     */
    FeedInfo publishInfo;
    private Dialog dialog;
    private Activity activity;

    /**
     * Computed once in the constructor and passed with every close or back-press state record.
     */
    private String defaultStat;
    /**
     * Set only by setTopic. It picks the "90" or "88" page code in every stat call and lets
     * hasUnsavedContent ignore an untouched preset topic.
     */
    private String originalTopic;

    /**
     * Registration returns the key that release later uses to unregister. Creating no views here
     * means every view-touching method depends on createDialog having run first.
     */
    public PublishDialog(Activity activity) {
        this.activity = activity;
        listenerKey = TaskManager.getInstance().registerWithAlias(this, "PublishDialog");
        handler = new Handler(activity.getMainLooper());
        publishInfo = new FeedInfo();
        publishInfo.status = FeedInfo.STATUS_PUBLISHING;
        publishInfo.ownerId = AppSettings.getInstance().getUserId();
        defaultStat = StatRemark.getPageName("80");
    }

    /**
     * Views are bound before loadData and setContentView, and the method returns this so that
     * calls can be chained.
     */
    public PublishDialog createDialog() {
        dialog = new Dialog(activity, R.style.Theme_PublishDialog);
        dialog.setOnKeyListener(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOwnerActivity(activity);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal path reaches this listener, whether submit, confirmClose or
                // back. published is true only when submit triggered the dismissal.
                if (resultListener != null) {
                    resultListener.onResult(published);
                }
                // release runs after the listener is notified because release clears
                // resultListener.
                release();
            }
        });

        View contentView = LayoutInflater.from(activity).inflate(R.layout.kk_publish, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bindViews(contentView);

        // Only the hot-topic request is issued; its reply touches no views, so the order relative
        // to setContentView does not matter.
        loadData();

        dialog.setContentView(contentView);

        return this;
    }

    private PublishResultListener resultListener;

    public PublishDialog setResultListener(PublishResultListener resultListener) {
        this.resultListener = resultListener;

        return this;
    }

    /**
     * Receives true only when the submit button closed the dialog, and false for every other
     * close.
     */
    public interface PublishResultListener {
        public void onResult(boolean published);
    }

    private void loadData() {
        loadHotTopics();
    }

    /**
     * The reply is only stored. It is read the next time showTopicPopup opens, so a popup opened
     * before the reply arrives shows no hot-topic section.
     */
    private void loadHotTopics() {
        TaskRegistry.getInstance().submit(new SnsPairRequest(1, 3, new ResultCallback<TopicCommentListParser>() {
            @Override
            public void onResult(final TopicCommentListParser p) {
                hotTopics = p.topics;
            }
        }));
    }

    /**
     * Records the preset topic so that hasUnsavedContent and the stat codes know about it, shows
     * it as the badge, and jumps to the second step.
     */
    public PublishDialog setTopic(String topic) {
        originalTopic = topic;
        publishInfo.summary = topic;
        refreshTopicText();
        return setSecondStepMode();
    }

    /**
     * The given object replaces the constructor's FeedInfo, so its own status and owner fields
     * apply. A space is prepended to description before it is rendered behind the topic badge.
     */
    public PublishDialog setPublishInfo(FeedInfo info) {
        this.publishInfo = info;
        this.publishInfo.description = " " + this.publishInfo.description;
        refreshTopicText();
        return setSecondStepMode();
    }

    /**
     * While true, showFirstStep and showSecondStep never change firstStep's visibility.
     */
    private boolean skipFirstStep;

    /**
     * show() then takes the step-1 branch. Because skipFirstStep is set, showFirstStep hides the
     * second step and installs the tap-to-close listener but leaves firstStep's visibility as it
     * was.
     */
    public PublishDialog setFirstStepMode() {
        skipFirstStep = true;
        step = 1;
        return this;
    }

    /**
     * Read only by show(): 2 means the second step, 1 means the first step, and the default 0
     * hides both step views.
     */
    private int step = 0;

    public PublishDialog setSecondStepMode() {
        step = 2;
        return this;
    }

    /**
     * Becomes true only in the submit handler, just before dismiss, and is reported by the dismiss
     * listener.
     */
    private boolean published = false;

    /**
     * Does nothing until createDialog has built the dialog. For step 2, a preset video path is
     * routed through setVideoPath, which shows the video preview and enables submit; otherwise the
     * image grid is shown.
     */
    public PublishDialog show() {
        if (dialog != null) {
            if (step == 2) {
                if (publishInfo.detail == null || TextUtils.isEmpty(publishInfo.detail.name)) {
                    showSecondStep();
                    showImageGrid();
                } else {
                    setVideoPath(publishInfo.detail.name);
                }
            } else if (step == 1) {

                showFirstStep();
            } else {
                hideStepViews();
            }
            dialog.show();
            StatRemark.insertPage(activity, TextUtils.isEmpty(originalTopic) ? "90" : "88", "99");
        }
        return this;
    }

    /**
     * Invoked from the dismiss listener. It cancels the dialog, releases the adapter, drops the
     * listener and unregisters the TaskManager key, so this instance should not be shown again
     * afterwards.
     */
    public void release() {
        if (dialog != null)
            dialog.cancel();
        if (imageAdapter != null)
            imageAdapter.release();
        if (resultListener != null) {
            resultListener = null;
        }
        TaskManager.getInstance().unregister(listenerKey);
    }

    /**
     * The video preview and the image grid are mutually exclusive; only one is ever made visible
     * at a time.
     */
    private void showImageGrid() {
        videoLayout.setVisibility(View.GONE);
        imageGrid.setVisibility(View.VISIBLE);
    }

    private void showVideoPreview() {
        videoLayout.setVisibility(View.VISIBLE);
        imageGrid.setVisibility(View.GONE);
    }

    /**
     * Also hides the hint view, unlike the two toggles above.
     */
    private void hideAllSteps() {
        videoLayout.setVisibility(View.GONE);
        imageGrid.setVisibility(View.GONE);
        hitView.setVisibility(View.GONE);
    }

    private View rootView;

    /**
     * Must be called exactly once with the inflated kk_publish layout. The rootView field keeps
     * the inner R.id.root view, not the parameter; that inner view receives the tap-to-close
     * listener and anchors the popups.
     */
    public void bindViews(View rootView) {
        this.rootView = rootView.findViewById(R.id.root);
        rootView.findViewById(R.id.kk_dynamic_photo_album).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        openAlbum();

                    }
                });

        rootView.findViewById(R.id.kk_dynamic_take_photo).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        openCamera();
                    }
                });
        rootView.findViewById(R.id.kk_dynamic_video).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onPickVideo();
            }
        });
        addTopicText = (TextView) rootView.findViewById(R.id.kk_dynamic_add_topic);
        contentEdit = (EditText) rootView.findViewById(R.id.kk_dynamic_content);
        // Clicks on the topic badge are dispatched by hand: the handler looks up any ClickableSpan
        // at the cursor position and calls it, which opens the topic popup.
        contentEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Editable text = contentEdit.getText();
                int selectionStart = contentEdit
                        .getSelectionStart();
                ClickableSpan[] span = text.getSpans(
                        selectionStart, selectionStart,
                        ClickableSpan.class);
                if (span.length != 0) {
                    // 这里的span[0]对应的就是被点击的话题
                    span[0].onClick(v);
                } else {
                    ImLogger.debug("hsw", "contentview click");
                    // Posting lets the EditText finish its own click handling first. If the editor
                    // was unfocused or holds at most 2 characters (the badge and its space), the
                    // cursor is moved to the end so that typing lands after the badge.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!contentEdit.hasFocus() || contentEdit.length() <= 2) {
                                contentEdit.setSelection(contentEdit.getText().length());
                            }
                            contentEdit.requestFocus();
                        }
                    });

                }
            }
        });

        // Keeps publishInfo.summary and description in step with the editor and detects when the
        // user backspaces over the topic badge.
        contentEdit.addTextChangedListener(new TextWatcher() {

            // newTxt, when non-null, tells afterTextChanged to replace the editor text.
            // selectionEnd actually stores beforeTextChanged's after argument, the number of
            // inserted characters.
            CharSequence newTxt;
            CharSequence earlyTxt = "";
            int selectionStart;
            int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ImLogger.debug("hsw", "txtlength onchange " + start + "," + before + ","
                        + count + " " + s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ImLogger.debug("hsw", "txtlength before " + start + "," + count + ","
                        + after);
                selectionStart = start;
                selectionEnd = after;
                newTxt = null;
                // A deletion starting at index 0 or 1 that inserts nothing removes the badge or
                // the space after it. For example, with text ", hi" and the cursor at 2, a
                // backspace gives start 1, count 1, after 0.
                if ((start == 1 || start == 0) && count >= 1 && after == 0) {

                    // When a preset topic is present, the first such deletion redraws the badge
                    // with the cursor at 2 instead of removing it. topicPrefilled then stays true,
                    // so the next deletion does clear the topic; refreshTopicText resets the flag.
                    if (!topicPrefilled && !TextUtils.isEmpty(publishInfo.summary)) {
                        topicPrefilled = true;
                        showTopicSpan(publishInfo.summary, true);
                        return;
                    }

                    // Clearing the topic empties summary, shows the "add topic" label again, and
                    // queues the text minus its first character. For example, ", hi" becomes "
                    // hi", which afterTextChanged trims to "hi".
                    publishInfo.summary = "";
                    addTopicText.setText("");
                    newTxt = s.subSequence(1, s.length());
                    addTopicText.setVisibility(View.VISIBLE);
                }

                // This branch only logs and changes no state.
                if (!TextUtils.isEmpty(earlyTxt) && start == 0 && count == earlyTxt.length() && after > 0) {
                    ImLogger.debug("hsw", "txtlength bef " + s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                earlyTxt = s.toString();
                if (!TextUtils.isEmpty(newTxt)) {
                    // The replacement re-enters this watcher. beforeTextChanged first sets newTxt
                    // back to null, so the nested pass takes the else branch and, with summary now
                    // empty, renders the placeholder badge ahead of the remaining text.
                    contentEdit.setText(newTxt.toString().trim());
                } else {
                    // With a topic set, index 0 holds the badge, so description is everything
                    // after it. For example, ", hi" stores " hi", and hasUnsavedContent trims that
                    // leading space.
                    if (!TextUtils.isEmpty(publishInfo.summary) && s.length() >= 1) {
                        publishInfo.description = (s.toString()).substring(1);
                    }
                    // Without a topic, text that does not start with "," has no badge yet, so the
                    // placeholder badge is added. Text that already starts with "," has the badge,
                    // so description just drops that character.
                    if (TextUtils.isEmpty(publishInfo.summary)) {
                        publishInfo.description = s.toString();

                        if (!publishInfo.description.startsWith(",")) {
                            String topic = ResUtil.getStringById(R.string.kk_dynamic_add_topic_1);
                            showTopicSpan(topic, false);

                        } else {
                            publishInfo.description = s.toString().substring(1);
                        }
                    }
                    // Fires when exactly two characters were inserted, as when showTopicSpan sets
                    // ", " on an empty description. After 50 ms the cursor moves to selectionStart
                    // + 2, just past the badge and its space. Any exception from setSelection is
                    // swallowed.
                    if (selectionEnd == 2) {
                        // keep editor's cursor behind topic
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!topicPrefilled) {
                                        contentEdit.requestFocus();
                                        contentEdit.setSelection(selectionStart + 2);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }, 50L);
                    }
                }
            }
        });

        initVideoView(rootView);

        // Starts at 4 columns; the adapter can change the column count later through
        // onColumnChanged.
        imageGrid = (GridView) rootView.findViewById(R.id.kk_dynamic_multi_grid);
        imageGrid.setNumColumns(4);
        imageGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        imageAdapter = new PublishImageAdapter(activity);
        imageAdapter.setMaxCount(maxImageCount);
        // Submit is enabled only while the grid holds at least one image. setVideoPath enables it
        // for a video, and deleting the video disables it again.
        imageAdapter.setOnCountChangedListener(new PublishImageAdapter.OnCountChangedListener() {
            @Override
            public void onCountChanged(int count) {
                if (count > 0) {
                    submitButton.setEnabled(true);
                    submitButton.setTextColor(ResUtil.getColor2(R.color.kk_style_color));
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(ResUtil.getColor2(R.color.kk_cccccc));
                }
            }
        });
        hitView = rootView.findViewById(R.id.kk_dynmic_hit);
        // The adapter decides when the hint view appears; this dialog only toggles its visibility.
        imageAdapter.setOnHintListener(new PublishImageAdapter.OnHintListener() {
            @Override
            public void showHint() {
                hitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void hideHint() {
                hitView.setVisibility(View.GONE);
            }
        });
        imageGrid.setAdapter(imageAdapter);
        imageAdapter.setOnImageActionListener(this);
        imageAdapter.setOnColumnChangedListener(new PublishImageAdapter.OnColumnChangedListener() {
            @Override
            public void onColumnChanged(int column) {
                imageGrid.setNumColumns(column);
            }
        });

        firstStep = rootView.findViewById(R.id.kk_dynamic_first_step);
        secondStep = rootView.findViewById(R.id.kk_dynamic_second_step);

        rootView.findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClose();
            }
        });
        TextView titleText = ((TextView) rootView.findViewById(R.id.kk_title_text));
        titleText.setText(R.string.kk_dynamic_send);
        ((TextView) rootView.findViewById(R.id.right_bt_text)).setText(R.string.kk_dynamic_news_submit);
        submitButton = (TextView) rootView.findViewById(R.id.right_bt_text);
        // Submit stays disabled until an image or a video exists.
        submitButton.setTextColor(ResUtil.getColor2(R.color.kk_dynamic_publish_btn));
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPublishBlocked rejects any post with neither images nor a video path, so the
                // else branch below is reached only for a video post.
                if (isPublishBlocked()) {
                    return;
                }

                // Builds image files from the adapter's paths in grid order. publishInfo is handed
                // over by reference before published is set, so the dismiss listener reports true.
                final int num = imageAdapter.getImageCount();
                if (num > 0) {
                    final List<File> compressedImgs = new ArrayList<File>();
                    for (int i = 0; i < num; i++) {
                        compressedImgs.add(new File(imageAdapter.getImages().get(i).path));
                    }
                    DynamicPublishManager.getInstance().addPhotoDynamic(publishInfo, compressedImgs).publishNext();
                    StatRemark.insertPage(activity, TextUtils.isEmpty(originalTopic) ? "90" : "88", "9003");
                } else {
                    StatRemark.insertPage(activity, TextUtils.isEmpty(originalTopic) ? "90" : "88", "9002");
                    DynamicPublishManager.getInstance().addDynamic(publishInfo).publishNext();
                }
                published = true;
                dialog.dismiss();
            }
        });
        // The visible "add topic" label opens the same popup that the badge's ClickableSpan opens.
        rootView.findViewById(R.id.kk_dynamic_add_topic).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        v.setFocusable(true);
                        v.requestFocus();
                        showTopicPopup();
                    }
                });

        // The dialog starts with no media panel showing; show() decides which one appears.
        hideAllSteps();
    }

    /**
     * A confirmation is asked for only when hasUnsavedContent reports content. Confirming
     * dismisses the whole publish dialog, hides the keyboard and records the page state, while
     * Cancel closes only the confirmation.
     */
    private void confirmClose() {
        if (hasUnsavedContent()) {
            CommonUtil.createDialog(activity, null, ResUtil.getStringById(R.string.kk_give_up_publish),
                    ResUtil.getStringById(R.string.kk_dynamic_news_dialog_true),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int pos) {
                            // dialog here is the publish dialog field, because the callback's own
                            // parameter is named dialogInterface.
                            if (dialog != null) {
                                dialog.dismiss();
                                CommonUtil.hideKeyboard(activity, contentEdit);
                                StatRemark.insertPageState(activity, TextUtils.isEmpty(originalTopic) ? "90"
                                        : "88", defaultStat, true, true);
                            }
                        }
                    }, ResUtil.getStringById(R.string.kk_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int pos) {
                            dialogInterface.dismiss();
                        }
                    }, true);
        } else if (dialog != null) {
            dialog.dismiss();
            CommonUtil.hideKeyboard(activity, contentEdit);
            StatRemark.insertPageState(activity, TextUtils.isEmpty(originalTopic) ? "90"
                    : "88", defaultStat, true, true);
        }
    }

    /**
     * For example, with original topic "music", a summary still "music", a description of " " and
     * no media, the result is false, so closing skips the confirmation.
     */
    private boolean hasUnsavedContent() {
        // The space after a topic badge is not content, as showTopicSpan reads it.
        String description = publishInfo.description == null ? null : publishInfo.description.trim();
        if (TextUtils.isEmpty(originalTopic)) {
            // Without an original topic, any topic or description counts as content. With one, a
            // topic still equal to it does not. Attached media always counts.
            return hasAttachedMedia() || !TextUtils.isEmpty(publishInfo.summary)
                    || !TextUtils.isEmpty(description);
        }

        return hasAttachedMedia()
                || (!TextUtils.isEmpty(publishInfo.summary) && !publishInfo.summary.equals(originalTopic))
                || !TextUtils.isEmpty(description);
    }

    /**
     * A video counts only while detail.name is non-empty; the delete button nulls the name but
     * keeps detail.
     */
    private boolean hasAttachedMedia() {
        return imageAdapter.getImageCount() > 0
                || (publishInfo.detail != null && !TextUtils.isEmpty(publishInfo.detail.name));
    }

    /**
     * The limit is 100 * 1024 * 1024 = 104,857,600 bytes, and exceeding it shows a toast. With no
     * images, the post is blocked unless detail.name is non-empty; a null detail throws inside the
     * try and is also treated as blocked.
     */
    private boolean isPublishBlocked() {
        if (publishInfo.isVideo() && CommonUtil.getFileSize(publishInfo.detail.name) > 100 * 1024 * 1024) {
            CommonUtil.showToastSafely(activity.getString(R.string.kk_error_file_too_big));
            return true;
        }

        if (imageAdapter.getImageCount() == 0) {
            try {
                return TextUtils.isEmpty(publishInfo.detail.name);
            } catch (Exception e) {
                return true;
            }
        }

        return false;
    }

    private View delButton;

    /**
     * Tapping the thumbnail plays the chosen file. Delete clears the thumbnail and path, returns
     * to the image grid and disables submit.
     */
    private void initVideoView(View rootView) {
        videoLayout = rootView.findViewById(R.id.kk_video);
        videoImage = (ImageView) videoLayout.findViewById(R.id.image);
        videoImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RoomCommonUtils.openNewsVideoPlayer(activity, 0, publishInfo.detail.name, null,
                        3);
            }
        });

        delButton = videoLayout.findViewById(R.id.del);
        delButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                videoImage.setImageBitmap(null);
                publishInfo.detail.name = null;
                showImageGrid();
                submitButton.setEnabled(false);
                submitButton.setTextColor(ResUtil.getColor2(R.color.kk_cccccc));
            }
        });
    }

    /**
     * Captured once when the popup is built, in TextView's left, top, right, bottom order. The
     * left drawable is always shown, and the other three only while the input has text.
     */
    private Drawable[] compoundDrawables;

    /**
     * allowClick debounces repeated taps. The popup is built once and reused, and each opening
     * refreshes the hot topics and resets the input text to the current summary.
     */
    private void showTopicPopup() {
        if (!CommonUtil.allowClick())
            return;
        if (topicPopup == null || !topicPopup.isShowing()) {
            CommonUtil.hideKeyboard(activity, contentEdit);
            if (topicPopup == null) {
                keyboardLayout = (KeyboardLayout) LayoutInflater.from(activity).inflate(
                        R.layout.kk_dynamic_keyboard_pop, null);
                keyboardLayout.setAdjustView(keyboardLayout.findViewById(R.id.location));
                keyboardLayout.setOnSizeChangedListener(new KeyboardLayout.OnSizeChangedListener() {
                    @Override
                    public void onKeyboardStateChanged(boolean show) {
                        // popupReady is false for the first 500 ms after showing, so a
                        // keyboard-hidden event during that window does not close the popup.
                        if (!show && popupReady) {
                            topicPopup.dismiss();
                        }
                    }
                });

                keyboardLayout.findViewById(R.id.kk_dynamic_add_topic_btn).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An unchanged topic just closes the popup. Otherwise the typed
                                // text is checked with GetAnchorRecordReq and becomes the summary
                                // only if the reply succeeds and isWhiteUser is true; a refusal
                                // shows a toast, and the popup closes either way.
                                if (publishInfo.summary != null && publishInfo.summary.equals(topicInput.getText().toString())) {
                                    topicPopup.dismiss();
                                    refreshTopicText();
                                } else {
                                    TaskRegistry.getInstance().submit(new GetAnchorRecordReq(activity, topicInput.getText().toString(), new ResultCallback<WhiteUserParser>() {

                                        @Override
                                        public void onResult(final WhiteUserParser result)
                                                throws Exception {
                                            if (result.isSuccess() && result.isWhiteUser()) {
                                                publishInfo.summary = topicInput.getText().toString();
                                                refreshTopicText();
                                                topicPopup.dismiss();
                                            } else {
                                                CommonUtil.showToastByRes(R.string.kk_can_not_add_topic);
                                                topicPopup.dismiss();
                                            }
                                        }
                                    }));
                                }
                            }
                        });

                // -1 is MATCH_PARENT for both dimensions, and focusable true lets the topic input
                // receive the soft keyboard.
                topicPopup = new PopupWindow(keyboardLayout, -1, -1, true);
                topicPopup.setOutsideTouchable(true);
                topicPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                topicPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

                // Tapping the backdrop outside the inner views closes the popup.
                keyboardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        topicPopup.dismiss();
                    }
                });
                topicInput = (XEditText) keyboardLayout.findViewById(R.id.kk_dynamic_add_topic_input);
                compoundDrawables = topicInput.getCompoundDrawables();
                topicInput.setCompoundDrawables(compoundDrawables[0], null, null, null);
                topicInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.length() > 0) {
                            topicInput.setCompoundDrawables(compoundDrawables[0],
                                    compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
                        } else {
                            topicInput.setCompoundDrawables(compoundDrawables[0],
                                    null, null, null);
                        }
                    }
                });
                if (!TextUtils.isEmpty(publishInfo.summary)) {
                    topicInput.setText("# " + publishInfo.summary + " #");
                }
                topicInput.setDrawableRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        topicInput.setText("");
                    }
                });

                // Hot-topic labels are shown through RoomCommonUtils.wrapTopic, while the raw
                // title is what gets stored.
                hotTopicLayout = keyboardLayout.findViewById(R.id.second_layout);
                hotTopicFlow = (CommentaryFlowNoAddLayout) keyboardLayout
                        .findViewById(R.id.dynamic_hot);
                hotTopicFlow
                        .setContentModifyListener(new CommentaryFlowNoAddLayout.LabelFormatter() {
                            @Override
                            public String formatLabel(String title) {
                                return RoomCommonUtils.wrapTopic(title);
                            }
                        });
            }
            // hotTopics is filled by loadHotTopics and is hidden if it is still null or empty.
            // Choosing a hot topic sets the summary directly, without the white-user check used
            // for typed topics.
            if (hotTopics != null && hotTopics.size() > 0) {
                hotTopicLayout.setVisibility(View.VISIBLE);
                hotTopicFlow.setContentLabelStr(hotTopics);
                hotTopicFlow.setOnFlowClickListener(new FlowLineLayout.OnFlowClickListener() {
                    @Override
                    public void onFlowClick(VideoInfo2 info) {
                        if (publishInfo.summary != null && publishInfo.summary.equals(info.title)) {
                            topicPopup.dismiss();
                        } else {
                            topicInput.setText(info.title);
                            publishInfo.summary = info.title;
                            refreshTopicText();
                            topicPopup.dismiss();
                        }
                    }

                });
            } else {
                hotTopicLayout.setVisibility(View.GONE);
            }
            // The input is reset to the current summary on every opening, and this replaces the "#
            // ... #" text set when the popup was first built.
            topicInput.setText(publishInfo.summary);

            topicPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 1
                    - topicPopup.getContentView().getHeight());
            // Cleared after showAtLocation and set again 500 ms later by the posted runnable.
            popupReady = false;

            CommonUtil.showLoginCheck(activity);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupReady = true;
                }
            }, 500L);
        }
    }

    boolean popupReady = false;

    /**
     * Handles three cases. With no topic and no text, the editor is cleared and the "add topic"
     * label is shown. With text but no topic, a placeholder badge is shown. With a topic,
     * topicPrefilled is reset so the first backspace over the badge restores it.
     */
    private void refreshTopicText() {
        if (TextUtils.isEmpty(publishInfo.summary)) {
            if (TextUtils.isEmpty(publishInfo.description)) {
                addTopicText.setText("");
                contentEdit.setText("");
                addTopicText.setVisibility(View.VISIBLE);
            } else {
                showTopicSpan(ResUtil.getStringById(R.string.kk_dynamic_add_topic_1), false);
            }
        } else {
            topicPrefilled = false;
            addTopicText.setText("# "
                    + publishInfo.summary
                    + " #");
            showTopicSpan(publishInfo.summary, false);
        }
    }

    /**
     * The editor text always starts with a comma that the badge image covers. A description "hi"
     * becomes ", hi", a description of only spaces becomes ", ", and a description already
     * starting with "," is reused, padded to two characters. With topicFirst the cursor sits at 2,
     * right after the badge and space; otherwise it goes to the end.
     */
    private void showTopicSpan(String topic, boolean topicFirst) {
        addTopicText.setVisibility(View.GONE);
        if (publishInfo.description == null) {
            publishInfo.description = "";
        }
        SpannableString spannableString;
        if (!publishInfo.description.startsWith(",")) {
            spannableString = new SpannableString(", "
                    + (TextUtils.isEmpty(publishInfo.description.trim()) ? "" : publishInfo.description));
        } else {
            spannableString = new SpannableString(
                    publishInfo.description.length() < 2 ? publishInfo.description + " "
                            : publishInfo.description);
        }
        Bitmap bitmap = null;
        try {
            bitmap = CommonUtil.createTextBadge(
                    activity,
                    RoomCommonUtils.wrapTopic(topic),
                    "#29C577",
                    14);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If badge creation threw, bitmap stays null and the editor is left unchanged.
        if (bitmap != null) {
            // All three spans cover only index 0: the image draws the badge, the ClickableSpan is
            // fired by contentEdit's click handler, and NoUnderlineSpan keeps the badge from being
            // underlined.
            spannableString.setSpan(new TopicImageSpan(activity, bitmap), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ImLogger.debug("hsw", "contentview topic click");
                    showTopicPopup();
                }
            }, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new NoUnderlineSpan(), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 去下划线
            contentEdit.setText(spannableString);
            if (topicFirst) {
                contentEdit.setSelection(2);
            } else {
                contentEdit.setSelection(contentEdit.length());
            }
            contentEdit.requestFocus();
        }
    }

    /**
     * Clears the underline flag on the paint for its range.
     */
    class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * The album may return at most the remaining slots. A single pick goes to the editor, upright
     * per its EXIF rotation, and several picks go straight into the grid.
     */
    public void openAlbum() {
        StatRemark.insertEvent("90", "9004");
        TuAlbumMultipleComponent component = TuSdkGeeV1.albumMultipleCommponent(activity,
                new TuSdkComponent.TuSdkComponentDelegate() {
                    @Override
                    public void onComponentFinished(TuSdkResult result, Error error,
                                                    TuFragment lastFragment) {
                        // A cancelled or failed pick changes nothing.
                        if (result == null || error != null) return;

                        showSecondStep();

                        File tmpFile = null;
                        ImageSqlInfo info = null;
                        // When no image list is returned, the result falls back to imageSqlInfo
                        // or, failing that, the raw imageFile.
                        if (result.images == null) {
                            if (result.imageSqlInfo != null) {
                                info = result.imageSqlInfo;
                                if (info == null) return;
                            } else {
                                tmpFile = result.imageFile;
                            }
                        }

                        List<ImageSqlInfo> imgs = result.images;
                        // Exactly one picked image is routed through the editor, like a lone
                        // imageSqlInfo.
                        if (imgs != null && imgs.size() == 1) {
                            info = imgs.get(0);
                        }
                        if (info != null) {
                            // The bitmap is rotated by the EXIF degree so that the editor receives
                            // it upright; a degree of 0 uses the bitmap as loaded.
                            int degree = CommonUtil.readExifRotation(info.path);
                            Bitmap bitmap = BitmapHelper.getBitmap(new File(info.path), true);
                            if (degree > 0) {
                                ImLogger.debug("hsw", "dynamic pic degree " + degree);
                                result.image = CommonUtil.rotateBitmap(bitmap, degree);
                            } else {
                                result.image = bitmap;
                            }
                            editImage(result, error, lastFragment);
                        } else if (tmpFile != null) {
                            result.image = BitmapHelper.getBitmap(tmpFile);
                            editImage(result, error, lastFragment);
                        } else {
                            // Several picks skip editing, are appended to the grid unchanged and
                            // may trigger the first-image tip.
                            imageGrid.setVisibility(View.VISIBLE);
                            imageAdapter.addImages(result.images);
                            showImageGrid();
                            imageAdapter.notifyDataSetChanged();
                            showFirstImageTip();
                        }
                    }
                }, maxImageCount - imageAdapter.getImageCount());

        // Configures the camera reachable from inside the album, with the same defaults openCamera
        // uses.
        TuCameraOption option = component.componentOption().cameraOption();
        option.setDisplayAlbumPoster(true);

        TuCameraHelper.applyDefaults(option);

        component.setAutoDismissWhenCompleted(true).showComponent();
    }

    /**
     * Shown at most once: the setting is cleared before the popup is built, so it never shows
     * again. A tap anywhere on the full-screen tip dismisses it.
     */
    private void showFirstImageTip() {
        if (CommonSettings.getInstance().isDynamicImgFirst()) {
            CommonSettings.getInstance().setDynamicImgFirst(false);

            View imgTipView = activity.getLayoutInflater().inflate(R.layout.kk_publish_img_first_pop, null);
            final PopupWindow pw = new PopupWindow(imgTipView, -1, -1, true);
            imgTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pw.isShowing()) {
                        pw.dismiss();
                    }
                }
            });
            pw.setTouchable(true);
            pw.setOutsideTouchable(true);
            pw.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
            pw.showAtLocation(this.rootView, Gravity.TOP, 0, 0);
        }
    }

    /**
     * Removes rootView's tap-to-close listener so that taps while editing do not prompt to close.
     * isShown also requires every ancestor to be visible.
     */
    private void showSecondStep() {
        rootView.setOnClickListener(null);
        if (!secondStep.isShown()) {
            if (!skipFirstStep) {
                firstStep.setVisibility(View.GONE);
            }
            secondStep.setVisibility(View.VISIBLE);
        }
    }

    private void hideStepViews() {
        firstStep.setVisibility(View.GONE);
        secondStep.setVisibility(View.GONE);
    }

    /**
     * In the first step, tapping the root view routes to confirmClose.
     */
    private void showFirstStep() {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClose();
            }
        });
        if (!firstStep.isShown()) {
            if (!skipFirstStep) {
                firstStep.setVisibility(View.VISIBLE);
            }
            secondStep.setVisibility(View.GONE);
        }
    }


    /**
     * Only the first ACTION_UP of a non-repeated back press triggers confirmClose. Both DOWN and
     * UP are consumed, so the dialog's default back cancellation never runs.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean consumed = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                confirmClose();
                StatRemark.insertPageState(activity, TextUtils.isEmpty(originalTopic) ? "90"
                        : "88", defaultStat, false, true);
            }
            consumed = true;
        }

        return consumed;
    }


    // image picker =======
    public boolean isCancelable() {
        return false;
    }

    /**
     * The camera fragment is presented only when showAlertIfNotSupportCamera returns false. Its
     * captures arrive in onTuCameraFragmentCaptured, and helperComponent is created lazily and
     * shared with createEditComponent.
     */
    public void openCamera() {
        if (activity == null)
            return;

        StatRemark.insertEvent("90", "9005");

        if (!CameraHelper.showAlertIfNotSupportCamera(activity)) {
            TuCameraOption option = new TuCameraOption();
            TuCameraFragment fragment = TuCameraHelper.applyDefaults(option).fragment();
            fragment.setDelegate(this);

            // present camera
            if (helperComponent == null) helperComponent = new TuSdkHelperComponent(activity);

            helperComponent.presentModalNavigationActivity(fragment, true);
        }
    }

    /**
     * Re-edits the image already in the grid and, when the editor finishes, replaces the same
     * index with the edited file's path on the main thread.
     */
    private void editImageAt(final int index) {
        ImageSqlInfo imageInfo = imageAdapter.getImage(index);
        createEditComponent(null, new TuSdkComponent.TuSdkComponentDelegate() {
            @Override
            public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
                TLog.d("onEditMultipleComponentReaded: %s | %s", result, error);

                if (result == null || error != null) return;

                showSecondStep();
                final TuSdkResult subResult = copyResult(result);
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        imageAdapter.replaceImage(index, subResult.imageSqlInfo);
                        showImageGrid();
                        imageAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).setImageSqlInfo(imageInfo).setAutoDismissWhenCompleted(true).showComponent();
    }

    /**
     * Keeps only the image path, in a fresh ImageSqlInfo, and drops every other field of the SDK
     * result before it reaches the adapter.
     */
    private TuSdkResult copyResult(TuSdkResult result) {
        TuSdkResult subResult = new TuSdkResult();
        subResult.imageSqlInfo = new ImageSqlInfo();
        subResult.imageSqlInfo.path = new String(result.imageSqlInfo.path);
        return subResult;
    }

    public TuSdkHelperComponent helperComponent;

    /**
     * Used for single album picks. The edited image is appended to the grid, not substituted, and
     * may trigger the first-image tip.
     */
    private void editImage(final TuSdkResult result, final Error error, final TuFragment lastFragment) {
        if (result != null && error == null) {
            showImageGrid();
            showSecondStep();
            createEditComponent(lastFragment, new TuSdkComponent.TuSdkComponentDelegate() {
                @Override
                public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
                    TLog.d("onEditMultipleComponentReaded: %s | %s", result, error);
                    if (result == null || error != null) return;
                    showSecondStep();
                    final TuSdkResult subResult = copyResult(result);
                    new Handler(activity.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            imageAdapter.addImage(subResult.imageSqlInfo);
                            showImageGrid();
                            imageAdapter.notifyDataSetChanged();
                            showFirstImageTip();
                        }
                    });
                }
            }).setImage(result.image).setImageSqlInfo(result.imageSqlInfo).setTempFilePath(result.imageFile).setAutoDismissWhenCompleted(true).showComponent();
        }
    }

    /**
     * With a lastFragment, the editor continues from the album's fragment; otherwise it opens from
     * the helper component's activity. The listed modules are always disabled, and skin editing is
     * also disabled from API level 23.
     */
    private TuEditMultipleComponent createEditComponent(TuFragment lastFragment, TuSdkComponent.TuSdkComponentDelegate delegate) {
        TuEditMultipleComponent component;
        if (lastFragment == null) {
            if (helperComponent == null) helperComponent = new TuSdkHelperComponent(activity);
            component = TuSdkGeeV1.editMultipleCommponent(helperComponent.activity(), delegate);
        } else {
            component = TuSdkGeeV1.editMultipleCommponent(lastFragment, delegate);
        }

        // 关闭不需要的模块
        TuEditMultipleOption option = component.componentOption().editMultipleOption();
        option.disableModule(TuEditActionType.TypeSticker);
        option.disableModule(TuEditActionType.TypeAperture);
        option.disableModule(TuEditActionType.TypeAdjust);
        option.disableModule(TuEditActionType.TypeHolyLight);
        option.disableModule(TuEditActionType.TypeSharpness);
        option.disableModule(TuEditActionType.TypeSmudge);
        option.disableModule(TuEditActionType.TypeUnknow);
        option.disableModule(TuEditActionType.TypeWipeFilter);
        option.disableModule(TuEditActionType.TypeVignette);

        if (CommonUtil.getApiLevel() >= 23) { // 6.0以上关掉美化模块
            option.disableModule(TuEditActionType.TypeSkin);
        }

        // 加载默认滤镜组
        component.componentOption().editFilterOption().setFilterGroup(TuFilterGroups.getDefaultGroups());

        // 加载默认尺寸类型
        component.componentOption().editCuterOption().setRatioType(15);

        return component;
    }


    /**
     * Camera captures are added to the grid without going through the editor, and the camera
     * closes right away.
     */
    @Override
    public void onTuCameraFragmentCaptured(final TuCameraFragment fragment,
                                           final TuSdkResult result) {
        showSecondStep();
        imageAdapter.addImage(result.imageSqlInfo);
        showImageGrid();
        imageAdapter.notifyDataSetChanged();
        fragment.hubDismissRightNow();
        fragment.dismissActivityWithAnim();
    }

    @Override
    public boolean onTuCameraFragmentCapturedAsync(final TuCameraFragment fragment,
                                                   final TuSdkResult result) {
        return false;
    }

    @Override
    public void onTuAlbumDemand(TuCameraFragment fragment) {

    }

    @Override
    public void onComponentError(TuFragment fragment, TuSdkResult result, Error error) {
    }

    /**
     * The adapter triggers this; the grid is shown while the album opens.
     */
    @Override
    public void onPickAlbum() {
        openAlbum();
        showImageGrid();
    }

    @Override
    public void onTakePhoto() {
        openCamera();
        showImageGrid();
    }

    /**
     * Starts the system picker for any video type with request code 123. All panels are hidden,
     * and the second step reappears after 500 ms; the chosen file reaches this dialog through
     * setVideoPath or onResult.
     */
    @Override
    public void onPickVideo() {
        StatRemark.insertEvent("90", "9006");

        // 设置类型
        Intent intent;
        intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(intent, 123);
        hideAllSteps();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showSecondStep();
            }
        }, 500L);
    }

    /**
     * An empty or null path is ignored. The thumbnail is cached under the path as its key, and
     * detail is created if absent so that isPublishBlocked and hasAttachedMedia see the video.
     */
    public void setVideoPath(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            submitButton.setEnabled(true);
            submitButton.setTextColor(ResUtil.getColor2(R.color.kk_style_color));
            showSecondStep();
            showVideoPreview();
            Bitmap bitmap = CommonUtil.loadThumbnail(filePath);
            BitmapCache.getInstance(activity).put(filePath, bitmap);
            videoImage.setImageBitmap(CommonUtil.loadThumbnail(filePath));
            if (publishInfo.detail == null) {
                publishInfo.detail = new AccountInfo();
            }
            publishInfo.detail.name = filePath;
        }
    }

    @Override
    public void onRemoveImage(int index) {
        imageAdapter.removeImage(index);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAddImage() {
        openAlbum();
    }

    @Override
    public void onEditImage(int index) {
        editImageAt(index);
    }


    /**
     * Only a ParseResult with status -65520 is handled, and the work is posted to the main looper.
     * A null message resets to an empty image grid with submit disabled; otherwise the message is
     * treated as the video path.
     */
    @Override
    public void onResult(BaseParser p) {
        if (p instanceof ParseResult) {
            switch (p.getStatus()) {
                case -65520:
                    final String fileName = ((ParseResult) p).getMessage();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (fileName == null) {
                                submitButton.setEnabled(false);
                                submitButton.setTextColor(ResUtil.getColor2(R.color.kk_cccccc));
                                showSecondStep();
                                showImageGrid();
                            } else {
                                setVideoPath(fileName);
                            }
                        }
                    });

                    break;
                default:
                    break;
            }

        }
    }

    /**
     * The alias key from TaskManager registration; release uses it to unregister.
     */
    private final String listenerKey;
    private TextView submitButton;

    private View firstStep;
    private View secondStep;

    private PublishImageAdapter imageAdapter;
    private GridView imageGrid;

    private View hitView;
    private ImageView videoImage;
    private View videoLayout;

    EditText contentEdit;
    private KeyboardLayout keyboardLayout;
    private PopupWindow topicPopup;
    private XEditText topicInput;
    private TextView addTopicText;
    private View hotTopicLayout;
    private CommentaryFlowNoAddLayout hotTopicFlow;
    /**
     * Filled asynchronously by loadHotTopics and read each time the topic popup opens.
     */
    public List<String> hotTopics;
    /**
     * Set when the first backspace redraws the preset badge instead of removing it, and reset by
     * refreshTopicText. It also stops the delayed cursor move in afterTextChanged.
     */
    boolean topicPrefilled = false;
}

/*
 * Activity where the user files a report against another user. It reads the target from intent
 * extras, lets the user pick one of four report types, attach up to three gallery pictures and
 * type a reason, then uploads each picture and sends the report. A gallery result adds a Photo to
 * selectedPics, with the local file path as its caption, and refreshPicViews redraws the three
 * thumbnail slots from that list. commitReport starts one upload per picture. Message 206 in onMsg
 * reports each upload result: it collects the result in uploadedPics and calls submitReport once
 * that count matches selectedPics. submitReport copies the joined URLs and form values into a
 * RecordInfo, submits it through TaskRegistry and finishes the screen on success, while message 8
 * removes a photo by its caption through ReportHandler.
 */
package com.galmeto.meshow.userreport;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.download.DownloadRequest;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.ProfileRequest;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.struct.Photo;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.kkcommon.widget.ReportContextMenu;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.meshow.imageviewer.NewPhotoViewer;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.upload.UploadTask2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UserReport extends BaseActivity implements View.OnClickListener,
        MessageCenter.MessageListener {

    private static final String TAG = UserReport.class.getSimpleName();

    /**
     * Holds the most recently started upload, since each uploadFile call replaces it. The cancel
     * listener reads this field at the moment the dialog is cancelled.
     */
    private DownloadRequest uploadTask;
    private CustomProgressDialog uploadDialog;
    /**
     * Blocking dialog shown from commitReport until the report result or an upload failure
     * arrives; createLoadingDialog explains why its message never changes.
     */
    private CustomProgressDialog loadingDialog;

    private LinearLayout bodyLayout;
    private TextView reportTypeText;
    private ImageView redIcon;
    private ImageView yellowIcon;
    private ImageView greenIcon;
    private ImageView otherIcon;
    private TextView picTitle;
    private ImageView picView1;
    private ImageView picView2;
    private ImageView picView3;
    private ImageView deleteButton1;
    private ImageView deleteButton2;
    private ImageView deleteButton3;
    /**
     * Each decode in refreshPicViews overwrites this field, so it refers only to the last bitmap
     * decoded, and that is the one onDestroy recycles.
     */
    private Bitmap picBitmap;
    /**
     * One params object is shared by all three picture slots, so the size set in initViews applies
     * to each of them.
     */
    private ViewGroup.LayoutParams picLayoutParams;
    private TextView reasonTitle;
    private EditText reasonEdit;
    private TextView introduceTitle;

    private ReportContextMenu menuDialog;
    private CustomDialog menuPopup;

    /**
     * Selected report type, 1 to 4, matching the red, yellow, green and other choices; 4 makes the
     * reason text mandatory in commitReport.
     */
    private int reportType = 1;
    /**
     * Pictures chosen from the gallery, at most three given the slot logic in onClick. caption
     * holds the local file path, which is also the key used when a photo is removed.
     */
    private ArrayList<Photo> selectedPics = new ArrayList<Photo>();
    /**
     * Upload results in arrival order; each carries a photoUrl, and submitReport joins the URLs in
     * this order.
     */
    private ArrayList<Photo> uploadedPics = new ArrayList<Photo>();

    private PendingRequestQueue snsHelper = new PendingRequestQueue();
    private ReportRequest reportRequest = new ReportRequest();
    /**
     * Carrier for the report fields, filled in submitReport and passed to ProfileRequest.
     */
    private RecordInfo reportBody = new RecordInfo();

    /**
     * Key returned by the MessageCenter registration; onDestroy needs it to unregister, and it is
     * null once unregistered.
     */
    private String listenerKey;

    /**
     * Processes message 8 through a weak reference, so the handler does not keep the activity
     * reachable, and it ignores messages that arrive after the activity is collected. onMsg calls
     * dispatchMessage directly, so this code runs at once on the caller's thread rather than
     * through the message queue.
     */
    private static class ReportHandler extends Handler {

        private WeakReference<UserReport> reportRef;

        public ReportHandler(UserReport report) {
            reportRef = new WeakReference<UserReport>(report);
        }

        @Override
        public void dispatchMessage(Message msg) {
            UserReport report = reportRef.get();
            if (report != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Message 8 carries the removed Photo in obj and its position in the viewer in
                    // arg1.
                    case 8:
                        Photo photo = (Photo) msg.obj;
                        int index = msg.arg1;
                        for (int i = 0; i < report.selectedPics.size(); i++) {
                            // Matches by caption, the local path; the break below means only the
                            // first match is removed.
                            if (report.selectedPics.get(i).caption.equals(photo.caption)) {
                                report.selectedPics.remove(i);

                                // Keeps the index inside the shortened list. Removing the last of
                                // three pictures at index 2 leaves size 2, so the viewer reopens
                                // at 1; with index 0 and an empty list the index stays 0.
                                if (index == report.selectedPics.size() && index > 0) {
                                    index--;
                                }

                                // send index to new photo viewer
                                report.openPhotoViewer(index);
                                // refresh picture
                                report.refreshPicViews();
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Created together with the activity instance; onDestroy clears its messages and sets it to
     * null.
     */
    private ReportHandler handler = new ReportHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kk_user_report);

        // Registered before any upload can start, so that upload results (message 206) reach
        // onMsg; onDestroy unregisters it.
        listenerKey = MessageCenter.getInstance().registerListener(this);

        initViews();

        // The extras only fill reportRequest, which submitReport reads again when the report is
        // sent.
        this.loadIntentExtras();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first; the loading dialog is then dismissed
        // and a page stat recorded.
        super.onBackPressed();
        dismissLoading();
        StatRemark.insertPage(this, "131", "97");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stat
        StatRemark.insertPage(this, "131", "99");
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    private void loadIntentExtras() {
        // Missing extras fall back to id 0, status 2 and reason 0, and getStringExtra yields null
        // for a missing name.
        reportRequest.setTargetId(getIntent().getLongExtra("com.galmeto.meshow.room.UserReport.toUserId", 0));
        reportRequest.setTargetName(getIntent().getStringExtra("com.galmeto.meshow.room.UserReport.toUserName"));
        reportRequest.setStatus(getIntent().getIntExtra("com.galmeto.meshow.room.UserReport.userType", 2));
        reportRequest.setReason(getIntent().getIntExtra("com.galmeto.meshow.room.UserReport.reportTag", 0));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown releases everything the screen holds: pending requests, both picture lists, the
        // menu popup, the MessageCenter registration, queued handler messages and the last
        // thumbnail bitmap.
        if (snsHelper != null) {
            snsHelper.flushRequests();
            snsHelper = null;
        }

        if (selectedPics != null) {
            selectedPics.clear();
            selectedPics = null;
        }

        if (uploadedPics != null) {
            uploadedPics.clear();
            uploadedPics = null;
        }

        if (menuPopup != null) {
            if (menuPopup.isShowing()) {
                menuPopup.dismiss();
            }

            menuPopup = null;
        }

        if (listenerKey != null) {
            MessageCenter.getInstance().unregisterListener(listenerKey);
            listenerKey = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (picBitmap != null) {
            if (!picBitmap.isRecycled()) {
                picBitmap.recycle();
            }
            picBitmap = null;
        }

        // Clearing these references leaves the upload task itself untouched; only cancelling the
        // upload dialog calls cancelTask.
        reportRequest = null;
        dismissUploadProgress();
        if (uploadTask != null) {
            uploadTask = null;
        }
        dismissLoading();
    }

    private void initViews() {
        TextView kkTitleText = (TextView) findViewById(R.id.kk_title_text);
        kkTitleText.setText(R.string.kk_user_report_title);

        ImageView rightBt = (ImageView) findViewById(R.id.right_bt);
        rightBt.setImageResource(R.drawable.kk_dynamic_nav_bar_right_imagebutton);
        // The right navigation button opens the menu with the rules and results entries.
        rightBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        ImageView leftBt = (ImageView) findViewById(R.id.left_bt);
        leftBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // onBackPressed records its own stat, so this tap records two.
                onBackPressed();
                StatRemark.insertPage(UserReport.this, "131", "98");
            }
        });

        bodyLayout = (LinearLayout) findViewById(R.id.body_ll);
        // Tapping blank space in the body closes the keyboard of the reason field.
        bodyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtil.hideKeyboard(UserReport.this, reasonEdit);
            }
        });

        reportTypeText = (TextView) findViewById(R.id.report_type);
        redIcon = (ImageView) findViewById(R.id.report_type_red_iv);
        yellowIcon = (ImageView) findViewById(R.id.report_type_yellow_iv);
        greenIcon = (ImageView) findViewById(R.id.report_type_green_iv);
        otherIcon = (ImageView) findViewById(R.id.report_type_other_iv);
        picTitle = (TextView) findViewById(R.id.report_pic_title);
        picView1 = (ImageView) findViewById(R.id.report_pic_1);
        picView2 = (ImageView) findViewById(R.id.report_pic_2);
        picView3 = (ImageView) findViewById(R.id.report_pic_3);
        deleteButton1 = (ImageView) findViewById(R.id.del_1);
        deleteButton2 = (ImageView) findViewById(R.id.del_2);
        deleteButton3 = (ImageView) findViewById(R.id.del_3);
        picLayoutParams = picView1.getLayoutParams();
        // The three slots share the width left after 60 dp of margins and are 100 dp tall. With
        // screenWidth 1080 and density 2.625, (int)(1080 - 157.5) = 922 and 922 / 3 = 307 px wide,
        // and (int)262.5 = 262 px tall.
        picLayoutParams.width = (int) (AppConfig.screenWidth - 10 * 6 * AppConfig.density) / 3;
        picLayoutParams.height = (int) (10 * 10 * AppConfig.density);
        picView1.setLayoutParams(picLayoutParams);
        picView2.setLayoutParams(picLayoutParams);
        picView3.setLayoutParams(picLayoutParams);
        reasonTitle = (TextView) findViewById(R.id.report_reason_title);
        reasonEdit = (EditText) findViewById(R.id.report_reason_edit);
        introduceTitle = (TextView) findViewById(R.id.report_introduce_title);

        // These title strings contain HTML, so fromHtml renders their markup.
        reportTypeText.setText(Html.fromHtml(getString(R.string.kk_user_report_type)));
        picTitle.setText(Html.fromHtml(getString(R.string.kk_user_report_pic)));
        introduceTitle.setText(Html.fromHtml(getString(R.string.kk_user_report_introduce)));

        // The icon and the text label of each type both route to onClick, which maps them to the
        // same type number.
        redIcon.setOnClickListener(this);
        findViewById(R.id.report_type_red_tv).setOnClickListener(this);
        yellowIcon.setOnClickListener(this);
        findViewById(R.id.report_type_yellow_tv).setOnClickListener(this);
        greenIcon.setOnClickListener(this);
        findViewById(R.id.report_type_green_tv).setOnClickListener(this);
        otherIcon.setOnClickListener(this);
        findViewById(R.id.report_type_other_tv).setOnClickListener(this);
        // Only the first slot starts visible; refreshPicViews reveals the next slot as pictures
        // are added, and INVISIBLE keeps the space of the hidden slots in the row.
        picView2.setVisibility(View.INVISIBLE);
        picView3.setVisibility(View.INVISIBLE);
        picView1.setOnClickListener(this);
        picView2.setOnClickListener(this);
        picView3.setOnClickListener(this);
    }

    private void showMenu() {
        CommonUtil.hideKeyboard(this, reasonEdit);

        // A new menu is built on each call, and each entry dismisses it before opening its screen.
        menuDialog = new ReportContextMenu(this);
        menuDialog.addItemWithId(R.string.kk_user_report_rule, R.color.kk_custom_black,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuDialog.dismiss();
                        Intent intent = new Intent(UserReport.this, UserReportRule.class);
                        startActivity(intent);
                    }
                }, R.id.report_list_item_rule);
        menuDialog.addItemWithId(R.string.kk_user_report_result, R.color.kk_custom_black,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuDialog.dismiss();
                        Intent intent = new Intent(UserReport.this, UserReportResult.class);
                        startActivity(intent);
                    }
                }, R.id.report_list_item_result);

        menuDialog.show();
    }

    /**
     * Redraws the three slots from selectedPics. Filled slots show the decoded picture with
     * CENTER_CROP, the first empty slot shows the add-picture image with CENTER_INSIDE, and later
     * slots are hidden. With two pictures, slots 1 and 2 show them and slot 3 becomes the add
     * button; with three there is no add button. A delete button appears only when its bitmap
     * decoded, and a size above three leaves the views unchanged.
     */
    private void refreshPicViews() {
        deleteButton1.setVisibility(View.GONE);
        deleteButton2.setVisibility(View.GONE);
        deleteButton3.setVisibility(View.GONE);

        switch (selectedPics.size()) {
            case 0:
                picView1.setImageResource(R.drawable.kk_report_add_pic);
                picView1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                picView1.setVisibility(View.VISIBLE);
                picView2.setVisibility(View.INVISIBLE);
                picView3.setVisibility(View.INVISIBLE);
                break;
            case 1:
                // The slot's current width and height are passed as the decode target.
                picBitmap = RoomCommonUtils.decodeSampledBitmap(selectedPics.get(0).caption, picView1.getWidth(), picView1.getHeight());
                if (picBitmap != null && !picBitmap.isRecycled()) {
                    picView1.setImageBitmap(picBitmap);
                    deleteButton1.setVisibility(View.VISIBLE);
                }
                picView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                picView1.setVisibility(View.VISIBLE);
                picView2.setVisibility(View.VISIBLE);
                picView2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                picView3.setVisibility(View.INVISIBLE);
                picView2.setImageResource(R.drawable.kk_report_add_pic);
                break;
            case 2:
                picBitmap = RoomCommonUtils.decodeSampledBitmap(selectedPics.get(0).caption, picView1.getWidth(), picView1.getHeight());
                if (picBitmap != null && !picBitmap.isRecycled()) {
                    picView1.setImageBitmap(picBitmap);
                    deleteButton1.setVisibility(View.VISIBLE);
                }
                picBitmap = RoomCommonUtils.decodeSampledBitmap(selectedPics.get(1).caption, picView2.getWidth(), picView2.getHeight());
                if (picBitmap != null && !picBitmap.isRecycled()) {
                    picView2.setImageBitmap(picBitmap);
                    deleteButton2.setVisibility(View.VISIBLE);
                }
                picView1.setVisibility(View.VISIBLE);
                picView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                picView2.setVisibility(View.VISIBLE);
                picView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                picView3.setVisibility(View.VISIBLE);
                picView3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                picView3.setImageResource(R.drawable.kk_report_add_pic);
                break;
            case 3:
                picView1.setVisibility(View.VISIBLE);
                picView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                picView2.setVisibility(View.VISIBLE);
                picView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                picView3.setVisibility(View.VISIBLE);
                picView3.setScaleType(ImageView.ScaleType.CENTER_CROP);

                picBitmap = RoomCommonUtils.decodeSampledBitmap(selectedPics.get(0).caption, picView1.getWidth(), picView1.getHeight());
                if (picBitmap != null && !picBitmap.isRecycled()) {
                    picView1.setImageBitmap(picBitmap);
                    deleteButton1.setVisibility(View.VISIBLE);
                }
                picBitmap = RoomCommonUtils.decodeSampledBitmap(selectedPics.get(1).caption, picView2.getWidth(), picView2.getHeight());
                if (picBitmap != null && !picBitmap.isRecycled()) {
                    picView2.setImageBitmap(picBitmap);
                    deleteButton2.setVisibility(View.VISIBLE);
                }
                picBitmap = RoomCommonUtils.decodeSampledBitmap(selectedPics.get(2).caption, picView3.getWidth(), picView3.getHeight());
                if (picBitmap != null && !picBitmap.isRecycled()) {
                    picView3.setImageBitmap(picBitmap);
                    deleteButton3.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMsg(AppMessage msg) {
        // Two message types are handled: 8 for a photo removed in the viewer and 206 for one
        // upload result.
        switch (msg.getMessageType()) {
            case 8:
                android.os.Message handlerMsg = handler.obtainMessage(8);
                handlerMsg.obj = msg.getData();
                handlerMsg.arg1 = msg.getLParam();
                // dispatchMessage runs the handler code right away instead of queuing the message.
                handler.dispatchMessage(handlerMsg);
                break;
            case 206:
                // rc 0 means the upload succeeded, and data then holds the uploaded Photo.
                if (msg.getRc() == 0) {
                    Photo photo = (Photo) msg.getData();
                    if (photo != null) {
                        uploadedPics.add(photo);
                        // The report is sent only once every selected picture has a successful
                        // result: with three pictures, the third successful 206 triggers
                        // submitReport.
                        if (uploadedPics.size() == selectedPics.size()) {
                            submitReport();
                        }
                    }
                } else {
                    // A failed upload closes the loading dialog and shows a failure toast.
                    dismissLoading();
                    CommonUtil.showShortToastById(UserReport.this, R.string.kk_upload_failed);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Removes the picture whose delete button was tapped.
     */
    public void doPicDelete(View v) {
        // del_1, or any other view, maps to index 0, del_2 to 1 and del_3 to 2; the bounds check
        // skips an index past the current list.
        int index = 0;
        if (v.getId() == R.id.del_3) {
            index = 2;
        } else if (v.getId() == R.id.del_2) {
            index = 1;
        }

        if (index >= 0 && index < selectedPics.size()) {
            selectedPics.remove(index);
            // refresh picture
            refreshPicViews();
        }
    }

    /**
     * Uploads the chosen pictures; the report is sent once all uploads finished.
     */
    public void commitReport(View v) {
        // At least one picture is required, and type 4 also needs a non-empty reason.
        if (selectedPics.size() <= 0) {
            CommonUtil.showLongToastById(UserReport.this, R.string.kk_user_report_pic_limit);
            return;
        }

        if (reportType == 4
                && TextUtils.isEmpty(reasonEdit.getText().toString())) {
            CommonUtil.showLongToastById(UserReport.this, R.string.kk_user_report_reason_limit);
            return;
        }

        showLoading(getString(R.string.kk_uploading));
        // Results from an earlier attempt are cleared so that the count compared in onMsg starts
        // from zero.
        uploadedPics.clear();
        uploadPics();
    }

    private void uploadPics() {
        // Starts one upload, with type 7, for each picture that has a path; the results are
        // expected back in onMsg as message 206.
        for (int i = 0; i < selectedPics.size(); i++) {
            if (!TextUtils.isEmpty(selectedPics.get(i).caption)) {
                uploadFile(new File(selectedPics.get(i).caption),
                        7);
            }
        }
    }

    private void submitReport() {
        // Builds a comma-separated URL list with no trailing comma: URLs a, b, c give "a,b,c", and
        // a single URL gives just that URL.
        String picUrls = "";
        for (int i = 0; i < uploadedPics.size(); i++) {
            picUrls += uploadedPics.get(i).photoUrl;
            if (i != uploadedPics.size() - 1) {
                picUrls += ",";
            }
        }

        // reportRequest is updated first, and its values are then copied into reportBody below.
        reportRequest.setType(reportType);
        reportRequest.setContent(reasonEdit.getText().toString());
        reportRequest.setImageUrl(picUrls);

        // The request fields are carried in a RecordInfo, as its URL builder reads them: the target's
        // name in title, the reason in summary, the report tag in type, the report type in level,
        // the target user id in timestamp and the joined URLs in detail.
        reportBody.setTitle(reportRequest.getTargetName());
        reportBody.setSummary(reportRequest.getContent());
        reportBody.setType(reportRequest.getReason());
        reportBody.setLevel(reportRequest.getType());
        reportBody.setTimestamp(reportRequest.getTargetId());
        reportBody.setDetail(reportRequest.getImageUrl());

        // The callback dismisses the loading dialog. It then finishes the screen on success, or
        // keeps it open with a failure toast.
        TaskRegistry.getInstance().submit(new ProfileRequest(new ResultCallback<SimpleParser>() {

            @Override
            public void onResult(SimpleParser parser) throws Exception {
                dismissLoading();
                if (parser.isSuccess()) {
                    CommonUtil.showShortToastById(UserReport.this, R.string.kk_user_report_success);
                    UserReport.this.finish();
                } else {
                    CommonUtil.showShortToastById(UserReport.this, R.string.kk_upload_failed);
                }
            }
        }, reportBody));
    }

    @Override
    public void onClick(View v) {
        // Report-type icons and labels pick a type. A picture slot adds a picture when it is the
        // first empty one, that is when selectedPics.size() equals its position; otherwise it
        // opens the viewer at that position. With one picture, slot 2 opens the gallery and slot 1
        // opens the viewer at 0.
        int id = v.getId();
        if (id == R.id.report_type_red_iv || id == R.id.report_type_red_tv) {
            selectReportType(1);
        } else if (id == R.id.report_type_yellow_iv || id == R.id.report_type_yellow_tv) {
            selectReportType(2);
        } else if (id == R.id.report_type_green_iv || id == R.id.report_type_green_tv) {
            selectReportType(3);
        } else if (id == R.id.report_type_other_iv || id == R.id.report_type_other_tv) {
            selectReportType(4);
        } else if (id == R.id.report_pic_1) {
            if (selectedPics.size() == 0) {
                pickPhotoFromGallery();
            } else {
                openPhotoViewer(0);
            }
        } else if (id == R.id.report_pic_2) {
            if (selectedPics.size() == 1) {
                pickPhotoFromGallery();
            } else {
                openPhotoViewer(1);
            }
        } else if (id == R.id.report_pic_3) {
            if (selectedPics.size() == 2) {
                pickPhotoFromGallery();
            } else {
                openPhotoViewer(2);
            }
        }
    }

    private void openPhotoViewer(int selectIndex) {
        // The viewer gets the whole selected list, the start index, view type 2 and recycle false.
        Intent intent = new Intent(this, NewPhotoViewer.class);
        intent.putExtra("photos", selectedPics);
        intent.putExtra("viewStart", selectIndex);
        intent.putExtra("view_image_type", 2);
        intent.putExtra("recycle", false);
        startActivity(intent);
    }

    private void pickPhotoFromGallery() {
        DebugLog.info(TAG, "doPickPhotoFromGallery");
        // Request code 1 is the one onActivityResult handles; if no app can pick content, the
        // exception is only printed and nothing else happens.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Uri imgUri;
                    // With network type 0 the picked picture is not added, and a no-network toast
                    // is shown instead.
                    if (CommonUtil.getNetworkType(this) == 0) {
                        CommonUtil.showShortToastById(UserReport.this,
                                R.string.kk_error_no_network);
                    } else {
                        if (data != null && data.getData() != null) {
                            imgUri = data.getData();
                            // The content Uri is turned into a file path, which is stored as
                            // caption and used later for decoding, uploading and matching on
                            // removal; a null path is treated as file not found.
                            String imgPath = CommonUtil.getRealPathFromUri(this, imgUri);
                            DebugLog.info(TAG, "get gallery imgpath->" + imgPath);
                            if (imgPath == null) {
                                CommonUtil.showShortToastById(UserReport.this, R.string.kk_error_file_not_found);
                            } else {
                                Photo p = new Photo();
                                p.caption = imgPath;
                                selectedPics.add(p);
                                refreshPicViews();
                            }

                        } else {
                            CommonUtil.showShortToastById(UserReport.this, R.string.kk_error_file_not_found);
                        }
                    }
                    break;
                default:
            }
        }
    }

    private void uploadFile(File file, int type) {
        // A missing file closes the loading dialog with a not-found toast, and no upload starts
        // for it.
        if (file != null && file.exists()) {
            uploadTask = new DownloadRequest(file.getAbsolutePath(), type);
            uploadTask.setContext(this);

            // Closes any earlier upload dialog; the cancel listener below is attached only when a
            // dialog is still set.
            dismissUploadProgress();

            if(uploadDialog !=null && uploadTask!=null){
                uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Reads uploadTask at cancel time, so it targets the most recently started
                        // upload; the feedback appears only if cancelTask reports success.
                        if(com.galmeto.kkcommon.download.UploadManager2.getInstance().cancelTask(uploadTask)){
                            dismissLoading();
                            CommonUtil.showShortToastById(UserReport.this, R.string.kk_upload_cancel);
                        }
                    }
                });
            }

            UploadTask2.create().startUpload(uploadTask);
            showUploadProgress();

        } else {
            dismissLoading();
            CommonUtil.showShortToastById(this, R.string.kk_error_file_not_found);
            return;
        }
    }

    private void showUploadProgress() {
        // Resets the progress to 0 before showing the dialog, when one exists.
        if (uploadDialog != null && this != null) {
            uploadDialog.setProgress(0);
            uploadDialog.show();
        }
    }

    private void selectReportType(int index) {
        // Picking the current type again does nothing. Since reportType starts at 1, tapping the
        // first type before any other changes nothing.
        if (reportType == index) {
            return;
        }

        reportType = index;
        // Highlights only the chosen icon and sets the reason title; type 4 uses an HTML title.
        switch (index) {
            case 1:
                redIcon.setBackgroundResource(R.drawable.kk_report_type_selected);
                yellowIcon.setBackgroundResource(R.drawable.kk_report_type_none);
                greenIcon.setBackgroundResource(R.drawable.kk_report_type_none);
                otherIcon.setBackgroundResource(R.drawable.kk_report_type_none);
                reasonTitle.setText(getString(R.string.kk_user_report_reason));
                break;
            case 2:
                redIcon.setBackgroundResource(R.drawable.kk_report_type_none);
                yellowIcon.setBackgroundResource(R.drawable.kk_report_type_selected);
                greenIcon.setBackgroundResource(R.drawable.kk_report_type_none);
                otherIcon.setBackgroundResource(R.drawable.kk_report_type_none);
                reasonTitle.setText(getString(R.string.kk_user_report_reason));
                break;
            case 3:
                redIcon.setBackgroundResource(R.drawable.kk_report_type_none);
                yellowIcon.setBackgroundResource(R.drawable.kk_report_type_none);
                greenIcon.setBackgroundResource(R.drawable.kk_report_type_selected);
                otherIcon.setBackgroundResource(R.drawable.kk_report_type_none);
                reasonTitle.setText(getString(R.string.kk_user_report_reason));
                break;
            case 4:
                redIcon.setBackgroundResource(R.drawable.kk_report_type_none);
                yellowIcon.setBackgroundResource(R.drawable.kk_report_type_none);
                greenIcon.setBackgroundResource(R.drawable.kk_report_type_none);
                otherIcon.setBackgroundResource(R.drawable.kk_report_type_selected);
                reasonTitle.setText(Html.fromHtml(getString(R.string.kk_user_report_reason_other)));
                break;
            default:
                break;
        }

    }

    private void dismissUploadProgress() {
        // Nulls the dialog after dismissing it, so the next upload starts without one.
        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
        }
    }

    public void showLoading(String message) {
        createLoadingDialog(message);
        // isFinishing keeps the dialog from being shown on an activity that is closing.
        if (loadingDialog != null && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void createLoadingDialog(String message) {
        // The dialog is created once and then reused, so its message stays the one from the first
        // call. Back presses and outside touches cannot cancel it.
        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(this);
            loadingDialog.setMessage(message);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
    }
}

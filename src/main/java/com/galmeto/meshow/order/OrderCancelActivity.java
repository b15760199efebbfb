/*
 * Runs the refund request screen for one order passed in as the "orderInfo" extra: it shows the
 * first product, the refund amount, a reason box and a grid of up to three proof photos. Photos
 * come from the gallery or the camera, must be at most 5 MB, and are added to proofPaths, which
 * ProofGridAdapter mirrors. Pressing the submit button uploads the photos one at a time through a
 * shared UploadCallback, appending each returned picture id to uploadedPicIds. Once every path has
 * an id, submitRefund sends the order number, amount, reason and comma-joined ids, and on success
 * returns the order to the caller with RESULT_OK.
 */
package com.galmeto.meshow.order;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.ContextMenu;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.request.MultiParamRequest;
import com.galmeto.meshow.room.struct.OrderInfo;
import com.galmeto.meshow.room.struct.ProductInfo;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.upload.UploadCallback;
import com.galmeto.upload.UploadManager2;
import com.galmeto.upload.UploadTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单退款类 
 */
public class OrderCancelActivity extends BaseActivity {

    /**
     * Order read from the intent; may stay null, and the submit paths and fillProductInfo then do
     * nothing.
     */
    private OrderInfo orderInfo;
    private TextView productName;
    private TextView productMoney;
    private TextView productNum;
    private TextView refundMoneyView;
    private EditText refundReasonEdit;
    private TextView doButton;

    private ImageView productImage;
    private TextView productSpec;

    private GridView proofGrid;
    private ProofGridAdapter proofAdapter;

    private CustomProgressDialog progressDialog;

    /**
     * Folder where camera shots are written; created in onCreate.
     */
    private File cameraDir;
    /**
     * Request codes that onActivityResult uses to tell gallery results from camera results.
     */
    private final int pickPhotoRequestCode = 1;
    private final int takePhotoRequestCode = 2;
    /**
     * Target file for the current camera shot, set before the camera starts and read back in
     * onActivityResult.
     */
    private File photoFile;//相机

    /**
     * Local paths of the chosen proof photos, in grid order, capped at three by onActivityResult.
     */
    private ArrayList<String> proofPaths;
    /**
     * Server picture ids in the same order as proofPaths, so index i holds the id of
     * proofPaths.get(i) once that photo is uploaded; its size is the number of photos already
     * uploaded.
     */
    private ArrayList<Long> uploadedPicIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kk_meshow_order_cancel_activity);

        Intent data = getIntent();
        if (data != null) {
            orderInfo = (OrderInfo) data.getSerializableExtra("orderInfo");
        }

        // The camera folder sits under the public DCIM directory; mkdirs does nothing if it
        // already exists.
        cameraDir = new File(Environment.getExternalStorageDirectory()
                + "/DCIM/Camera");
        cameraDir.mkdirs();

        // Both lists must be non-null before the adapter and the upload chain use them.
        proofPaths = new ArrayList<String>();
        uploadedPicIds = new ArrayList<Long>();
        initViews();
        fillProductInfo();
    }

    private void initViews(){
        ImageView backBtn = (ImageView) findViewById(R.id.left_bt);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleTv = (TextView)findViewById(R.id.kk_title_text);
        titleTv.setText(R.string.kk_order_cancel);

        TextView rightBtn = (TextView) findViewById(R.id.right_bt_text);
        rightBtn.setText(getString(R.string.kk_customer_service));
        rightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomCommonUtils.showSellerContactMenu(OrderCancelActivity.this, orderInfo);
            }
        });

        // Not cancelable by touch or back, so the user cannot dismiss it while the upload chain is
        // running; hideProgressDialog closes it.
        progressDialog = new CustomProgressDialog(OrderCancelActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        productImage = (ImageView) findViewById(R.id.products_head);
        productName = (TextView) findViewById(R.id.products_name);
        productMoney = (TextView) findViewById(R.id.products_money);
        productNum = (TextView) findViewById(R.id.products_num);
        productSpec = (TextView) findViewById(R.id.product_spec);

        refundMoneyView = (TextView) findViewById(R.id.refund_money_tv);
        refundReasonEdit = (EditText) findViewById(R.id.refund_reason_et);

        proofGrid = (GridView) findViewById(R.id.proof_grid);

        // Three columns fit the three-photo cap, so all proof tiles share one row.
        proofGrid.setNumColumns(3);
        proofGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        doButton = (TextView) findViewById(R.id.do_btn);

        proofAdapter = new ProofGridAdapter(this);
        // Tapping a photo tile offers to delete it, and tapping the add tile opens the camera or
        // gallery chooser.
        proofAdapter.setOnItemActionListener(new ProofActionListener() {
            @Override
            public void onProofClick(int position) {
                showDeleteDialog(position);
            }

            @Override
            public void onAddClick() {
                showPhotoChooser();
            }
        });
        proofGrid.setAdapter(proofAdapter);

        doButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderInfo == null || TextUtils.isEmpty(orderInfo.orderNo)) {
                    return;
                }
                // With no proof photos there is nothing to upload, so the refund is sent at once.
                if (proofPaths == null || proofPaths.size() == 0) {
                    submitRefund();
                } else {
                    // network type 2 warns about mobile data usage, 0 means no network
                    if (CommonUtil.getNetworkType(OrderCancelActivity.this) == 2) {
                        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(
                                OrderCancelActivity.this);
                        builder.setMessage(getString(R.string.kk_flow_warning));
                        builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                builder.dismiss();
                            }
                        });
                        builder.setPositiveButton(R.string.kk_continue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Upload on mobile data starts only after the user confirms.
                                uploadNextPicture();
                            }
                        });
                        builder.create().show();
                    } else if (CommonUtil.getNetworkType(OrderCancelActivity.this) == 0) {
                        CommonUtil.showToastSafely(getString(R.string.kk_home_error_no_network));
                    } else {
                        uploadNextPicture();
                    }
                }
            }
        });
    }

    /**
     * Uploads the next photo that has no id yet and advances step by step: each successful upload
     * adds an id and calls this again, until the id count reaches the path count and the refund is
     * submitted. If every photo already has an id, for example when submit is pressed again after
     * a completed chain, it submits without uploading anything.
     */
    private void uploadNextPicture(){
        if (proofPaths == null || proofPaths.size() == 0) {
            hideProgressDialog();
            return;
        }
        String listPath = null;
        // The next index to upload equals the number of ids already received. With 3 paths and 1
        // id, proofPaths.get(1) is uploaded; with 3 paths and 3 ids, the chain ends and the refund
        // is sent.
        if (uploadedPicIds == null || uploadedPicIds.size() == 0 )
            listPath = proofPaths.get(0);
        else if(uploadedPicIds.size() >= proofPaths.size()){
            hideProgressDialog();
            submitRefund();
            return;
        } else {
            listPath = proofPaths.get(uploadedPicIds.size());
        }


        if (!TextUtils.isEmpty(listPath)) {
            // The task carries the shared callback, so its onSuccess continues the chain.
            UploadTask task = new UploadTask(
                    null, 13, listPath,
                    getUploadCallback());
            UploadManager2.getInstance().upload(task);

            // The dialog is shown once at the first upload and stays up across the later ones.
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage(getString(R.string.kk_uploading));
                progressDialog.show();
            }
        } else {
            hideProgressDialog();
        }

    }


    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Created once and reused for every upload in the chain.
     */
    private UploadCallback uploadCallback;
    private UploadCallback getUploadCallback() {
        if (uploadCallback != null)
            return uploadCallback;
        uploadCallback = new UploadCallback() {
            @Override
            public void onProgress(int bytesWritten, int totalSize,
                                   JSONObject userData) {
                DebugLog.info(
                        TAG,
                        new StringBuilder()
                                .append(
                                        "tUpload onProgress position = ")
                                .append(bytesWritten)
                                .append(" ** length  = ").append(totalSize)
                                .toString());
            }

            @Override
            public void onSuccess(JSONObject response) {
                DebugLog.info(TAG,
                        new StringBuilder()
                                .append("Upload onSuccess response = ")
                                .append(response).toString());
                if (response == null) {
                    hideProgressDialog();
                } else {
                    // Stays -1 when the response has no pictureId or parsing fails, which stops
                    // the chain below.
                    long picResId = -1;
                    String picResName = null;
                    try {
                        if (response.has("pictureId"))
                            picResId = response.getLong("pictureId");
                        if (response.has("shortUrl"))
                            picResName = response.optString("shortUrl");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        DebugLog.info(TAG,
                                new StringBuilder()
                                        .append("Upload onSuccess response JSONException e = ")
                                        .append(e.toString()).toString());
                    }
                    // Only a positive id counts as an uploaded photo. Anything else ends the chain
                    // with the ids gathered so far, so pressing submit again resumes at the first
                    // photo without an id.
                    if (picResId > 0) {
                        if (uploadedPicIds != null){
                            uploadedPicIds.add(picResId);
                            DebugLog.verbose("tester", "picResId = " + uploadedPicIds.size());
                            uploadNextPicture();
                        }else
                            hideProgressDialog();
                    } else
                        hideProgressDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, JSONObject errorResponse) {
                DebugLog.info(TAG,
                        new StringBuilder().append("tUpload onFailure response = ")
                                .append(errorResponse).toString());
                // A failed upload adds no id, so a retry resumes with the same photo.
                hideProgressDialog();
            }
        };
        return uploadCallback;
    }

    /**
     * Sends the refund request for the whole amount, order money plus express money, with the
     * typed reason and the uploaded picture ids. It returns early when there is no order number.
     */
    private void submitRefund() {
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.orderNo)) {
            return;
        }
        String refundReason = refundReasonEdit.getText().toString();
        if (refundReason == null) {
            refundReason = "";
        }

        TaskRegistry.getInstance().submit(
                new MultiParamRequest(this, orderInfo.orderNo, orderInfo.orderMoney + orderInfo.expressMoney,
                        refundReason, getPicIdsString(), new ResultCallback<SimpleParser>() {
                    @Override
                    public void onResult(SimpleParser parser) throws Exception {
                        // On success the order is sent back with state 5 and RESULT_OK, and the
                        // screen closes; a failed result leaves the screen open.
                        if (parser.isSuccess()) {
                            if (orderInfo != null) {
                                Intent data = new Intent();
                                orderInfo.orderState = 5;
                                data.putExtra("orderInfo", orderInfo);
                                setResult(RESULT_OK, data);
                            }
                            finish();
                        }
                    }
                }));
    }

    /**
     * 返回图片的资源id，以 "," 分隔；
     */
    private String getPicIdsString() {
        // Joins the ids in upload order, putting commas only between them: [11, 22, 33] gives
        // "11,22,33". No ids gives an empty string.
        String idString = "";
        if (uploadedPicIds == null || uploadedPicIds.size() == 0) {
            return idString;
        }
        for (int loop = 0; loop < uploadedPicIds.size(); loop++) {
            idString += String.valueOf(uploadedPicIds.get(loop));

            if (loop < uploadedPicIds.size() - 1) {
                idString += ",";
            }
        }
        return idString;
    }

    /**
     * Shows only the first product of the order. The refund amount below is shown even when the
     * order has no products.
     */
    private void fillProductInfo() {
        if (orderInfo == null) {
            return;
        }
        ArrayList<ProductInfo> products = orderInfo.products;
        if (products != null && products.size() > 0) {
            ProductInfo productInfo = products.get(0);
            if (productInfo != null) {

                productImage.setBackgroundResource(R.drawable.kk_product_default);
                if (!TextUtils.isEmpty(productInfo.productUrl)) {
                    Glide.with(this).load(productInfo.productUrl)
                            .asBitmap().placeholder(R.drawable.kk_product_default)
                            .into(productImage);
                }

                if (!TextUtils.isEmpty(productInfo.productName)) {
                    productName.setText(productInfo.productName);
                } else {
                    productName.setText("");
                }
                // Prices are in cents: 1999 is shown as ¥19.99.
                productMoney.setText("¥" +
                        String.format("%.2f", ((double) productInfo.productPrice / 100)));
                productNum.setText("x" + productInfo.productCount);
                if (!TextUtils.isEmpty(productInfo.productSpec)) {
                    productSpec.setText(productInfo.productSpec);
                }
            }
        }
        // Order money 1000 plus express money 500 is shown as ¥15.00, the same sum submitRefund
        // sends.
        refundMoneyView.setText(
                "¥" + String.format(
                        "%.2f", ((double) (orderInfo.orderMoney + orderInfo.expressMoney) / 100)));
    }


    /**
     * The name has a resolution of one second, joined to "IMG_" and ".jpg".
     */
    private String createPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
        return "IMG_" + dateFormat.format(date) + ".jpg";
    }

    /**
     * Callbacks from the proof grid: a photo tile reports its position, and the add tile reports a
     * request for a new photo.
     */
    public interface ProofActionListener {
        public void onProofClick(int position);
        public void onAddClick();
    }

    /**
     * Grid adapter that shows one tile per proof path and, while there are fewer than three, a
     * trailing add tile.
     */
    public class ProofGridAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> paths;
        private ProofActionListener itemActionListener;

        public ProofGridAdapter(Context context) {
            this.context = context;
        }

        public void setOnItemActionListener(ProofActionListener listener) {
            itemActionListener = listener;
        }

        /**
         * Copies the given list into its own, so later changes to the caller's list only show up
         * after the next setPaths call.
         */
        public void setPaths(ArrayList<String> paths) {
            if (this.paths == null) {
                this.paths = new ArrayList<String>();
            } else {
                this.paths.clear();
            }
            this.paths.addAll(paths);
            notifyDataSetChanged();
        }

        /**
         * No paths gives 1 (only the add tile); 1 or 2 paths give 2 or 3 (photos plus the add
         * tile); 3 paths give 3 with no add tile.
         */
        @Override
        public int getCount() {
            if (paths == null || paths.size() == 0) {
                return 1;
            } else {
                return (paths.size() < 3 ? paths.size() + 1 : paths.size());
            }
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Type 1 is the add tile, at any position past the last path while fewer than three exist;
         * type 0 is a photo. With 2 paths, positions 0 and 1 are type 0 and position 2 is type 1.
         */
        @Override
        public int getItemViewType(int position) {
            if (paths == null || paths.size() == 0
                    || (paths.size() < 3 && position > paths.size() - 1)) {
                return 1;
            }

            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.kk_order_refund_adapter_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.body = (RelativeLayout) convertView.findViewById(R.id.body);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.addLayout = (RelativeLayout) convertView.findViewById(R.id.add_view);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each tile is square, with its side set to a third of the screen width after 56 dp
            // are taken off. The image view's layout params object is applied to the body
            // container too.
            LayoutParams layoutParams = (LayoutParams) viewHolder.imageView.getLayoutParams();
            layoutParams.width = (AppConfig.screenWidth
                    - CommonUtil.dpToPxCtx(context, 56.0F)) / 3;
            layoutParams.height = layoutParams.width;
            viewHolder.body.setLayoutParams(layoutParams);
            // Listeners are set again on every bind because recycled views may now stand for a
            // different position.
            viewHolder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionListener != null) {
                        itemActionListener.onProofClick(position);
                    }
                }
            });

            viewHolder.addLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionListener != null) {
                        itemActionListener.onAddClick();
                    }
                }
            });

            // Each branch shows one child and hides the other, so a recycled view never shows both
            // a photo and the add control.
            switch (getItemViewType(position)) {
                case 0: {

                    viewHolder.imageView.setVisibility(View.VISIBLE);
                    String path = paths.get(position);
                    viewHolder.addLayout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(path)) {
                        Glide.with(context.getApplicationContext())
                                .load(paths.get(position)).asBitmap().into(viewHolder.imageView);
                    }
                }
                break;
                case 1:
                    viewHolder.imageView.setVisibility(View.GONE);
                    viewHolder.addLayout.setVisibility(View.VISIBLE);
                    break;
            }

            return convertView;
        }

        class ViewHolder {
            RelativeLayout body;
            ImageView imageView;
            RelativeLayout addLayout;
        }
    }

    /**
     * Shows a one-item menu that deletes the proof photo at the given position.
     */
    private void showDeleteDialog(final int position) {
        final ContextMenu menu = new ContextMenu(OrderCancelActivity.this);

        menu.addItemWithId(R.string.kk_delete, R.color.kk_style_color,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the path and, if that photo was already uploaded, the id at the
                        // same index, so the two lists stay in the same order.
                        if (position < proofPaths.size()) {
                            proofPaths.remove(position);
                            if (uploadedPicIds != null && position < uploadedPicIds.size()) {
                                uploadedPicIds.remove(position);
                            }
                            proofAdapter.setPaths(proofPaths);
                        }
                        menu.dismiss();
                    }
                }, R.id.delete_all).show();
    }


    /**
     * Needs a mounted SD card and a logged-in account name; otherwise it shows a toast and opens
     * no menu.
     */
    private void showPhotoChooser() {
        if (!CommonUtil.isSdCardMounted()) {
            CommonUtil.showShortToastById(OrderCancelActivity.this, R.string.kk_no_sdcard);
            return;
        }

        if (AppSettings.getInstance().getAccountName() == null) {
            CommonUtil.showShortToastById(OrderCancelActivity.this, R.string.kk_login_not_yet);
            return;
        }

        final ContextMenu menu = new ContextMenu(OrderCancelActivity.this);
        menu.addItemWithId(R.string.kk_take_photo_camera,
                R.color.kk_style_color, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takePhoto();
                        menu.dismiss();
                    }
                }, R.id.group_take_photo)
                .addItemWithId(R.string.kk_take_photo_grallery,
                        R.color.kk_style_color, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickPhotoFromGallery();
                                menu.dismiss();
                            }
                        }, R.id.group_photos).show();

    }

    private void pickPhotoFromGallery() {

        // 普通的单选，图片不裁剪
        DebugLog.info(TAG, "doPickPhotoFromGallery");
        final String brand = Build.BRAND;
        int ver = android.os.Build.VERSION.SDK_INT;
        // Below API 19 it uses the generic content chooser; from API 19 it picks straight from
        // external media images. Both return to onActivityResult with pickPhotoRequestCode.
        if (ver < 19) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"),
                    pickPhotoRequestCode);
        } else {
            Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"),
                    pickPhotoRequestCode);
        }
    }


    private void takePhoto() {

        DebugLog.info(TAG, "doTakePhoto");
        try {
            // The file is named before launch because the camera app writes to the EXTRA_OUTPUT
            // location and returns no path.
            photoFile = new File(cameraDir, createPhotoFileName());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            intent.putExtra("return-data", true);
            startActivityForResult(intent, takePhotoRequestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a picked or captured photo to the proof list if it exists, is no larger than 5 MB and
     * fewer than three photos are held. Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String path = null;
            Uri uri = null;
            // 5 * 1024 * 1024 = 5,242,880 bytes; larger files are refused with a toast.
            long maxSize = (long) (5 * 1024 * 1024);
            switch (requestCode) {
                case pickPhotoRequestCode:
                    if (data == null || data.getData() == null) {
                        CommonUtil.showShortToastById(this, R.string.kk_error_file_not_found);
                        return;
                    }

                    uri = data.getData();
                    // If the URI cannot be resolved to a file path, the pick is dropped without a
                    // message.
                    path = CommonUtil.getRealPathFromUri(this, uri);


                    if (!TextUtils.isEmpty(path)) {
                        long size = CommonUtil.getFileSize(path);
                        if (size > maxSize) {
                            CommonUtil.showShortToastById(this, R.string.kk_upload_not_out_5m);
                        } else {
                            if (proofPaths != null && proofPaths.size() < 3) {
                                proofPaths.add(path);
                                if (proofAdapter != null)
                                    proofAdapter.setPaths(proofPaths);
                            }
                        }

                    }
                    break;
                case takePhotoRequestCode:
                    // Success depends on the camera app having written photoFile; a missing file
                    // is reported as not found.
                    if (photoFile == null || !photoFile.exists()) {
                        CommonUtil.showShortToastById(this, R.string.kk_error_file_not_found);
                        return;
                    }

                    long size = CommonUtil.getFileSize(photoFile.getPath());
                    if (size > maxSize) {
                        CommonUtil.showShortToastById(this, R.string.kk_upload_not_out_5m);
                    } else {
                        if (proofPaths != null && proofPaths.size() < 3) {
                            proofPaths.add(photoFile.getPath());
                            if (proofAdapter != null)
                                proofAdapter.setPaths(proofPaths);
                        }
                    }
                    break;

            }
        }
    }
}

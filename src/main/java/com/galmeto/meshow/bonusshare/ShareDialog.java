/*
 * Builds a bottom popup that shows a quiz question with up to four picture options and a QR code,
 * then screenshots that card and hands it to WeChat, QQ, Qzone or Weibo sharing. The caller sets
 * paths and the share URL through setShareParams, then calls showAtBottom, which submits a
 * ServerTimeRequest and shows a loading dialog until the parsed question comes back. bindQuestion
 * fills the title, options and QR image from that question. Each share click saves a screenshot to
 * imagePath, writes target-specific fields into the single shared ShareContent, starts the share
 * and usually dismisses the popup.
 */
package com.galmeto.meshow.bonusshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.share.SinaShareAcitivty;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.QrCodeUtil;
import com.galmeto.kkcommon.util.ScreenshotUtils;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.BasePopupWindow;
import com.galmeto.meshow.room.sns.httpparser.QuestionParser;
import com.galmeto.meshow.room.sns.request.ServerTimeRequest;
import com.galmeto.meshow.room.struct.BaseCatalog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享弹窗
 */
public class ShareDialog extends BasePopupWindow {

    /**
     * Used for inflating, Glide, stats, toasts and starting activities; initViewPager casts it to
     * Activity, so any other Context throws ClassCastException during construction.
     */
    private Context context;

    /**
     * The popup's content view, inflated in the constructor; every findViewById here searches
     * under it.
     */
    private final View rootView;

    private ViewPager viewPager;
    private List<View> pageViews;
    private ImageView indicator1;
    private ImageView indicator2;

    private TextView titleView, stemView;
    private View option1Layout, option2Layout, option3Layout, option4Layout;
    private ImageView option1Img, option2Img, option3Img, option4Img;
    private TextView option1Txt, option2Txt, option3Txt, option4Txt;

    /**
     * One ShareContent reused by all share targets; each click overwrites contentType and some
     * also overwrite content or hasReason, so values from an earlier click can remain set.
     */
    private ShareContent shareData;
    private SharePagerAdapter pagerAdapter;

    /**
     * Destination file of the JPEG screenshot, and also the content handed to the WeChat and Weibo
     * share screens.
     */
    private String imagePath;
    /**
     * File the QR code is written to by bindQuestion and then decoded back into qrcodeImage.
     */
    private String qrCodePath;
    /**
     * Base of the QR link; bindQuestion appends the question id to it.
     */
    private String shareUrl;

    private CustomProgressDialog loadingDialog;

    private ImageView qrcodeImage;

    /**
     * Created anew on each WeChat click; shareToWeixinCircle reads it, so it relies on the circle
     * listener having just assigned it.
     */
    private IWXAPI wxApi;

    /**
     * Inflates the layout with a null parent, hands it to the popup base, then wires all views
     * before any setter can be called.
     */
    public ShareDialog(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_bonus_share_pop_layout, null));
        this.context = context;
        rootView = getContentView();

        initViews();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Looks up every view once so later methods can use the fields directly; shareData starts with
     * only the user id and gets its remaining fields from setters and click handlers.
     */
    private void initViews() {
        Button closeBtn = (Button) rootView.findViewById(R.id.btn_close);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    StatRemark.insertPage(context, "21", "2115");
                }
            });
        }

        // Runs before the option lookups; it needs only rootView and context, which are already
        // set.
        initViewPager();
        titleView = (TextView) rootView.findViewById(R.id.title);
        stemView = (TextView) rootView.findViewById(R.id.stem);

        option1Layout = rootView.findViewById(R.id.option_1_layout);
        option1Img = (ImageView) rootView.findViewById(R.id.option_1_img);
        option1Txt = (TextView) rootView.findViewById(R.id.option_1_txt);

        option2Layout = rootView.findViewById(R.id.option_2_layout);
        option2Img = (ImageView) rootView.findViewById(R.id.option_2_img);
        option2Txt = (TextView) rootView.findViewById(R.id.option_2_txt);

        option3Layout = rootView.findViewById(R.id.option_3_layout);
        option3Img = (ImageView) rootView.findViewById(R.id.option_3_img);
        option3Txt = (TextView) rootView.findViewById(R.id.option_3_txt);

        option4Layout = rootView.findViewById(R.id.option_4_layout);
        option4Img = (ImageView) rootView.findViewById(R.id.option_4_img);
        option4Txt = (TextView) rootView.findViewById(R.id.option_4_txt);

        qrcodeImage = (ImageView) rootView.findViewById(R.id.qrcode);

        shareData = new ShareContent();
        shareData.userId = CommonSettings.getInstance().getProfileC();
    }

    /**
     * The callback hides the loading dialog whether or not the request succeeded; on failure
     * bindQuestion is not called, so the QR code, title and options stay as they were.
     */
    private void loadShareInfo(Context context) {
        TaskRegistry.getInstance().submit(new ServerTimeRequest(context, new ResultCallback<QuestionParser>() {
            @Override
            public void onResult(QuestionParser parser) throws Exception {
                hideLoading();
                if (parser.isSuccess()) {
                    bindQuestion(parser.question);
                }
            }
        }));
    }

    /**
     * Submits the request before the loading dialog is shown, then opens the popup and records the
     * page view.
     */
    @Override
    public void showAtBottom(View anchor) {
        loadShareInfo(context);
        showLoading();

        super.showAtBottom(anchor);
        StatRemark.insertPage(context, "21", "99");
    }

    /**
     * Expected before showAtBottom, because bindQuestion builds the QR link from shareUrl and
     * writes to qrCodePath, and the share handlers write the screenshot to path.
     */
    public void setShareParams(String path, String qrCodePath, String shareUrl, int shareType){
        imagePath = path;
        shareData.shareType = shareType;
        this.qrCodePath = qrCodePath;
        this.shareUrl = shareUrl;
        // All four options are hidden until bindQuestion knows how many items the question has.
        option1Layout.setVisibility(View.INVISIBLE);
        option2Layout.setVisibility(View.INVISIBLE);
        option3Layout.setVisibility(View.INVISIBLE);
        option4Layout.setVisibility(View.INVISIBLE);
    }


    /**
     * Stores modeType into shareData.roomId, then applies the common parameters.
     */
    public void setShareParamsWithMode(String path, String qrCodePath, String shareUrl, int shareType, int modeType) {
        shareData.roomId = modeType;
        setShareParams(path, qrCodePath, shareUrl, shareType);
    }

    /**
     * A null catalog gives question id 0, empty texts and no visible options.
     */
    public void bindQuestion(BaseCatalog catalog) {
        // For example, a catalog whose type is 7 gives shareUrl followed by "&questionId=7".
        String qrUrl = shareUrl + "&questionId=" + (catalog == null ? 0 : catalog.type);

        // The 104 by 104 QR image is shown only when saving to qrCodePath reports success;
        // otherwise the image view keeps its previous bitmap.
        if (QrCodeUtil.saveQrCodeScaled(qrUrl, null, qrCodePath, 104f , 104f)) {
            Bitmap bitmap = BitmapFactory.decodeFile(qrCodePath);
            qrcodeImage.setImageBitmap(bitmap);
        }

        titleView.setText(catalog == null ? "":catalog.title);
        stemView.setText(catalog == null ? "": catalog.imageUrl);

        // A null or empty item list counts as zero items; with three items options 1 to 3 become
        // visible and option 4 stays invisible.
        int itemSize = catalog == null || catalog.items == null || catalog.items.isEmpty() ? 0 : catalog.items.size();
        option1Layout.setVisibility(itemSize > 0? View.VISIBLE : View.INVISIBLE);
        option2Layout.setVisibility(itemSize > 1? View.VISIBLE: View.INVISIBLE);
        option3Layout.setVisibility(itemSize > 2? View.VISIBLE: View.INVISIBLE);
        option4Layout.setVisibility(itemSize > 3? View.VISIBLE: View.INVISIBLE);
        // at most four options are shown; each case falls through to fill the lower ones
        switch (itemSize <= 4 ? itemSize : 4) {
            // The cases have no break until case 1. A count of 3 enters at case 3 and fills
            // options 3, 2 and 1; a list of six items is clamped to 4. A null item or field shows
            // an empty name and passes an empty string to Glide.
            case 4:
                BaseCatalog.CatalogItem item4 = catalog.items.get(3);
                Glide.with(context).load(item4 == null || item4.url == null ? "" : item4.url).asBitmap().into(option4Img);
                option4Txt.setText(item4 == null || item4.name == null ? "" : item4.name);
            case 3:
                BaseCatalog.CatalogItem item3 = catalog.items.get(2);
                Glide.with(context).load(item3 == null || item3.url == null ? "" : item3.url).asBitmap().into(option3Img);
                option3Txt.setText(item3 == null || item3.name == null ? "" : item3.name);
            case 2:
                BaseCatalog.CatalogItem item2 = catalog.items.get(1);
                Glide.with(context).load(item2 == null || item2.url == null ? "" : item2.url).asBitmap().into(option2Img);
                option2Txt.setText(item2 == null || item2.name == null ? "" : item2.name);
            case 1:
                BaseCatalog.CatalogItem item1 = catalog.items.get(0);
                Glide.with(context).load(item1 == null || item1.url == null ? "" : item1.url).asBitmap().into(option1Img);
                option1Txt.setText(item1 == null || item1.name == null ? "" : item1.name);
                break;
            default:
                break;
        }
    }

    /**
     * 保存截屏图片
     */
    public void saveScreenshot(){
        // Captures only the share card view, not the whole popup, so the buttons and pager are
        // left out of the image.
        View shotView = rootView.findViewById(R.id.share_image_root_view);
        Bitmap bitmap = ScreenshotUtils.captureView(shotView);
        if (bitmap != null){

            // Scales uniformly to a fixed height: a 375 by 667 capture gets ratio 1334/667 = 2.0
            // and becomes 750 by 1334.
            int targetHeight = 1334;
            Bitmap resizeBitmap = scaleBitmap(bitmap, (float)targetHeight / bitmap.getHeight());

            // JPEG at quality 100; any failure opening or writing imagePath is caught and printed,
            // so the caller still goes on with the share.
            try {
                FileOutputStream fos = new FileOutputStream(imagePath);
                resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both bitmaps are recycled once the file has been written, since neither is used
            // afterwards.
            bitmap.recycle();
            resizeBitmap.recycle();
        }
    }

    /**
     * Sets up two pages: the first holds WeChat, WeChat Moments, QQ and Qzone buttons, the second
     * holds Weibo.
     */
    private void initViewPager() {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpage);
        indicator1 = (ImageView) rootView.findViewById(R.id.indicator_1);
        indicator2 = (ImageView) rootView.findViewById(R.id.indicator_2);
        pageViews = new ArrayList<View>();
        // Page views are inflated without a parent; the adapter adds them to the pager when it
        // needs them.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        pageViews.add(inflater.inflate(R.layout.kk_room_capture_pop_share_page_1, null));
        pageViews.add(inflater.inflate(R.layout.kk_room_capture_pop_share_page_2, null));
        pageViews.get(0).findViewById(R.id.pop_share_weixin).setOnClickListener(weixinClickListener);
        pageViews.get(0).findViewById(R.id.pop_share_weixin_circle).setOnClickListener(weixinCircleClickListener);
        pageViews.get(0).findViewById(R.id.pop_share_qq).setOnClickListener(qqClickListener);
        pageViews.get(0).findViewById(R.id.pop_share_qq_zone).setOnClickListener(qqZoneClickListener);
        pageViews.get(1).findViewById(R.id.pop_share_weibo).setOnClickListener(weiboClickListener);
        pagerAdapter = new SharePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Only indices 0 and 1 exist; selecting a page swaps the two indicator drawables so
            // the current page's dot differs from the other.
            @Override
            public void onPageSelected(int index) {
                switch (index) {
                    case 0:
                        indicator1.setImageResource(R.drawable.kk_room_pop_screen_capture_share_idx_p);
                        indicator2.setImageResource(R.drawable.kk_room_pop_screen_capture_share_idx_n);
                        break;
                    case 1:
                        indicator1.setImageResource(R.drawable.kk_room_pop_screen_capture_share_idx_n);
                        indicator2.setImageResource(R.drawable.kk_room_pop_screen_capture_share_idx_p);
                        break;
                }
            }
        });
    }

    /**
     * Nothing happens after the install check unless registerApp returns true; a false result
     * shows no toast and leaves the popup open.
     */
    protected View.OnClickListener weixinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                v.setTag(false);
            }

            shareData.contentType = 3;
            // Installation and API support are both checked before registering; if either fails a
            // toast is shown and the popup stays open.
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
            if (!wxApi.isWXAppInstalled() || !wxApi.isWXAppSupportAPI()) {
                CommonUtil.showShortToastById(context, R.string.kk_room_share_weixin_none);
            } else {
                if (wxApi.registerApp("YOUR_WX_APP_ID")) {
                    shareToWeixin(v);

                    StatRemark.insertRemarkArgs("21", "2103", new String[]{"remark", String.valueOf(KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet"))});
                    dismiss();
                }
            }
        }
    };

    /**
     * Unlike the chat listener, the stat and dismiss happen inside shareToWeixinCircle and only
     * when the API level check passes.
     */
    protected View.OnClickListener weixinCircleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                v.setTag(false);
            }

            shareData.contentType = 5;
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
            if (!wxApi.isWXAppInstalled() || !wxApi.isWXAppSupportAPI()) {
                CommonUtil.showShortToastById(context, R.string.kk_room_share_weixin_none);
            } else {
                if (wxApi.registerApp("YOUR_WX_APP_ID")) {
                    shareToWeixinCircle(v);
                }
            }
        }
    };

    /**
     * Saves the screenshot first, so the file at imagePath has been written before the QQ share
     * reads it.
     */
    protected View.OnClickListener qqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveScreenshot();

            if (v != null) {
                v.setTag(false);
            }

            shareData.contentType = 4;

            String imgPath = imagePath;
            // An empty imagePath falls back to a fixed remote image so the QQ share always
            // receives an image path.
            if (TextUtils.isEmpty(imgPath)) {
                imgPath = "https://res.example/share/image/mala.png";
            }

            CommonUtil.shareLocalImageToQQ(context, shareData.audioHost, ShareContent.buildShareText(context, shareData),
                    ShareContent.buildNewsUrl(shareData), imgPath, shareData.shareType, shareData);

            StatRemark.insertRemarkArgs("21", "2105", new String[]{"remark", String.valueOf(KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet"))});
            dismiss();
        }
    };

    /**
     * Same sequence as the QQ listener, but with contentType 1 and a Qzone publish.
     */
    protected View.OnClickListener qqZoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveScreenshot();

            if (view != null) {
                view.setTag(false);
            }

            shareData.contentType = 1;

            String imgPath = imagePath;
            if (TextUtils.isEmpty(imgPath)) {
                imgPath = "https://res.example/share/image/mala.png";
            }

            CommonUtil.publishToQzone(context, shareData.audioHost, ShareContent.buildShareText(context, shareData),
                    ShareContent.buildNewsUrl(shareData), imgPath, shareData.shareType, shareData);

            StatRemark.insertRemarkArgs("21", "2106", new String[]{"remark", String.valueOf(KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet"))});
            dismiss();
        }
    };

    /**
     * Records a separate page stat first, then saves the screenshot and passes shareData, with the
     * image path as its content, to the Weibo share screen.
     */
    protected View.OnClickListener weiboClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            StatRemark.insertPage(context, "94", "9405");

            saveScreenshot();

            if (view != null) {
                view.setTag(false);
            }

            shareData.content = imagePath;
            shareData.contentType = 2;
            Intent intent = new Intent(context, SinaShareAcitivty.class);
            intent.putExtra("share", shareData);
            context.startActivity(intent);

            StatRemark.insertRemarkArgs("21", "2107", new String[]{"remark", String.valueOf(KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet"))});
            dismiss();
        }
    };

    /**
     * Chat shares set hasReason false; the circle path sets it true.
     */
    private void shareToWeixin(View itemView) {
        shareData.hasReason = false;
        launchWxEntry(false);

    }

    /**
     * Shared by chat and Moments sharing; toCircle is passed through as the isToCircle extra.
     */
    private void launchWxEntry(boolean toCircle) {
        // Writes the image before imagePath is copied into shareData, so the started activity
        // finds the file.
        saveScreenshot();

        try {
            shareData.content = imagePath;
            // The activity class is resolved by name from the app's own package; if it is missing,
            // the exception is printed and nothing is launched.
            Intent intent = new Intent(context, Class.forName(context.getPackageName() + ".wxapi.WXEntryActivity"));
            intent.putExtra("loginType", "wechat_imgshare");
            intent.putExtra("share", shareData);
            intent.putExtra("isToCircle", toCircle);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A reported support level below the fixed threshold shows the not-available toast and keeps
     * the popup open.
     */
    protected void shareToWeixinCircle(View v) {
        if (wxApi.getWXAppSupportAPI() >= 0x21020001) {
            shareData.hasReason = true;
            launchWxEntry(true);
            StatRemark.insertRemarkArgs("21", "2104", new String[]{"remark", String.valueOf(KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet"))});

            dismiss();
        } else {
            CommonUtil.showShortToastById(context, R.string.kk_room_share_weixin_none);
        }
    }

    /**
     * 生成缩放的图片.
     */
    private static Bitmap scaleBitmap(Bitmap src, float ratio) {
        // One ratio is applied to both axes, so the aspect ratio is kept; filtering is on for a
        // smoother scaled result.
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        // 生成缩放的图片.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Works with the caller's list directly, so the page count is whatever that list holds when
     * the pager asks.
     */
    public class SharePagerAdapter extends PagerAdapter {

        private List<View> views;

        public SharePagerAdapter(List<View> list) {
            this.views = list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * instantiateItem returns the page view itself as the key, so identity comparison matches
         * a page to its view.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Each page view has no parent until it is added here, and destroyItem removes it again
         * when the pager releases it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(views.get(position));
            return views.get(position);
        }
    }

    /**
     * Hiding first keeps one dialog from being shown twice; it is created once, then reused on
     * later calls.
     */
    public void showLoading() {
        hideLoading();

        // Back can cancel the dialog but a touch outside it cannot.
        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(context);
            loadingDialog.setMessage(context.getString(R.string.kk_loading));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
        }

        loadingDialog.show();
    }

    /**
     * Tolerates calls before any dialog exists or after it has been hidden.
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}

/*
 * Shows one product fetched by the id in the launching intent. onCreate builds the views, reads
 * productId and distributorId, then requests the product; a successful reply fills the texts, sets
 * the buy button's state and feeds the banner pager and the detail image list. The banner pager
 * looks endless by reporting a huge count and mapping each page to a banner by remainder; a row of
 * dot views follows the selected page. Buying goes through a count popup shown in a RoomPopper; a
 * confirmed count becomes an OrderInfo that is handed to RoomCommonUtils.openOrderPay. onDestroy
 * releases both adapters and the popup's listener.
 */
package com.galmeto.meshow.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.galmeto.bangim.app.common.ChatUtils;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.Thumbnail;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.ContextMenu;
import com.galmeto.kkcommon.widget.DistanceScrollView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.httpparser.ProductInfoParser;
import com.galmeto.meshow.room.sns.request.SnsLongIdRequest;
import com.galmeto.meshow.room.struct.OrderInfo;
import com.galmeto.meshow.room.struct.ProductBannerInfo;
import com.galmeto.meshow.room.struct.ProductDetailInfo;
import com.galmeto.meshow.room.struct.ProductInfo;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ProductDetailActivity.class.getSimpleName();
    /**
     * Raw pager position of the selected page, which can be very large; the highlighted dot is
     * currentPosition modulo the banner count.
     */
    private int currentPosition = 0;

    private ViewPager viewPager;

    private LinearLayout indicatorLayout;

    // 顶部区域
    private ImageView leftButton;

    private TextView titleText;

    private TextView rightText;


    // 主体内容区域
    private DistanceScrollView scrollView;

    private TextView priceText;

    private TextView postageText;

    private TextView nameText;

    private TextView specText;

    private TextView introduceText;

    private Button buyButton;

    private RecyclerView detailList;


    // 底部区域

    private ProductCountPopup quantityPopup;

    private ProductDetailAdapter detailAdapter;

    private BannerPagerAdapter bannerAdapter;

    /**
     * Null until the first successful load; the buy flow, the order and the seller chat all check
     * it.
     */
    private ProductInfo productInfo;

    private RoomPopper popupHelper;

    private long productId;

    /**
     * Stays -1 when the intent has no distributorId, and createOrder refuses any negative value.
     */
    private long distributorId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_meshow_product_detail_activity);

        // Views are built before the request, since the reply writes straight into them.
        initViews();

        // A missing extra gives product id 0, which is still requested.
        productId = getIntent().getLongExtra("productId", 0);
        distributorId = getIntent().getLongExtra("distributorId", -1);

        loadProductInfo();
    }

    private void initViews() {
        titleText = findViewById(R.id.kk_title_text);
        titleText.setText(getString(R.string.kk_meshow_product_detail_title));
        rightText = findViewById(R.id.right_bt_text);
        rightText.setText(getString(R.string.kk_meshow_product_detail_top_right_label));
        rightText.setTextColor(ContextCompat.getColor(this, R.color.kk_999999));
        rightText.setOnClickListener(this);
        leftButton = findViewById(R.id.left_bt);
        leftButton.setOnClickListener(this);

        initBannerPager();

        initScrollView();

        priceText = findViewById(R.id.product_price);
        nameText = findViewById(R.id.product_name);
        postageText = findViewById(R.id.product_postage);
        specText = findViewById(R.id.product_spec_info);
        introduceText = findViewById(R.id.product_introduce_info);

        buyButton = findViewById(R.id.product_buy_btn);
        buyButton.setOnClickListener(this);

        // The popup host is anchored to the root view and later holds the quantity popup.
        popupHelper = new RoomPopper(findViewById(R.id.product_detail_root));

        initDetailList();
    }




    private void initBannerPager() {

        viewPager = findViewById(R.id.product_view_page);
        viewPager.addOnPageChangeListener(pageChangeListener);
        bannerAdapter = new BannerPagerAdapter(this);
        bannerAdapter.setClickListener(new OnBannerClickListener() {
            @Override
            public void onBannerClick(int pos) {
                showBannerPreview(pos);
            }
        });

        viewPager.setAdapter(bannerAdapter);

        indicatorLayout = findViewById(R.id.position_ll);

    }

    private void initScrollView() {
        scrollView = findViewById(R.id.scroll_view);
    }


    private void initDetailList() {

        detailList = findViewById(R.id.product_detail_list);
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Auto-measure lets this list size itself to its items, and with nested scrolling off it
        // moves with the enclosing scroll view rather than scrolling itself.
        lm.setAutoMeasureEnabled(true);
        detailList.setLayoutManager(lm);
        detailAdapter = new ProductDetailAdapter(this);
        RecyclerView.RecycledViewPool recycledViewPool = detailList.getRecycledViewPool();
        // The adapter declares no view types, so all holders use type 0; up to 10 of them are kept
        // for reuse.
        recycledViewPool.setMaxRecycledViews(0, 10);
        detailList.setRecycledViewPool(recycledViewPool);
        detailList.setNestedScrollingEnabled(false);
        detailList.setAdapter(detailAdapter);
    }


    private void showBannerPreview(int position) {
        // position is an index into the banner list, as the pager adapter passes it already
        // reduced by the remainder, so out-of-range or empty cases just return.
        if (position < 0 || bannerAdapter == null || bannerAdapter.getBanners() == null || bannerAdapter.getBanners().size() == 0) {
            return;
        }

        if (position >= bannerAdapter.getBanners().size()) {
            return;
        }


        ArrayList<Thumbnail> imgUrls = new ArrayList<>();
        // One thumbnail per banner, in the same order, so viewStart points at the tapped image.
        for (ProductBannerInfo info : bannerAdapter.getBanners()) {
            Thumbnail t = new Thumbnail(info.productUrl, info.productBigUrl, 0, 0);
            imgUrls.add(t);
        }
        try {
            // The viewer activity is looked up by class name; if it cannot be found, only the
            // stack trace is printed and nothing opens.
            Intent intent = new Intent(this, Class.forName("com.galmeto.meshow.imageviewer.DynamicPhotoViewer"));
            intent.putExtra("dynamic_img", imgUrls);
            intent.putExtra("viewStart", position);
            startActivity(intent);
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the adapter nulled, a reply arriving later skips the banner part of
        // bindProductInfo.
        if (bannerAdapter != null) {
            bannerAdapter.release();
            bannerAdapter = null;
        }
        pageChangeListener = null;
        if (detailAdapter != null) {
            // release also drops the adapter's context.
            detailAdapter.release();
        }
        if (quantityPopup != null) {
            quantityPopup.clearListener();
        }
    }

    // Banner相关

    private void updateIndicators(int size) {
        // Reuses the dot views already present: it adds views when there are too few and removes
        // from the end when there are too many, then marks one as selected. Example: 5 dots and
        // size 3 removes 2, then highlights dot currentPosition % 3. At size 0 or 1 the row is
        // only made invisible, so it keeps its space and its old children.
        int n = indicatorLayout.getChildCount();

        if (size <= 1) {
            indicatorLayout.setVisibility(View.INVISIBLE);
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
            if (size >= n) {
                for (int i = 0; i < size; i++) {
                    ImageView imageView = null;
                    if (i >= n) {
                        imageView = createIndicatorView();
                        indicatorLayout.addView(imageView);
                    } else {
                        imageView = (ImageView) indicatorLayout.getChildAt(i);
                    }

                    // The selected dot is found with the same remainder the pager uses for
                    // banners.
                    if (i == currentPosition % size) {
                        imageView.setImageResource(R.drawable.kk_gift_pop_idx_selected_img);
                    } else {
                        imageView.setImageResource(R.drawable.kk_gift_pop_idx_normal_img);
                    }
                }
            } else {
                for (int i = n - size; i > 0; i--) {
                    indicatorLayout.removeViewAt(indicatorLayout.getChildCount() - 1);
                }

                for (int i = 0, m = indicatorLayout.getChildCount(); i < m; i++) {
                    ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
                    if (i == currentPosition % size) {
                        imageView.setImageResource(R.drawable.kk_gift_pop_idx_selected_img);
                    } else {
                        imageView.setImageResource(R.drawable.kk_gift_pop_idx_normal_img);
                    }
                }
            }
        }
    }

    private ImageView createIndicatorView() {
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives each dot 5 dp on the left and right, converted to pixels with the screen density.
        layoutParams.setMargins((int) (5 * AppConfig.density), 0, (int) (5 * AppConfig.density), 0);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }


    /**
     * A failed request is only logged; the views keep their layout defaults.
     */
    public void loadProductInfo() {

        DebugLog.info(TAG, "getProductInfo");
        TaskRegistry.getInstance().submit(new SnsLongIdRequest(this, productId,
                new ResultCallback<ProductInfoParser>() {
                    @Override
                    public void onResult(ProductInfoParser parser) throws Exception {
                        DebugLog.info(TAG, "getProductInfo onResponse p.isSuccess() = " + parser.isSuccess());
                        if (parser.isSuccess()) {
                            bindProductInfo(parser.getProductInfo());
                        }
                    }
                }));
    }

    private void bindProductInfo(ProductInfo info) {
        DebugLog.info(TAG, "setProductInfo info = " + info);
        if (info != null) {
            this.productInfo = info;
            // The price, postage, name and spec are overwritten on every successful load.
            priceText.setText(CommonUtil.formatMoney(this.productInfo.productPrice, true));

            nameText.setText(this.productInfo.productName);

            postageText.setText(getResources().getString(R.string.kk_meshow_answer_rank_money,
                    CommonUtil.formatMoney(this.productInfo.expressPrice, true)));

            specText.setText(this.productInfo.productSpec);

            // An empty description keeps whatever text the layout already shows.
            if (!TextUtils.isEmpty(this.productInfo.productDetailDesc)) {
                introduceText.setText(this.productInfo.productDetailDesc);
            }

            // Off-shelf items (isValid other than 1) show the off-shelves label whatever the
            // stock; valid items are buyable only with stock above 0.
            if (this.productInfo.isValid == 1) {
                if (this.productInfo.stockNum > 0) {
                    buyButton.setEnabled(true);
                    buyButton.setText(getResources().getString(R.string.kk_meshow_product_detail_btn_buy));
                } else {
                    buyButton.setEnabled(false);
                    buyButton.setText(getResources().getString(R.string.kk_meshow_product_detail_btn_buy_no_stock));
                }
            } else {
                buyButton.setEnabled(false);
                buyButton.setText(getResources().getString(R.string.kk_meshow_product_detail_off_shelves));
            }

            if (bannerAdapter != null) {
                // setBanners ignores a null list and keeps the old banners, yet 0 is then passed
                // below, which hides the dots.
                bannerAdapter.setBanners(this.productInfo.productBannerInfos);
                // Returns the pager to item 0; with more than one banner this means only forward
                // swipes wrap through the banners.
                viewPager.setCurrentItem(0);
                updateIndicators(this.productInfo.productBannerInfos != null ? this.productInfo.productBannerInfos.size() : 0);

            }
            if (detailAdapter != null) {
                detailAdapter.setItems(this.productInfo.productDetailInfos);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: buy opens the count popup, the right label opens the service
        // menu, the left button closes the screen.
        int vId = v.getId();
        if (vId == R.id.product_buy_btn) {
            onBuyClicked();
        } else if (vId == R.id.right_bt_text) {
            showServiceDialog();
        } else if (vId == R.id.left_bt) {
            finish();
        }
    }

    /**
     * Builds a two-item menu: the first opens an IM chat with the seller, and only once the
     * product is loaded; the second opens the dialer on the app's service hotline through a tel:
     * URI. Both dismiss the menu.
     */
    private void showServiceDialog() {
        ContextMenu menu = new ContextMenu(this);
        menu.addItemWithId(R.string.kk_business_customer_service, R.color.kk_style_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productInfo != null) {
                    MeshowIMDetailActivity.start(ProductDetailActivity.this, ChatUtils.toImId(productInfo.sellerId),
                            BaseImDetailView.DetailMode.NEWS,
                            false);
                }
                menu.dismiss();
            }
        }, R.id.business_customer_service_id).addItemWithId(R.string.kk_platform_customer_service, R.color
                .kk_style_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + AppConfig.serviceHotline));
                startActivity(intent);
                menu.dismiss();
            }
        }, R.id.platform_customer_service_id).show();
    }

    // 横向滑动banner
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (bannerAdapter != null) {
                if (bannerAdapter.getBanners().size() > 0) {
                    int i = currentPosition % bannerAdapter.getBanners().size();
                    int j = position % bannerAdapter.getBanners().size();
                    if (i < indicatorLayout.getChildCount()) {
                        ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
                        if (imageView != null) {
                            imageView.setImageResource(R.drawable.kk_gift_pop_idx_normal_img);
                        }
                    }
                    if (j < indicatorLayout.getChildCount()) {
                        ImageView imageView = (ImageView) indicatorLayout.getChildAt(j);
                        if (imageView != null) {
                            imageView.setImageResource(R.drawable.kk_gift_pop_idx_selected_img);
                        }
                    }
                }
            }
            // Saved even with no banners, so the next change clears the right dot.
            currentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * With two or more banners the count is Integer.MAX_VALUE, and each page shows banner position
     * % size; for example position 7 with 3 banners shows banner 1. With zero or one banner the
     * count equals the list size.
     */
    class BannerPagerAdapter extends PagerAdapter {

        /**
         * Holds a copy of the server banners; release nulls it and getBanners recreates it empty.
         */
        private ArrayList<ProductBannerInfo> banners;

        private Context context;

        public BannerPagerAdapter(Context context) {
            this.context = context;
            banners = new ArrayList<>();
        }

        public void setClickListener(OnBannerClickListener clickListener) {
            this.clickListener = clickListener;
        }

        private OnBannerClickListener clickListener;

        /**
         * Never returns null, so callers can read size directly even after release.
         */
        public ArrayList<ProductBannerInfo> getBanners() {
            if (banners == null) {
                banners = new ArrayList<>();
            }
            return banners;
        }

        /**
         * Copies the given list into the adapter's own list; a null argument, or a list already
         * released, leaves everything unchanged.
         */
        public void setBanners(List<ProductBannerInfo> banners) {
            if (this.banners == null) {
                return;
            }

            if (banners == null) {
                return;
            }

            this.banners.clear();
            this.banners.addAll(banners);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            if (banners == null) {
                return 0;
            } else {
                if (banners.size() <= 1) {
                    return banners.size();
                } else {
                    return Integer.MAX_VALUE;
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated anew; nothing is cached between calls.
            View view = LayoutInflater.from(ProductDetailActivity.this).inflate(R.layout.kk_meshow_product_detail_page_item, container, false);
            ImageView imageView = view.findViewById(R.id.item_img);

            if (banners != null && banners.size() > 0) {

                final int index = position % banners.size();
                if (banners.size() > index && banners.get(index) != null) {
                    String imageUrl = banners.get(index).productUrl;
                    // An empty URL skips loading, but the click listener is still attached below.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        imageView.setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .load(imageUrl)
                                .asBitmap()
                                .into(imageView);
                    }

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null) {
                                // The reduced index is passed, not the pager position, matching
                                // what showBannerPreview expects.
                                clickListener.onBannerClick(index);
                            }
                        }
                    });
                }
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are dropped from the container when the pager discards them, so only the few
            // near the current item stay attached.
            container.removeView((View) object);
        }

        public void release() {
            // After release, getCount reports 0 until new banners are set.
            this.clickListener = null;

            if (banners != null) {
                banners.clear();
                banners = null;
            }
        }
    }

    // 产品描述列表

    class ProductDetailAdapter extends RecyclerView.Adapter<ProductDetailAdapter.ProductDetailHolder> {

        /**
         * Null until the first setItems, and getItemCount reports 0 until then.
         */
        private ArrayList<ProductDetailInfo> items;
        private Context context;

        public ProductDetailAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<ProductDetailInfo> items) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.clear();
            // Copies the caller's list so later changes to it do not affect the adapter.
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public ProductDetailHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

            return createHolder(viewGroup, viewType);
        }

        public ProductDetailHolder createHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_meshow_product_detail_item, viewGroup, false);
            return new ProductDetailHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ProductDetailHolder productDetailViewHolder, int position) {
            bindHolder(productDetailViewHolder, position);
        }

        public void bindHolder(final ProductDetailHolder productDetailViewHolder, int position) {

            if (this.items != null) {
                final ProductDetailInfo info = this.items.get(position);
                if (info != null && !TextUtils.isEmpty(info.productDetailUrl)) {
                    // The tag records the URL last bound to this holder; the ready callback
                    // compares against it.
                    productDetailViewHolder.image.setTag(info.productDetailUrl);
                    Glide.with(context)
                            .load(info.productDetailUrl)
                            .asBitmap()
                            .placeholder(R.drawable.kk_meshow_product_detail_load_failed)
                            .fitCenter()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                    DebugLog.info(TAG, "onResourceReady resource.w = " + resource.getWidth() + " ** resource.h = " + resource.getHeight());
                                    // only apply if the holder was not rebound to another url meanwhile
                                    if (info.productDetailUrl.equals((String) productDetailViewHolder.image.getTag())) {
                                        productDetailViewHolder.image.setImageDrawable(new BitmapDrawable(resource));
                                    }
                                }

                                @Override
                                public void onLoadFailed(@Nullable Exception e, Drawable errorDrawable) {
                                    DebugLog.info(TAG, "onLoadFailed");
                                    // The failure image is set without any tag check.
                                    productDetailViewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.kk_meshow_product_detail_load_failed));
                                }
                            });
                }
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : this.items.size();
        }

        /**
         * Clears and drops the list and the context; getItemCount then reports 0.
         */
        public void release() {
            if (this.items != null) {
                this.items.clear();
                this.items = null;
            }

            this.context = null;
        }


        class ProductDetailHolder extends RecyclerView.ViewHolder {

            /**
             * Image that receives the detail picture, the placeholder or the failure drawable.
             */
            ImageView image;

            public ProductDetailHolder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.item_img);
            }
        }
    }


    // 打开对应购买界面，弹框
    private ProductCountPopup.ProductCountListener quantityListener = new ProductCountPopup.ProductCountListener() {

        @Override
        public void onCountChanged(int count) {

        }

        @Override
        public void onBuyConfirmed(int count) {
            if (popupHelper != null) {
                if (popupHelper.isShowing()) {
                    popupHelper.dismiss();
                }
            }

            // Invalid counts or a missing product or distributor make createOrder return without
            // doing anything.
            createOrder(count);
        }

        @Override
        public void onClose() {
            // Closing only hides the popup host; the popup object is kept for reuse.
            if (popupHelper != null) {
                if (popupHelper.isShowing()) {
                    popupHelper.dismiss();
                }
            }
        }
    };

    /**
     * Login is checked first, then the mystery (stealth) state. Either condition only shows a toast and
     * returns.
     */
    private void onBuyClicked() {

        if (CommonSettings.getInstance().isLoginRequired()) {
            CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.login_dialog_hint));
            return;
        }

        if (AppSettings.getInstance().isMystery()) {
            CommonUtil.showToastByRes(R.string.kk_mystery_cant_date);
            return;
        }

        // The popup is created once and reused; its maximum is set to the current stock on each
        // open once the product is loaded.
        if (popupHelper != null) {
            if (popupHelper.isShowing()) {
                popupHelper.dismiss();
            }

            if (quantityPopup == null) {
                quantityPopup = new ProductCountPopup(ProductDetailActivity.this, quantityListener);
            }

            if (productInfo != null) {
                quantityPopup.setMaxCount(productInfo.stockNum);
            }

            // Hosts the count popup in the RoomPopper and aligns it with Gravity.BOTTOM.
            popupHelper.setContent(quantityPopup);
            popupHelper.showAlignedTop(Gravity.BOTTOM);
        }
    }

    private void createOrder(int count) {
        // Guards: a positive count, a loaded product and a distributor id of 0 or more are all
        // required.
        if (count <= 0) return;
        if (this.productInfo == null) return;
        if (this.distributorId < 0) return;
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.distributorId = this.distributorId;
        orderInfo.sellerId = this.productInfo.sellerId;
        // The express price is charged once, not multiplied by the count.
        orderInfo.expressMoney = (int) this.productInfo.expressPrice;
        // Order money is unit price times count, cast to int: price 1200 and count 3 gives 3600.
        orderInfo.orderMoney = (int) (this.productInfo.productPrice * count);
        // The count is written onto the loaded ProductInfo itself, which is then the order's
        // single product.
        this.productInfo.productCount = count;
        orderInfo.products = new ArrayList<>();
        orderInfo.products.add(this.productInfo);
        RoomCommonUtils.openOrderPay(this, orderInfo);
    }

    /**
     * Receives the banner index, already reduced modulo the banner count.
     */
    public interface OnBannerClickListener {
        void onBannerClick(int position);
    }

}

/*
 * Shows up to three circular avatars for a list of IdentityInfo and reports the id of a tapped
 * avatar to an optional listener. setImagePath first hides all three images, then shows and loads
 * as many as the list size for sizes 1 to 3. A null list, an empty list, or a list longer than
 * three leaves them all hidden. Each avatar is loaded at 36 dp through
 * ImageLoaderHelper.loadAvatarByGender using the item's name and level. Click handlers look up the
 * listener when clicked, so setListener works whether it is called before or after setImagePath.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.struct.IdentityInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoaderHelper;

import java.util.List;

public class PortraitThreeView extends RelativeLayout{
    /**
     * Kept for the image loader calls and the dp-to-px conversions in setImagePath.
     */
    private Context context;

    private CircleImageView firstImage;

    private CircleImageView secondImage;


    private CircleImageView thirdImage;


    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnPortraitClickListener listener;

    /**
     * The other constructors delegate here, so init runs exactly once for every way the view is
     * created.
     */
    public PortraitThreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PortraitThreeView(Context context) {
        this(context, null);
    }

    public PortraitThreeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Inflates the layout into this view. The layout must contain civ_first, civ_second and
     * civ_third, or the image fields stay null and setImagePath fails on them.
     */
    private void init(Context context){
        this.context = context;
        inflate(context, R.layout.kk_portrait_three_view, this);
        firstImage = findViewById(R.id.civ_first);
        secondImage = findViewById(R.id.civ_second);
        thirdImage = findViewById(R.id.civ_third);
    }

    /**
     * The list is not copied here. Click handlers call infos.get(index) when clicked, so a list
     * changed after this call can change the reported id or throw IndexOutOfBoundsException.
     */
    public void setImagePath(final List<IdentityInfo> infos){
        // Hiding all three first means that calling again with a shorter list leaves no avatars
        // from the earlier call on screen.
        firstImage.setVisibility(GONE);
        secondImage.setVisibility(GONE);
        thirdImage.setVisibility(GONE);

        if (infos != null){
            // Only sizes 1, 2 and 3 have cases. A size of 0 or 4 matches none, so every avatar
            // stays hidden.
            switch (infos.size()){
                case 1:
                    firstImage.setVisibility(VISIBLE);
                    // The 36 dp size is converted to pixels for both width and height before
                    // loading.
                    ImageLoaderHelper.loadAvatarByGender(context, CommonUtil.dpToPxCtx(context, 36.0F), CommonUtil.dpToPxCtx(context, 36.0F), infos.get(0).getName(), infos.get(0).getLevel(), firstImage);
                    firstImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null){
                                // Reports item 0's id, looked up when the click happens.
                                listener.onPortraitClick(infos.get(0).getId());
                            }
                        }
                    });
                    break;
                // Repeats the first avatar's setup from case 1, then does the same for the second
                // with item 1.
                case 2:
                    firstImage.setVisibility(VISIBLE);
                    ImageLoaderHelper.loadAvatarByGender(context, CommonUtil.dpToPxCtx(context, 36.0F), CommonUtil.dpToPxCtx(context, 36.0F), infos.get(0).getName(), infos.get(0).getLevel(), firstImage);
                    firstImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null){
                                listener.onPortraitClick(infos.get(0).getId());
                            }
                        }
                    });

                    secondImage.setVisibility(VISIBLE);
                    ImageLoaderHelper.loadAvatarByGender(context, CommonUtil.dpToPxCtx(context, 36.0F), CommonUtil.dpToPxCtx(context, 36.0F), infos.get(1).getName(), infos.get(1).getLevel(), secondImage);
                    secondImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null){
                                listener.onPortraitClick(infos.get(1).getId());
                            }
                        }
                    });
                    break;
                // Sets up all three avatars, from items 0, 1 and 2 in order.
                case 3:
                    firstImage.setVisibility(VISIBLE);
                    ImageLoaderHelper.loadAvatarByGender(context, CommonUtil.dpToPxCtx(context, 36.0F), CommonUtil.dpToPxCtx(context, 36.0F), infos.get(0).getName(), infos.get(0).getLevel(), firstImage);
                    firstImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null){
                                listener.onPortraitClick(infos.get(0).getId());
                            }
                        }
                    });
                    secondImage.setVisibility(VISIBLE);
                    ImageLoaderHelper.loadAvatarByGender(context, CommonUtil.dpToPxCtx(context, 36.0F), CommonUtil.dpToPxCtx(context, 36.0F), infos.get(1).getName(), infos.get(1).getLevel(), secondImage);
                    secondImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null){
                                listener.onPortraitClick(infos.get(1).getId());
                            }
                        }
                    });
                    thirdImage.setVisibility(VISIBLE);
                    ImageLoaderHelper.loadAvatarByGender(context, CommonUtil.dpToPxCtx(context, 36.0F), CommonUtil.dpToPxCtx(context, 36.0F), infos.get(2).getName(), infos.get(2).getLevel(), thirdImage);
                    thirdImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null){
                                // Reports item 2's id.
                                listener.onPortraitClick(infos.get(2).getId());
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * May be null. Clicks are then ignored, since each handler checks for null.
     */
    public void setListener(OnPortraitClickListener listener){
        this.listener = listener;
    }
    /**
     * Receives the long returned by getId of the tapped item.
     */
    public interface OnPortraitClickListener{
        void onPortraitClick(long id);
    }
}

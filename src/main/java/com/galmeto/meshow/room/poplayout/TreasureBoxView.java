/*
 * Places a treasure box image with a progress label at the right edge of a room layout. The
 * constructor finds the R.id.can_clear parent and builds a detached RelativeLayout container.
 * showBox attaches the container and starts the box animation, but only when the downloaded
 * kk_box_inroom.png exists in the first animation folder. release stops the animation, detaches
 * the container and clears the container and context fields.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.RoomConfig;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DownloadManager2;
import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.kkcommon.util.image.LoadingAnimation;
import com.galmeto.kkcommon.util.image.callback.ImageLoadCallback;
import com.galmeto.meshow.room.R;

/**
 * Add a treasure box on the
 * room ui.
 */
public class TreasureBoxView {

    // animation view
    private ImageView boxImage;
    private LoadingAnimation boxAnimation;

    // progress view
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private TextView progressText;

    private RoomConfig roomInfo;
    private RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout boxContainer;

    private Context context;
    private View.OnClickListener clickListener;

    private View parentView;

    private boolean clickable = false;

    public TreasureBoxView(Context context ,RoomConfig roomInfo, View view){
        this.context = context;
        this.roomInfo = roomInfo;
        // This view is cast to RelativeLayout in showBox and release, so the view with this id
        // must be a RelativeLayout.
        parentView = view.findViewById(R.id.can_clear);
        initViews();
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public int getLayoutRes(){
        return R.layout.kk_box_pop;
    }

    public RelativeLayout getContainer(){
        return boxContainer;
    }

    public void initViews(){
        boxContainer = new RelativeLayout(context);
        // The box is 60 dp wide and 65.64 dp tall, and its top margin is 108 dp minus
        // AppConfig.gridWidth pixels.
        layoutParams = new RelativeLayout.LayoutParams(CommonUtil.dpToPx(60), CommonUtil.dpToPx(65.64F));
        layoutParams.setMargins(0, CommonUtil.dpToPx(108) - AppConfig.gridWidth, 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Passing boxContainer as the root attaches the inflated layout to it, so the returned
        // view is the container itself and the lookups below search inside it.
        View contentView = LayoutInflater.from(context).inflate(getLayoutRes(), boxContainer);
        boxImage = contentView.findViewById(R.id.box_image);
        progressLayout = contentView.findViewById(R.id.progress_layout);
        progressBar = contentView.findViewById(R.id.progress_bar);
        progressText = contentView.findViewById(R.id.text);

        boxImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // This static drawable is shown until the animated image loads.
        boxImage.setImageResource(R.drawable.kk_room_box);

    }

    public void showBox(){

        final String animPath = DownloadManager2.getInstance().getAnimationList().get(0).getFolderPath();
        String imageUri = CommonUtil.toFileUri(animPath + "kk_box_inroom.png");
        // Without the downloaded file nothing is attached and no click listener is set. The
        // listener is read here, so setOnBoxClickListener must be called before showBox.
        if (CommonUtil.fileExists(animPath + "kk_box_inroom.png")) {
            boxImage.setOnClickListener(clickListener);
            ((RelativeLayout) parentView).addView(boxContainer, layoutParams);

            playBoxAnimation(imageUri);

            progressText.setText(R.string.kk_meshow_open_box);

        }
    }

    public void setProgressText(int resId){
        progressText.setText(resId);
    }

    public void setProgress(int progress){
        progressBar.setProgress(progress);
    }

    public void setOnBoxClickListener(View.OnClickListener listener){
        this.clickListener = listener;
    }

    public void playBoxAnimation(String imageUri) {
        // The first call loads the image and keeps the animation handed back by the callback.
        // Later calls only restart it when it is not running, and a call made before the load
        // finishes starts another load.
        if(boxAnimation == null || !boxAnimation.isRunning()) {
            if(boxAnimation == null){
                ImageLoader.getInstance().load(imageUri, boxImage,
                        new ImageLoader.ImageLoadOptions(9999, true, false), new ImageLoadCallback() {
                            @Override
                            public void onLoaded(LoadingAnimation animation) {
                                super.onLoaded(animation);
                                boxAnimation = animation;
                            }
                        });
            } else {
                boxAnimation.start();
            }
        }
    }

    public void release(){
        // The drawable is cleared and the animation stopped before the container is removed from
        // the parent.
        boxImage.setImageDrawable(null);
        if(boxAnimation != null) {
            boxAnimation.stop();
            boxAnimation = null;
        }
        if(boxContainer != null){
            ((RelativeLayout)parentView).removeView(boxContainer);
            boxContainer = null;
        }
        context = null;
    }
}

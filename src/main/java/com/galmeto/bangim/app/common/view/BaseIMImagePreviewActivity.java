/*
 * Shows one remote image full screen and lets the user save it. start passes the URL as an extra.
 * onCreate loads it as a bitmap, hides the loading view when it arrives, and keeps the bitmap for
 * the long-press save menu; a tap closes the screen. saveImage writes a JPEG named from the URL's
 * hash code and asks the media scanner, through mediaHandler, to index the file one second later.
 */
package com.galmeto.bangim.app.common.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.bangim.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.imageviewer.PhotoView;
import com.galmeto.kkcommon.widget.ContextMenu;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片预览大图
 *
 */
public class BaseIMImagePreviewActivity extends BaseActivity
{
    public static void start(Activity context, String imgUrl)
    {
        Intent intent = new Intent(context, BaseIMImagePreviewActivity.class);
        intent.putExtra("image_url", imgUrl);
        context.startActivity(intent);
    }

    private PhotoView photoView;
    private RelativeLayout loadingView;
    private Bitmap bitmap;
    private String imageUrl;

    /**
     * Every message this handler receives is treated as a file path to scan, whatever its what
     * code. The scan's completion callback is null, so its result is not observed.
     */
    Handler mediaHandler = new Handler()
    {
        @Override
        public void dispatchMessage(Message msg)
        {
            MediaScannerConnection.scanFile(BaseIMImagePreviewActivity.this, new String[] {msg.obj.toString()}, null, null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kk_dynamic_photo_view_item);

        if (getIntent() != null)
        {
            imageUrl = getIntent().getStringExtra("image_url");
        }

        photoView = (PhotoView) findViewById(R.id.img);
        loadingView = (RelativeLayout) findViewById(R.id.loading_view);

        // The request uses the application context, so it is not bound to this activity's
        // lifecycle. The bitmap is sized to the screen width by the configured fallback width.
        Glide.with(getApplicationContext()).load(imageUrl).asBitmap().override(AppConfig.screenWidth, AppConfig.fallbackWidth).into(new SimpleTarget<Bitmap>()
        {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation)
            {
                // The bitmap stays null until this callback runs, which is what the long-press
                // check below relies on.
                BaseIMImagePreviewActivity.this.bitmap = bitmap;
                loadingView.setVisibility(View.GONE);
                photoView.onBitmapLoaded(bitmap);
                photoView.setImageBitmap(bitmap);
            }
        });

        photoView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // The save menu is offered only once the bitmap has loaded, since a null bitmap
                // would fail in saveImage at compress.
                if (bitmap != null)
                    showSaveMenu(bitmap);
                // Returning true consumes the long press, so the tap listener that closes the
                // screen does not fire as well.
                return true;
            }
        });

        photoView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BaseIMImagePreviewActivity.this.onBackPressed();
            }
        });
    }

    private void showSaveMenu(final Bitmap bitmap)
    {
        final ContextMenu menu = new ContextMenu(this);
        menu.setColorStyle(1);
        menu.addItemWithId(R.string.kk_im_image_save, R.color.kk_style_color, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                saveImage(bitmap);
                menu.dismiss();
            }
        }, R.id.save_photo).show();
    }

    /* 保存图片 */
    public void saveImage(Bitmap bitmap)
    {
        // If mkdirs fails, the failure surfaces at createNewFile below, and the catch blocks
        // report it with the failure toast.
        File destDir = new File(AppConfig.myPhotoDir + AppConfig.malaFolderName);
        if (!destDir.exists())
            destDir.mkdirs();

        //保存文件URL的Hash值
        String fileAbPath = AppConfig.myPhotoDir + AppConfig.malaFolderName + imageUrl.hashCode() + ".jpg";
        // Naming by hash code means a second save of the same URL only reports the existing path.
        // Different URLs with equal hash codes also map to one file.
        File imgFile = new File(fileAbPath);
        if (imgFile.exists())
        {
            // 已存在
            CommonUtil.showShortToast(this, getString(R.string.kk_save_image) + fileAbPath);
        }
        else
        {
            try
            {
                imgFile.createNewFile();
                FileOutputStream fileOS = new FileOutputStream(imgFile);
                try
                {
                    // Quality 90 of 100. The finally block closes the stream even when compress or
                    // flush throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOS);
                    fileOS.flush();
                }
                finally
                {
                    fileOS.close();
                }
                // Reuses the existing-file message: the saved-image text followed by the full
                // path.
                CommonUtil.showShortToast(this, getString(R.string.kk_save_image) + fileAbPath);
                //update mediaStore
                Message msg = mediaHandler.obtainMessage(0, imgFile.toString());
                //延迟1s后扫描图片文件
                mediaHandler.sendMessageDelayed(msg, 1000);
            }
            catch (FileNotFoundException e)
            {
                CommonUtil.showShortToast(this, getString(R.string.kk_failed_save_image));
                ThrowableExtension.printStackTrace(e);
            }
            catch (IOException e)
            {
                CommonUtil.showShortToast(this, getString(R.string.kk_failed_save_image));
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}

package com.galmeto.meshow.camera;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The grid of pictures picked for a post: one cell per picture (tap to edit, the corner button
 * removes it), then an "add" cell while fewer than the maximum are picked.
 */
public class PublishImageAdapter extends BaseAdapter {

    /** The picture actions of the publish screen; the grid's cells call the last three. */
    public interface OnImageActionListener {
        void onPickAlbum();

        void onTakePhoto();

        void onPickVideo();

        void onAddImage();

        void onEditImage(int index);

        void onRemoveImage(int index);
    }

    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }

    /** The hint about editing a picture shows while there are pictures. */
    public interface OnHintListener {
        void showHint();

        void hideHint();
    }

    public interface OnColumnChangedListener {
        void onColumnChanged(int column);
    }

    private static final int MAX_COLUMNS = 4;

    private Context context;
    private final List<ImageSqlInfo> images = new ArrayList<>();
    private int maxCount = 9;
    private OnImageActionListener imageActionListener;
    private OnCountChangedListener countChangedListener;
    private OnHintListener hintListener;
    private OnColumnChangedListener columnChangedListener;

    public PublishImageAdapter(Context context) {
        this.context = context;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setOnImageActionListener(OnImageActionListener listener) {
        imageActionListener = listener;
    }

    public void setOnCountChangedListener(OnCountChangedListener listener) {
        countChangedListener = listener;
    }

    public void setOnHintListener(OnHintListener listener) {
        hintListener = listener;
    }

    public void setOnColumnChangedListener(OnColumnChangedListener listener) {
        columnChangedListener = listener;
    }

    public int getImageCount() {
        return images.size();
    }

    public List<ImageSqlInfo> getImages() {
        return images;
    }

    public ImageSqlInfo getImage(int index) {
        return index >= 0 && index < images.size() ? images.get(index) : null;
    }

    /** Adds as many of the pictures as still fit under the maximum. */
    public void addImages(List<ImageSqlInfo> list) {
        if (list != null) {
            for (ImageSqlInfo info : list) {
                if (images.size() >= maxCount)
                    break;
                images.add(info);
            }
        }
        onImagesChanged();
    }

    public void addImage(ImageSqlInfo info) {
        if (info != null && images.size() < maxCount)
            images.add(info);
        onImagesChanged();
    }

    public void replaceImage(int index, ImageSqlInfo info) {
        if (info != null && index >= 0 && index < images.size())
            images.set(index, info);
        onImagesChanged();
    }

    public void removeImage(int index) {
        if (index >= 0 && index < images.size())
            images.remove(index);
        onImagesChanged();
    }

    public void release() {
        images.clear();
        imageActionListener = null;
        countChangedListener = null;
        hintListener = null;
        columnChangedListener = null;
        context = null;
    }

    private void onImagesChanged() {
        int count = images.size();
        if (countChangedListener != null)
            countChangedListener.onCountChanged(count);
        if (hintListener != null) {
            if (count > 0)
                hintListener.showHint();
            else
                hintListener.hideHint();
        }
        if (columnChangedListener != null)
            columnChangedListener.onColumnChanged(Math.max(1, Math.min(MAX_COLUMNS, getCount())));
    }

    private boolean hasAddCell() {
        return images.size() < maxCount;
    }

    @Override
    public int getCount() {
        return images.size() + (hasAddCell() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < images.size() ? images.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FrameLayout cell = new FrameLayout(parent.getContext());
        int size = parent.getWidth() > 0 ? parent.getWidth() / MAX_COLUMNS : ViewGroup.LayoutParams.WRAP_CONTENT;
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (position >= images.size()) {
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setImageResource(android.R.drawable.ic_input_add);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageActionListener != null)
                        imageActionListener.onAddImage();
                }
            });
            return cell;
        }
        ImageSqlInfo info = images.get(position);
        if (info.path != null)
            Glide.with(parent.getContext()).load(new File(info.path)).into(image);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageActionListener != null)
                    imageActionListener.onEditImage(position);
            }
        });
        ImageView remove = new ImageView(parent.getContext());
        remove.setImageResource(android.R.drawable.ic_delete);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageActionListener != null)
                    imageActionListener.onRemoveImage(position);
            }
        });
        cell.addView(remove, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return cell;
    }
}

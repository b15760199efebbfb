/*
 * Supplies one page of the static emoticon grid: 18 cells, with 17 emoticons taken from a name
 * array and a delete key in the last cell. Cell images are decoded from the app's assets on a
 * background task. They are stored in a bitmap cache shared by all pages, keyed per cell, and the
 * cache is read and written under a lock on itself.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galmeto.meshow.room.R;

import java.io.InputStream;
import java.util.ArrayList;

public class EmoGridAdapter extends BaseAdapter {

    private ArrayList<String> emoNames = new ArrayList<>();
    private final String TAG = EmoGridAdapter.class.getSimpleName();
    private SparseArray<Bitmap> bitmapCache = new SparseArray();
    /**
     * Three rows of 6 columns make 18 cells per page, and getCount reports this many even on a
     * short last page.
     */
    final int pageSize = 3 * 6;
    private int pageIndex;
    private Context context;
    private int itemCount;
    private int itemHeight;

    class ViewHolder {
        ImageView imageView;
    }

    EmoGridAdapter(Context context, String[] emoNames, int pageIndex, SparseArray<Bitmap> bitmapCache, int height) {
        super();
        this.context = context;
        this.pageIndex = pageIndex;
        this.bitmapCache = bitmapCache;
        this.itemHeight = height;

        // each page shows pageSize - 1 emoticons, the last cell is the delete key
        final int firstPosition = pageIndex * pageSize - pageIndex;
        int lastPosition = (pageIndex + 1) * pageSize - pageIndex;
        for (int index = firstPosition; index < lastPosition; index++) {
            if ((lastPosition - 1) == index) {
                this.emoNames.add("emo_delete");
                continue;
            }
            // When the names run out, the loop stops before it reaches the delete slot, so a short
            // last page has a shorter list. Example: with 20 names, page 1 adds only names 17–19,
            // a list of 3.
            if (index < 0 || index >= emoNames.length) {
                break;
            }
            this.emoNames.add(emoNames[index]);
        }
        itemCount=pageSize;
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    public String getEmoName(int position) {
        // Positions outside the list, which include the delete cell of a full page and the empty
        // cells of a short one, are reported as "emo_delete".
        return position < 0 || position >= emoNames.size() ? "emo_delete" : emoNames.get(position);
    }

    @Override
    public Object getItem(int position) {

        return getEmoName(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are not used to tell cells apart; every cell reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kk_room_muc_emo_static_item, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.emo_image);
            // The row height is applied only when a positive height was given; otherwise the
            // inflated layout keeps its own height.
            if (itemHeight > 0) {
                ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                layoutParams.height = itemHeight;
                convertView.setLayoutParams(layoutParams);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This is the cache key for the cell. Because position is below 18, position + pageIndex *
        // 18 is distinct for every cell on every page.
        final int index = position + (pageIndex * pageSize);

        // The last cell always shows the delete icon, on short pages too, while cells past the
        // list are hidden but keep their space.
        if (position == itemCount - 1) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageResource(R.drawable.kk_muc_emo_delete_normal);
        } else if (position < this.emoNames.size()) {
            holder.imageView.setVisibility(View.VISIBLE);
            String emoUrlFile = "kktv/new_emo_large" + "/" + emoNames.get(position);
            try {
                synchronized (bitmapCache) {
                    // A cached bitmap is reused only if it has not been recycled; otherwise the
                    // image is decoded again.
                    if(bitmapCache != null && bitmapCache.get(index) != null && !bitmapCache.get(index).isRecycled()) {
                        Bitmap bitmap = bitmapCache.get(index);
                        holder.imageView.setImageBitmap(bitmap);
                    } else {
                        final ImageView imageView = holder.imageView;
                            new AsyncTask<String, Integer, Bitmap>() {
                                         @Override
                                         protected Bitmap doInBackground(String... params) {
                                             return loadBitmap(params);
                                         }

                                         @Override
                                         protected void onPostExecute(Bitmap bitmap) {
                                            showBitmap(bitmap);
                                         }

                                         protected Bitmap loadBitmap(String... params) {
                                             Bitmap bitmap = null;
                                             String url = params[0];
                                             if(!TextUtils.isEmpty(url)) {
                                                 // Try-with-resources closes the stream. A failed
                                                 // open, a failed decode or an out-of-memory error
                                                 // leaves bitmap null, and onPostExecute then sets
                                                 // that null on the image view.
                                                 try (InputStream stream = context.getAssets().open(url)) {
                                                     bitmap = BitmapFactory.decodeStream(stream);

                                                     synchronized (bitmapCache) {
                                                         bitmapCache.put(index, bitmap);
                                                     }
                                                 } catch (Exception e) {
                                                     e.printStackTrace();
                                                 } catch (OutOfMemoryError e) {
                                                     e.printStackTrace();
                                                 }
                                             }
                                             return bitmap;
                                         }

                                         protected void showBitmap(Bitmap bitmap) {
                                             imageView.setImageBitmap(bitmap);
                                         }
                                     }.execute(emoUrlFile);
                        }
                    }

            } catch (Exception e) {
            }
        } else {
            holder.imageView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

}

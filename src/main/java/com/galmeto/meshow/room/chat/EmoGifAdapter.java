/*
 * Grid adapter that shows one page of up to eight UserCard entries from the CommonSettings
 * recommend list, each as a Glide-loaded avatar image and its nickname. The constructor fixes the
 * page's item count from the list size and pageIndex. getView and getEmo both map a position to
 * list index pageIndex * 8 + position and skip indexes past the end. A positive itemHeight sets
 * each cell's height and can shrink its image.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.struct.UserCard;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

public class EmoGifAdapter extends BaseAdapter {

	private final String tag = EmoGifAdapter.class.getSimpleName();

	private final int PAGE_SIZE = 8;

	private Context context;

	private int pageIndex;

	private int pageCount;

	private int itemHeight;

	private ArrayList<UserCard> emoList = new ArrayList<UserCard>();

	EmoGifAdapter(Context context, int pageIndex, int itemHeight) {
		this.context = context;
		this.pageIndex = pageIndex;
		this.itemHeight = itemHeight;

		emoList = (ArrayList<UserCard>) CommonSettings.getInstance().getRecommendList();
		if (emoList != null && emoList.size() != 0) {
			// Counts the items left from this page onward, capped at PAGE_SIZE. Example: with 19
			// entries, pageIndex 2 gives 19 - 16 = 3 items, and pageIndex 3 leaves a negative
			// remainder and 0 items.
			if (emoList.size() - pageIndex * PAGE_SIZE >= PAGE_SIZE)
				pageCount = PAGE_SIZE;
			else if (emoList.size() - pageIndex * PAGE_SIZE > 0)
				pageCount = emoList.size() - pageIndex * PAGE_SIZE;
			else
				pageCount = 0;
		}else {
            pageCount = 0;
        }
	}
	
	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data; callers reach a cell's UserCard through getEmo.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public UserCard getEmo(int pos) {
		// Returns null when the list is absent or the computed index is past its end.
		if (emoList != null && emoList.size() > 0 && pageIndex * PAGE_SIZE + pos < emoList.size()) {
			return emoList.get(pageIndex * PAGE_SIZE + pos);
		}
		return null;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmoViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_muc_emo_gif_item, parent, false);

			holder = new EmoViewHolder();
			holder.emoImage = (ImageView) convertView.findViewById(R.id.emo_image);
			holder.emoName = (TextView) convertView.findViewById(R.id.emo_name);
			if(itemHeight > 0){
				ViewGroup.LayoutParams pm = convertView.getLayoutParams();
				pm.height= itemHeight;
				convertView.setLayoutParams(pm);
				// Only cells shorter than 78 dp resize the image, to a square of itemHeight minus
				// 18 dp; with density 2 and itemHeight 140 px, 140 < 156 gives a 104 px square.
				if(itemHeight < (78 * AppConfig.density)){
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.emoImage.getLayoutParams();
					layoutParams.height = (int) (itemHeight - (18 * AppConfig.density));
					layoutParams.width = layoutParams.height;
					holder.emoImage.setLayoutParams(layoutParams);
				}
			}
			convertView.setTag(holder);
		} else {
			holder = (EmoViewHolder) convertView.getTag();
		}

		// Both views are made visible on every bind, recycled ones included.
		holder.emoImage.setVisibility(View.VISIBLE);
		holder.emoName.setVisibility(View.VISIBLE);

		if (emoList != null && emoList.size() > 0 && (pageIndex * PAGE_SIZE + position) < emoList.size()) {
			UserCard userCard = emoList.get(pageIndex * PAGE_SIZE + position);
			if (userCard != null) {
				Glide.with(context).load(userCard.getAvatarUrl()).asBitmap().into(holder.emoImage);
				holder.emoName.setText(userCard.getNickname());
			}
		}

		return convertView;
	}

	private class EmoViewHolder {
		ImageView emoImage;
		TextView emoName;
	}
}

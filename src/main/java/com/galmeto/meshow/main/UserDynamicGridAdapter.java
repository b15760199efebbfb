/*
 * Lays out a user's dynamics as rows: an optional tab header, rows of three image cells each, and
 * a footer that is a load-more row, a no-more note or an add-dynamic prompt. getCount turns the
 * item count into a row count and records whether items[0] is the header, and getView relies on
 * that flag to map each row back to item indices. getItemViewType and getView both defer to
 * LoadMoreAdapter first, and row 0 is reported to PinnedSectionListView as pinned. Taps reach the
 * caller through the tab listener and the item and add click listeners.
 */
package com.galmeto.meshow.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.ComposedMessage;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.dynamic.IndexedValue;
import com.galmeto.meshow.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.meshow.util.widget.PinnedSectionListView;

import java.util.Iterator;

/**
 * Dynamic adapter
 */
public class UserDynamicGridAdapter extends LoadMoreAdapter<IndexedValue> implements PinnedSectionListView.PinnedItemCallback{

	/**
	 * Receives taps on the header's two tabs.
	 */
	public interface GridSectionClickListener {
		public void onNormalTabClicked();
		public void onImageTabClicked();
	}
	
	/**
	 * Shared by image rows and the no-more footer; each row kind fills only its own fields.
	 */
	private static class GridItemHolder {
		ImageView firstImage;
		ImageView secondImage;
		ImageView thirdImage;
		RelativeLayout firstPlayView;
		RelativeLayout secondPlayView;
		RelativeLayout thirdPlayView;
		ProgressBar loadingProgress;    //加载更多提示
		TextView loadingInfo; //加载更多info
	}
	
	/**
	 * Holds the views of the add-dynamic footer, kept in the row's tag for reuse.
	 */
	public class AddDynamicHolder {
		public LinearLayout noDynamicLayout;
		public LinearLayout addDynamicLayout;
		public Button addButton;
	}
	
    /**
     * True when the dynamics are the viewer's own, which turns the empty footer into an add
     * prompt.
     */
    private boolean isSelf = false;
    /**
     * Recomputed by each getCount call; getView reads the last value to know whether item 0 is the
     * header.
     */
    private boolean hasHeader = false;
    public GridSectionClickListener sectionListener;
    private View.OnClickListener itemClickListener = null;
    private View.OnClickListener addClickListener = null;
    
	public UserDynamicGridAdapter(Context context, boolean isSelf) {
		super(context);
		this.isSelf = isSelf;
	}

    /**
     * View types: 0 header, 1 image row, 2 load more, 3 no more, 4 add; getViewTypeCount returns 5
     * to cover them.
     */
    @Override
	public int getLoadMoreViewType() {
    	return 2;
    }
    
    public int getMoreViewType() {
    	return 3;
    }
    
    public int getAddViewType() {
    	return 4;
    }
    
    protected boolean isImageRowType(int position) {
		return position == 1;
	}
    
	protected boolean isSectionType(int position) {
		return position == 0;
	}
    
    /**
     * As with the other is...Type checks, the argument is a view type from getItemViewType, not a
     * row position.
     */
    protected boolean isMoreType(int position) {
		return position == getMoreViewType();
	}
    
    protected boolean isAddType(int position) {
		return position == 4;
	}
    
    @Override
    public int getViewTypeCount() {
    	return 5;
    }
    
    @Override
    public int getItemViewType(int position) {
    	// A type other than -1 from the base class wins; -1 leaves the choice to this class.
    	int type = super.getItemViewType(position);
        if(type == -1) {
            // When nothing more can load, the last row is the footer: the add prompt if items
            // holds just one entry, else the no-more note.
            if(!hasMore && position == count - 1) {
                if(items.size() == 1) {
                    type = getAddViewType();
                } else {
                    type = getMoreViewType(); // last 
                }
            } else if(position < items.size()) {
                // Other rows take the index field of the item at the same position, which the
                // is...Type checks compare against 0 and 1.
                type = items.get(position).index;
            }
        }
        return type;
    }
    
    /**
     * Rows are ceil(images / 3), plus one for a header and one for the footer once any row exists.
     * With a header and 7 images (8 items): 7 / 3 = 2 with remainder 1 gives 3 image rows, 4 with
     * the header, 5 with the footer. A header alone gives 0 + 1 + 1 = 2 rows; no items give 0 and
     * no footer.
     */
    @Override
    public int getCount() {
    	this.hasHeader = false;
    	//row : header,image1,image2,image3,...,
    	if (this.items.size() > 0) {
    		IndexedValue firstItem = this.items.get(0);
    		if (null != firstItem && firstItem.index == 0) {
    			this.hasHeader = true;
    		}
    	}
    	if (hasHeader) {
    		//header,up+down image,down image+last one
        	int row = items.size() - 1;
        	if ( row % 3 > 0) {
        		count = row / 3 + 1;
        	} else {
        		count = row / 3;
        	}
        	//plus header
        	count += 1;
    	} else {
    		//up+down image,down image+last one
    		int imageCount = items.size();
    		if ( imageCount % 3 > 0) {
        		count = imageCount / 3 + 1;
        	} else {
        		count = imageCount / 3;
        	}
    	}
    	if (count > 0) {
    		//add one for loadmore
    		count++;
    	}
        return count;
    }
    
	@Override
	public int getInitialOffset() {
		return 0;
	}

	/**
	 * Paging values reported to the base class: offset 0 and 10 items per page.
	 */
	@Override
	public int getPageSize() {
		return 10;
	}

	/**
	 * A row spans up to three items, so no single item is returned and every id is 0.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}    
	
    /**
     * Sets the listener for the header's two tabs.
     */
    public void setLoadMoreListener(GridSectionClickListener l) {
    	this.sectionListener = l;
    }
    
    /**
     * A flagged entry shows the play overlay and loads payload.imageUrl. Any other entry loads
     * target.imageUrl400. A missing source leaves the slot INVISIBLE so the row keeps its layout.
     */
    public void bindImage(ComposedMessage cm, ImageView imageV, RelativeLayout playV) {
    	if (cm.flag) {
			playV.setVisibility(View.VISIBLE);
			if (cm.payload != null) {
				imageV.setVisibility(View.VISIBLE);
				
				Glide.with(context).load(cm.payload.imageUrl)
						.asBitmap().placeholder(R.drawable.kk_dynamic_img_default)
						.error(R.drawable.kk_dynamic_img_default)
						.into(imageV);
			} else {
				imageV.setVisibility(View.INVISIBLE);
			}
		} else {
			playV.setVisibility(View.GONE);
			if (cm.target != null) {
				imageV.setVisibility(View.VISIBLE);
				
				Glide.with(context).load(cm.target.imageUrl400)
						.asBitmap().placeholder(R.drawable.kk_dynamic_img_default)
						.error(R.drawable.kk_dynamic_img_default)
						.into(imageV);
			} else {
				imageV.setVisibility(View.INVISIBLE);
			}
		}
    }

	public void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	public void setAddClickListener(View.OnClickListener addClickListener) {
		this.addClickListener = addClickListener;
	}
	
	/**
	 * Does not notify the list; the change shows on a later notifyDataSetChanged.
	 */
	public void clearItems() {
		if (null != items) {
			items.clear();
		}
	}

	/**
	 * Removes every item whose ComposedMessage sender has the given timestamp, skipping null or
	 * other values, and notifies once only if something was removed.
	 */
	public void removeDynamic(long timestamp) {
        boolean delete = false;
		Iterator<IndexedValue> iterator = items.iterator();
		while (iterator.hasNext()) {
			IndexedValue iv = iterator.next();
            if(iv == null || iv.value == null || !(iv.value instanceof ComposedMessage)) {
				continue;
			}
            ComposedMessage dynamic = (ComposedMessage)iv.value;
			if(dynamic.sender != null && dynamic.sender.timestamp == timestamp) {
				iterator.remove();
                delete = true;
			}
		}
		if(delete)
		    notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	// A non-null view from the base class, such as its load-more row, is returned as is.
    	View cv = super.getView(position, convertView, parent);
        if( null != cv ) {
        	return cv;
        } else if( isImageRowType(getItemViewType(position)) ) {
    		GridItemHolder imageRowHolder;
    		if (convertView == null) {
    			convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_nameusercard_image, parent, false);
    			imageRowHolder = new GridItemHolder();
    			imageRowHolder.firstImage = (ImageView) convertView.findViewById(R.id.img1);
    			imageRowHolder.secondImage = (ImageView) convertView.findViewById(R.id.img2);
    			imageRowHolder.thirdImage = (ImageView) convertView.findViewById(R.id.img3);
    			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    			// Cells are a third of the screen width after 6dp of gaps: at 1080px wide and
    			// density 3, (1080 - 18) / 3 = 354px.
    			params.height = (AppConfig.screenWidth - CommonUtil.dpToPxCtx(context, 6.f)) / 3;
    			imageRowHolder.firstImage.setLayoutParams(params);
    			imageRowHolder.secondImage.setLayoutParams(params);
    			imageRowHolder.thirdImage.setLayoutParams(params);
				
    			imageRowHolder.firstPlayView = (RelativeLayout) convertView.findViewById(R.id.play_view1);
    			imageRowHolder.secondPlayView = (RelativeLayout) convertView.findViewById(R.id.play_view2);
    			imageRowHolder.thirdPlayView = (RelativeLayout) convertView.findViewById(R.id.play_view3);
    			convertView.setTag(imageRowHolder);
    		} else {
    			imageRowHolder = (GridItemHolder) convertView.getTag();
    		}
			// A recycled row may hold earlier images or overlays, so all cells reset first;
			// INVISIBLE keeps empty cells' space so a short last row stays aligned.
			imageRowHolder.firstImage.setVisibility(View.INVISIBLE);
			imageRowHolder.secondImage.setVisibility(View.INVISIBLE);
			imageRowHolder.thirdImage.setVisibility(View.INVISIBLE);
    		imageRowHolder.firstPlayView.setVisibility(View.GONE);
    		imageRowHolder.secondPlayView.setVisibility(View.GONE);
    		imageRowHolder.thirdPlayView.setVisibility(View.GONE);
    		
	        int tagRow = hasHeader ? position - 1 : position;
	        if (tagRow >= 0) {
	        	// Tags hold the 0-based image index in the data, header excluded: row 1 gives 0, 1
	        	// and 2 with a header, row 0 without one. Click listeners read it.
	        	imageRowHolder.firstImage.setTag(tagRow * 3);
	        	imageRowHolder.secondImage.setTag(tagRow * 3 + 1);
	        	imageRowHolder.thirdImage.setTag(tagRow * 3 + 2);
	        	if (null != itemClickListener) {
	        		imageRowHolder.firstImage.setOnClickListener(itemClickListener);
	        		imageRowHolder.secondImage.setOnClickListener(itemClickListener);
	        		imageRowHolder.thirdImage.setOnClickListener(itemClickListener);
	        	}
	        }
			
			if (hasHeader) {
				// items[0] is the header, so row r shows items 3r - 2 to 3r: row 1 shows items 1
				// to 3, row 2 items 4 to 6.
				if (position - 1 >= 0) {
					//first one
					int index = (position - 1) * 3 + 1;
					// An index past the end leaves that cell invisible, as in a last row with
					// fewer than three images.
					if (index < items.size()) {
						ComposedMessage cm = (ComposedMessage) items.get(index).value;
						if (null != cm) {
							imageRowHolder.firstImage.setVisibility(View.VISIBLE);
							bindImage(cm, imageRowHolder.firstImage, imageRowHolder.firstPlayView);
						}
					}
					
					//second one
					index = (position - 1) * 3 + 2;
					if (index < items.size()) {
						ComposedMessage cm = (ComposedMessage) items.get(index).value;
						if (null != cm) {
							imageRowHolder.secondImage.setVisibility(View.VISIBLE);
							bindImage(cm, imageRowHolder.secondImage, imageRowHolder.secondPlayView);
						}
					}
					
					//third one
					index = (position - 1) * 3 + 3;
					if (index < items.size()) {
						ComposedMessage cm = (ComposedMessage) items.get(index).value;
						if (null != cm) {
							imageRowHolder.thirdImage.setVisibility(View.VISIBLE);
							bindImage(cm, imageRowHolder.thirdImage, imageRowHolder.thirdPlayView);
						}
					}
				}
			} else {
				// Without a header, row r starts at item 3r, so row 0 shows items 0
				// to 2.
				if (position >= 0) {
					//first one
					int index = position * 3;
					if (index < items.size()) {
						ComposedMessage cm = (ComposedMessage) items.get(index).value;
						if (null != cm) {
							imageRowHolder.firstImage.setVisibility(View.VISIBLE);
							bindImage(cm, imageRowHolder.firstImage, imageRowHolder.firstPlayView);
						}
					}

					//second one
					index = position * 3 + 1;
					if (index < items.size()) {
						ComposedMessage cm = (ComposedMessage) items.get(index).value;
						if (null != cm) {
							imageRowHolder.secondImage.setVisibility(View.VISIBLE);
							bindImage(cm, imageRowHolder.secondImage, imageRowHolder.secondPlayView);
						}
					}
					
					//third one
					index = position * 3 + 2;
					if (index < items.size()) {
						ComposedMessage cm = (ComposedMessage) items.get(index).value;
						if (null != cm) {
							imageRowHolder.thirdImage.setVisibility(View.VISIBLE);
							bindImage(cm, imageRowHolder.thirdImage, imageRowHolder.thirdPlayView);
						}
					}
				} 
			}
    	} else if( isSectionType(getItemViewType(position))) {
    		ViewHolder sectionHolder;
    		if (convertView == null) {
    			convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_nameusercard_section, parent, false);
    			sectionHolder = new ViewHolder();
    			sectionHolder.firstView = convertView.findViewById(R.id.nomal_dynamic);
    			sectionHolder.secondView = convertView.findViewById(R.id.image_dynamic);
    			convertView.setTag(sectionHolder);
    		} else {
    			sectionHolder = (ViewHolder) convertView.getTag();
    		}
    		// The grid marks the second, image tab as selected.
    		sectionHolder.firstView.setSelected(false);
    		sectionHolder.secondView.setSelected(true);
    		// Listeners are rebuilt on each bind and do nothing until a section listener is set.
    		sectionHolder.firstView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if (null != sectionListener) {
						sectionListener.onNormalTabClicked();
					}
				}
			});
    		sectionHolder.secondView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (null != sectionListener) {
						sectionListener.onImageTabClicked();
					}
				}
			});
    	} else if( isMoreType(getItemViewType(position))) {
    		GridItemHolder moreHolder;
    		if (convertView == null) {
    			convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_list_loadmore, parent, false);
    			moreHolder = new GridItemHolder();
    			moreHolder.loadingProgress = (ProgressBar) convertView.findViewById(R.id.loading_more_progress);
    			moreHolder.loadingInfo = (TextView) convertView.findViewById(R.id.loading_more_info);
    			moreHolder.loadingProgress.setVisibility(View.GONE);
    			moreHolder.loadingInfo.setVisibility(View.GONE);
    			convertView.setTag(moreHolder);
    		} else {
    			moreHolder = (GridItemHolder) convertView.getTag();
    		}
    		// The spinner stays hidden; when nothing more can load the no-more text is shown,
    		// otherwise the row is blank.
    		if (!hasMore) {
    			moreHolder.loadingProgress.setVisibility(View.GONE);
    			moreHolder.loadingInfo.setVisibility(View.VISIBLE);
    			moreHolder.loadingInfo.setText(R.string.kk_no_more);
    		} else {
    			moreHolder.loadingProgress.setVisibility(View.GONE);
    			moreHolder.loadingInfo.setVisibility(View.GONE);
    		}
    	} else if (isAddType(getItemViewType(position))) {
    		AddDynamicHolder holder;
    		if (convertView == null) {
    			convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_nameusercard_add_dynamic, parent, false);
   				holder = new AddDynamicHolder();
    			holder.noDynamicLayout = (LinearLayout) convertView.findViewById(R.id.no_dynamic_ll);
    			holder.addDynamicLayout = (LinearLayout) convertView.findViewById(R.id.add_dynamic_ll);
    			holder.addButton = (Button) convertView.findViewById(R.id.add_dynamic);
    			convertView.setTag(holder);
    		} else {
    			holder = (AddDynamicHolder) convertView.getTag();
    		}

			// The add button shows only with a sunshine balance, whoever owns the dynamics.
			if (AppSettings.getInstance().hasSunshineBalance()) {
				holder.addButton.setVisibility(View.VISIBLE);
			} else {
				holder.addButton.setVisibility(View.GONE);
			}
			
    		// Owners see the add prompt wired to addClickListener; others see the empty note and
    		// the button loses its listener so a recycled row cannot trigger an add.
    		if (isSelf) {
    			//提示用户添加新鲜事
    			holder.noDynamicLayout.setVisibility(View.GONE);
    			holder.addDynamicLayout.setVisibility(View.VISIBLE);
    			holder.addButton.setOnClickListener(addClickListener);
    		} else {
    			holder.noDynamicLayout.setVisibility(View.VISIBLE);
    			holder.addDynamicLayout.setVisibility(View.GONE);
    			holder.addButton.setOnClickListener(null);
    		}
    	} else {
    		// Unhandled types yield no view.
    		convertView = null;
    	}
        
        return convertView;
    }

    /**
     * Row 0, the header when present, is the pinned row.
     */
    @Override
    public boolean isPinnedPosition(int position) {
        return position == 0;
    }

    @Override
    public void onHeaderAttached(View header) {
    }

    @Override
    public int getHeaderHeight() {
        // The pinned header is 40dp high, 120px at density 3.
        return CommonUtil.dpToPxCtx(context, 40);
    }
}

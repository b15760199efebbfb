/*
 * Routes combo gift messages onto GiftComboLayout slots, two from the constructor, and holds what
 * no slot takes in pendingMessages, one LinkedList per message flags value. A new message goes to
 * the first layout whose insertSorted accepts it, else the first whose enqueue accepts it, else
 * its list; it also waits whenever a list with a higher key is non-empty. Layouts call back
 * onComboEnd and onComboStart to pull waiting messages, and onLevelChanged to play a full-image
 * animation from level 6. Keyboard events and setPaused move both layouts by changing their top
 * margins.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.FrameAnimator;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.ComboAnimations;
import com.galmeto.meshow.room.widget.GiftComboLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GiftComboManager implements BaseActivity.KeyboardListener, GiftComboLayout.ComboListener {

	private int maxComboSize = 2;

	private boolean enabled = true;

	private Context context;

	private ImageView fullImageView;
	private FrameAnimator fullImageAnimator;

	private GiftComboLayout comboLayout1;

	private GiftComboLayout comboLayout2;

	private int defaultTopMargin1;

	private int defaultTopMargin2;

	private boolean paused;

	List<GiftComboLayout> comboLayouts = new ArrayList<GiftComboLayout>();

	/**
	 * Keyed by GiftComboMessage.flags; every scan runs from LEVEL_COUNT downward, so a larger key
	 * is served first.
	 */
	HashMap<Integer, LinkedList<GiftComboMessage>> pendingMessages = new HashMap<Integer, LinkedList<GiftComboMessage>>();
	
	public GiftComboManager(Context context, View host, boolean showFullImage) {
		this.context = context;
		comboLayout1 = (GiftComboLayout) host.findViewById(R.id.gift_combo_1);
		comboLayout2 = (GiftComboLayout) host.findViewById(R.id.gift_combo_2);
		ImageView fullView = (ImageView) host.findViewById(R.id.full_image_view);
		// The full-image view gets a height equal to the screen width and a 9:16 width, so a 1080
		// px screen gives 1080 by 607 px (607.5 truncated).
		if(showFullImage){
		ViewGroup.LayoutParams pm = fullView.getLayoutParams();
		pm.height = AppConfig.screenWidth;
		pm.width= (int)(pm.height* 9/16.0f);
		fullView.setLayoutParams(pm);
		fullView.setVisibility(View.VISIBLE);
		}
		// setComboSize must run before addComboLayout, which throws once the list already holds
		// maxComboSize layouts; passing a null full-image view turns off the onLevelChanged
		// animation.
		setComboSize(2).addComboLayout(comboLayout1).addComboLayout(comboLayout2).setFullImageView(showFullImage ? fullView : null);

		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) comboLayout1.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) comboLayout2.getLayoutParams();
		// Defaults are read here, before any shift, so restorePosition returns the layouts to
		// their inflated margins.
		defaultTopMargin1 = layoutParams1.topMargin;
		defaultTopMargin2 = layoutParams2.topMargin;
	}

	public GiftComboManager addComboLayout(GiftComboLayout comboLayout) {
		if (comboLayouts.size() >= maxComboSize) {
			throw new RuntimeException("cant greater than comboSize");
		}

		comboLayouts.add(comboLayout);
		// Registers this manager so the layout's end, start and level callbacks reach it.
		comboLayout.setListener(this);
		return this;
	}

	public GiftComboManager setFullImageView(ImageView view) {
		this.fullImageView = view;
		return this;
	}

	public void clearMessages() {
		pendingMessages.clear();
	}

	public void resetLayouts() {
		comboLayout1.reset();
		comboLayout2.reset();
	}
	
	@Override
	public void onComboEnd(GiftComboLayout layout) {
		// Takes the head of the highest non-empty list; if no layout will show or queue it, moves
		// on to the next lower list instead of stopping.
		for (int i = GiftComboMessage.LEVEL_COUNT; i >= 0; i--) {
			LinkedList<GiftComboMessage> q = pendingMessages.get(i);
			if (q != null && q.size() != 0) {
				GiftComboMessage next = q.peek();
				if (q != null) {
					if (tryShowMessage(next)) {
						pendingMessages.get(i).remove(next);
						return;
					}
					if(tryQueueMessage(next)){
						pendingMessages.get(i).remove(next);
						return;
					}
				}
			}
		}
	}

	@Override
	public boolean onComboStart(GiftComboLayout layout, GiftComboMessage message) {
		
		// A layout asking for work gets the first message, highest key first and list order within
		// a key, that its insertSorted accepts; only that message leaves its list.
		for (int i = GiftComboMessage.LEVEL_COUNT; i >= 0; i--) {
			LinkedList<GiftComboMessage> q = pendingMessages.get(i);
			if(q == null || q.size() == 0){
				continue;
			}
			
			Iterator<GiftComboMessage> iterator = q.iterator();
			while (iterator.hasNext()) {
				if(layout.insertSorted(iterator.next())){
					iterator.remove();
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onLevelChanged(int level) {
		if (level >= 6 && fullImageView != null) {
			// Starts only when no earlier animation is still running, so rapid level changes do
			// not restart it.
			if (fullImageAnimator == null || !fullImageAnimator.isRunning()) {
				fullImageAnimator = ComboAnimations.createNumberBackgroundAnimation(fullImageView, level);
				int duration = fullImageAnimator.getFrameCount();
				fullImageView.setVisibility(View.VISIBLE);
				fullImageAnimator.start();
				// Hides the view on the main thread after frameCount * 50 - 50 ms; 10 frames give
				// 450 ms.
				new Handler(context.getMainLooper()).postDelayed(new Runnable() {

					@Override
					public void run() {
						fullImageAnimator.cancel();
						fullImageView.setVisibility(View.INVISIBLE);
					}
				}, duration * 50 - 50);
			}
		}
	}

	public GiftComboManager setComboSize(int size) {
		maxComboSize = size;
		return this;
	}

	public GiftComboManager addMessage(GiftComboMessage message) {
		
   	 DebugLog.debug("hsw ", "729===addmsg "+message.isExpired());
		
		// Creates the message's list on first use so the waiting branch and the final fallback can
		// append to it.
		if (pendingMessages.get(message.flags) == null) {
			pendingMessages.put(message.flags, new LinkedList<GiftComboMessage>());
		}
		
		// If any list with a higher key still holds messages, this one waits behind them instead
		// of going straight to a layout.
		for (int i = GiftComboMessage.LEVEL_COUNT; i > message.flags; i--) {

			if (pendingMessages.get(i) != null) {
				if (pendingMessages.get(i).size() > 0) {
					pendingMessages.get(message.flags).add(message);
					return this;
				}
			}
		}

		if (tryShowMessage(message)) {
			return this;
		}

		// Queuing inside a layout is tried only after every layout refused to show the message
		// directly.
		if (tryQueueMessage(message)) {
			return this;
		}
		 
		 pendingMessages.get(message.flags).add(message);

		return this;
	}

	private boolean tryShowMessage(GiftComboMessage message) {
		for (int i = 0; i < comboLayouts.size(); i++) {
			if (comboLayouts.get(i).insertSorted(message)) {
				return true;
			}
		}
		return false;
	}

	private boolean tryQueueMessage(GiftComboMessage message) {
		for (int i = 0; i < comboLayouts.size(); i++) {
			if (comboLayouts.get(i).enqueue(message)) {
				return true;
			}
		}
		return false;
	}

	public void tryShowGift(String n, int id, int type) {
        
        DebugLog.debug("hsw", "isGiftWin " + n);

        for (int i = 0; i < comboLayouts.size(); i++) {
            GiftComboLayout layout = comboLayouts.get(i);
            if (!layout.isIdle()) {
                if (layout.containsGift(n, id, type)) {
                    return;
                }
            }
        }
        for (int i = GiftComboMessage.LEVEL_COUNT; i > 0; i--) {
            LinkedList<GiftComboMessage> q = pendingMessages.get(i);
            if (q != null) {
                for (int k = 0; k < q.size(); k++) {
                    if (q.get(k).matchesGift(n, id, type)) {
                        return;
                    }
                }
            }
        }
        
    }
	

	@Override
	public void onKeyboardShown(int height) {
		// Keyboard events are ignored while paused, since pausing already holds the layouts
		// shifted.
		if (paused) {
			return;
		}
		shiftDown(210);

	}

	private void shiftDown(int dp) {
		if (comboLayout1 != null) {
			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) comboLayout1.getLayoutParams();
			// Margins come from the stored defaults, not the current values, so repeated calls
			// never stack shifts.
			layoutParams1.topMargin = defaultTopMargin1 - CommonUtil.dpToPxCtx(context, dp);
			comboLayout1.setLayoutParams(layoutParams1);
		}

		if (comboLayout2 != null) {
			RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) comboLayout2.getLayoutParams();
			layoutParams2.topMargin = defaultTopMargin2 - CommonUtil.dpToPxCtx(context, dp);
			comboLayout2.setLayoutParams(layoutParams2);
		}
	}

	@Override
	public void onKeyboardHidden() {
		if (paused) {
			return;
		}
		restorePosition();

	}

	public void setPaused(boolean paused) {
		this.paused = paused;

		// Pausing shifts the layouts by the same 210 dp as an open keyboard; resuming restores the
		// defaults even while the keyboard is still shown.
		if (paused) {
			shiftDown(210);
		} else {
			restorePosition();
		}

	}

	private void restorePosition() {
		if (comboLayout1 != null) {
			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) comboLayout1.getLayoutParams();
			layoutParams1.topMargin = defaultTopMargin1;
			comboLayout1.setLayoutParams(layoutParams1);
		}

		if (comboLayout2 != null) {
			RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) comboLayout2.getLayoutParams();
			layoutParams2.topMargin = defaultTopMargin2;
			comboLayout2.setLayoutParams(layoutParams2);
		}

	}

}

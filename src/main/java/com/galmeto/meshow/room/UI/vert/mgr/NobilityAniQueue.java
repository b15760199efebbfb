/*
 * Queues nobility animations and shows them one at a time in a top-anchored popup. When nothing is
 * current, addAni plays the bean at once. Otherwise it inserts the bean by descending level and
 * skips ahead if the current bean started more than 8 seconds ago. playCurrent handles three
 * cases: type 1 loads an image with Glide and shows it for 2 seconds, type 2 with playType 0
 * downloads a file through MediaCache and plays it with ImageLoader until its animation ends, and
 * other type 2 beans go to the video callback. Completions, failures and skips call playNext, and
 * async callbacks compare their captured bean with currentBean so stale results are ignored.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.download.MediaCache;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.kkcommon.util.image.LoadingAnimation;
import com.galmeto.kkcommon.util.image.callback.ImageLoadCallback;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.PopupController;
import com.galmeto.meshow.struct.NobilityAniBean;

import java.util.ArrayList;

public class NobilityAniQueue extends BaseRoomPresenter{
	/**
	 * Waiting beans ordered by level, highest first; equal levels keep arrival order.
	 */
	ArrayList<NobilityAniBean> queue = new ArrayList<NobilityAniBean>();
	/**
	 * The bean being shown, or null when idle. Async callbacks compare against it.
	 */
	NobilityAniBean currentBean;
	private MediaCache animator;
	private final PopupController popView;
	NobilityPopHolder popHolder;
	/**
	 * When playCurrent last started a bean, used by addAni's 8-second check.
	 */
	long lastShowTime;
	RoomCallbacks.NobilityVideoListener callback;

	public NobilityAniQueue(View root){
		popView = new PopupController(root);
		popHolder = new NobilityPopHolder(root.getContext(), popView);
	}

	public NobilityAniQueue(View root, RoomCallbacks.NobilityVideoListener playCallback) {
		callback = playCallback;
		popView = new PopupController(root);
		popHolder = new NobilityPopHolder(root.getContext(), popView);
	}

	long roomId;

	@Override
	public void onNewRoom(GiftBundle gb) {
		// roomId keeps the last room seen, so the queue is cleared when the room changes.
		if (roomId != 0 && roomId != gb.getRoomId() && queue != null) {
			queue.clear();
		}
		roomId = gb.getRoomId();
	}

	@Override
	public void onDestroy2() {
		super.onDestroy2();
		if (currentBean != null && animator != null) {
			// Stops any download still running for the bean being shown.
			animator.cancel(currentBean.animationUrl);
		}
		if (popView != null) {
			popView.dismiss();
			popView.release();
		}
		if (popHolder != null)
			popHolder.release4();
	}

	public void addAni(NobilityAniBean bean){
		if (currentBean != null) {
			boolean added = false;
			for(int i = 0; i < queue.size(); i++){
				// For example, with queue levels [7,5,5], a new level-5 bean is not greater than 7
				// or either 5, so it is appended after them.
				if(bean.level > queue.get(i).level){ // 等级从大到小排列
					queue.add(i, bean);
					added = true;
					break;
				}
			}
			if (!added) {
				queue.add(bean);
			}

			// A bean current for over 8 seconds is abandoned, and the highest-level waiting bean
			// starts, not necessarily the new one. Its late callbacks then fail the bean check.
			// Otherwise the new bean waits for the current one to finish.
			if (System.currentTimeMillis() - lastShowTime > 8000) {
				playNext();
			}
		} else {
			currentBean = bean;
			playCurrent();
		}
	}

	private void playNext(){
		if(queue.size() > 0){
			currentBean = queue.remove(0);
			playCurrent();
		} else {
			currentBean = null;
		}
	}

	private void playCurrent() {
		if (animator == null)
			animator = new MediaCache();
		// Captured so each callback can tell whether this bean is still current when it fires.
		final NobilityAniBean bean = currentBean;
		lastShowTime = System.currentTimeMillis();
		if(currentBean.type == 1){ // 头像动画
			// Glide requires into to be called on the main thread, hence the post.
			postToMain(new Runnable() {
				@Override
				public void run() {
					Glide.with(KKCommonApplication.getInstance()).load(currentBean.animationUrl)
							.asBitmap().into(new SimpleTarget<Bitmap>() {
						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							super.onLoadFailed(e, errorDrawable);
							if (bean == currentBean) playNext();
						}

						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							if (bean != currentBean) return;
							DebugLog.debug("kkdev", "nobility ready " + CommonUtil.isMainThread());
							popHolder.showWithName(currentBean.nickname);
							popHolder.avatarView.setImageBitmap(resource);
							// The avatar popup stays up for 2000 ms, then hides and moves on
							// unless another bean has taken over meanwhile.
							mainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (bean != currentBean) return;
									popHolder.hide();
									playNext();
								}
							}, 2000);
						}
					});
				}
			});
		} else if(currentBean.type == 2) { // apng 动画
			if (currentBean.playType == 0) {
				animator.load(currentBean.animationUrl, 3, new MediaCache.DownloadListener2() {
					@Override
					public void onSuccess(final String path) {
						if (bean != currentBean) return;
						DebugLog.debug("kkdev", "apng path = " + path);
						final int loadType;
						// The load type follows level: TYPE_7 or above gives 3, exactly TYPE_6
						// gives 2, and anything else gives 1.
						if (currentBean.level >= RoomConstants.RoomType.TYPE_7)
							loadType = 3;
						else if (currentBean.level == RoomConstants.RoomType.TYPE_6)
							loadType = 2;
						else
							loadType = 1;
						postToMain(new Runnable() {
							@Override
							public void run() {
								ImageLoader.getInstance().load("file://" + path, popHolder.avatarView,
										new ImageLoader.ImageLoadOptions(loadType, true, false),
										new ImageLoadCallback() {
											@Override
											public void onAnimationStart(LoadingAnimation anim) {
												super.onAnimationStart(anim);
												// The popup appears only once the animation actually
												// starts, not when the download finishes.
												popHolder.showWithName(currentBean.nickname);
											}

											@Override
											public void onAnimationEnd(LoadingAnimation anim) {
												super.onAnimationEnd(anim);
												if (bean != currentBean) return;
												popHolder.hide();
												playNext();
											}

										});
							}
						});

					}

					@Override
					public void onFailure() {
						if (bean == currentBean) playNext();
                    }
                });
            } else {
                // Video beans are handed off and the queue moves on at once, without waiting for
                // playback.
                if (callback != null) {
                    callback.playNobilityVideo(currentBean.getAnimationType(), currentBean.playVideo, currentBean.price);
                }
                playNext();
            }
        }
    }

    /**
     * Popup content for one animation: an avatar image and a name label, shown through the shared
     * RoomPopper at the top of the screen.
     */
    static class NobilityPopHolder implements PopupContent {
        private final Context context;
        View rootLayout;
        ImageView avatarView;
        TextView infoView;
        private final RoomPopper popLayout;
        private View popRootView;

        public NobilityPopHolder(Context context, RoomPopper popView) {
            this.context = context;
            this.popLayout = popView;
            // Inflated eagerly so avatarView and infoView exist before the first show.
            ensureView();
        }

        public void show() {
            popLayout.setContent(this);
            popLayout.disableFocus();
            popLayout.showWithGravity(Gravity.TOP);
        }

        public void showWithName(String nickname) {
            infoView.setText(nickname);
            rootLayout.setVisibility(View.VISIBLE);
            show();
        }

        public void hide() {
            // Hides the inner layout as well as dismissing the popup, so a reused view starts
            // hidden until showWithName.
            rootLayout.setVisibility(View.GONE);
            popLayout.dismiss();
        }

        @Override
        public View createView() {
            ensureView();
            return popRootView;
        }

        private void ensureView() {
            if (popRootView == null) {
                popRootView = LayoutInflater.from(context).inflate(R.layout.kk_nobility_ani_layout,null);
                rootLayout = popRootView.findViewById(R.id.become_nobility_ani_layout);
                avatarView = (ImageView) popRootView.findViewById(R.id.become_nobility_ani);
                infoView = (TextView) popRootView.findViewById(R.id.become_nobility_ani_info);
            }
        }

        @Override
        public void release() {

        }

        /**
         * Drops the inflated view. A later createView inflates a fresh one and rebinds all three
         * view fields.
         */
        public void release4() {
            if (popLayout.isShowing()) {
                popLayout.dismiss();
            }
            popRootView = null;
        }

        @Override
        public int getWidth() {
            return 0;
        }

        @Override
        public int getHeight() {
            return CommonUtil.dpToPx(83.0F);
        }

        @Override
        public int getDefaultWidth() {
            return AppConfig.screenWidth;
        }

        @Override
        public int getDefaultHeight() {
            return CommonUtil.dpToPx(388.0F);
        }

        @Override
        public int getAnimationStyle() {
            return 0;
        }

        @Override
        public Drawable getBackground() {
            return ResUtil.getDrawableById(R.drawable.kk_bg_transparent);
        }

        @Override
        public boolean isFocusable() {
            return false;
        }
    }

}

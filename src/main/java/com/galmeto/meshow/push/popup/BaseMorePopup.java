package com.galmeto.meshow.push.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

/**
 * The pusher's "more" menu above the bottom bar: camera switch, mirror (flip), flash, mic, share,
 * game and wish entries. Each entry hands its click to the room callback; the switch entries show
 * their state from PushSettings (state 1 is on).
 */
public class BaseMorePopup implements PopupContent, View.OnClickListener {

	protected Context context;
	protected View anchorView;
	protected RoomCallbacks.RoomCallback listener;
	/** Hides the game entry (program rooms and landscape game pushes have none). */
	protected boolean noGame;

	protected View contentView;
	private View flipFlashLayout;
	private View flipLayout;
	private View flashLayout;
	private View cameraLayout;
	private View flipButton;
	private View flashButton;
	private View micButton;
	private View gameLayout;
	private View wishLayout;

	private boolean wishHidden;
	private int mode = PushSettings.getInstance().getPushMicMode();

	public BaseMorePopup(Context context, View anchorView, RoomCallbacks.RoomCallback listener, boolean noGame) {
		this.context = context;
		this.anchorView = anchorView;
		this.listener = listener;
		this.noGame = noGame;
	}

	protected View inflateContentView() {
		return LayoutInflater.from(context).inflate(R.layout.kk_push_room_pop_more_layout, null);
	}

	@Override
	public View createView() {
		contentView = inflateContentView();
		flipFlashLayout = contentView.findViewById(R.id.flip_and_flash_switch_layout);
		flipLayout = contentView.findViewById(R.id.flip_switch_layout);
		flashLayout = contentView.findViewById(R.id.flash_switch_layout);
		cameraLayout = contentView.findViewById(R.id.camera_switch_layout);
		flipButton = contentView.findViewById(R.id.btn_flip_switch);
		flashButton = contentView.findViewById(R.id.btn_flash_switch);
		micButton = contentView.findViewById(R.id.btn_mic_switch);
		gameLayout = contentView.findViewById(R.id.game_layout);
		wishLayout = contentView.findViewById(R.id.wish_layout);

		setClick(flipLayout);
		setClick(flashLayout);
		setClick(cameraLayout);
		setClick(micButton);
		setClick(contentView.findViewById(R.id.btn_share_pop));
		setClick(gameLayout);
		setClick(wishLayout);

		if (gameLayout != null && noGame)
			gameLayout.setVisibility(View.GONE);

		updateFlipState();
		updateFlashState();
		updateMicState();
		setWishHidden(wishHidden);
		setMode(mode);
		return contentView;
	}

	private void setClick(View v) {
		if (v != null)
			v.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (listener == null)
			return;
		int id = v.getId();
		if (id == R.id.flip_switch_layout) {
			listener.toggleFlip();
			updateFlipState();
		} else if (id == R.id.flash_switch_layout) {
			listener.toggleFlash();
			updateFlashState();
		} else if (id == R.id.camera_switch_layout) {
			listener.switchCamera();
			updateFlipFlashVisibility();
		} else if (id == R.id.btn_mic_switch) {
			listener.toggleMic();
			updateMicState();
		} else if (id == R.id.btn_share_pop) {
			listener.onShareClick();
		} else if (id == R.id.game_layout) {
			listener.requestGame();
		} else if (id == R.id.wish_layout) {
			listener.onWishClick();
		}
	}

	/** The wish entry is hidden in landscape push. */
	public void setWishHidden(boolean hidden) {
		wishHidden = hidden;
		if (wishLayout != null)
			wishLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	/**
	 * The push mode of the bottom bar: mode 3 (audio push) has no camera, so the camera, flip and
	 * flash entries are hidden; any other mode shows them again.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if (flipFlashLayout == null)
			return;
		if (mode == 3) {
			flipFlashLayout.setVisibility(View.GONE);
			if (cameraLayout != null)
				cameraLayout.setVisibility(View.GONE);
		} else {
			flipFlashLayout.setVisibility(View.VISIBLE);
			if (cameraLayout != null)
				cameraLayout.setVisibility(View.VISIBLE);
			updateFlipFlashVisibility();
		}
	}

	/** Mirroring applies to the front camera and the flash to the back one, so one of them shows. */
	public void updateFlipFlashVisibility() {
		boolean front = PushSettings.getInstance().isFrontCamera();
		if (flipLayout != null)
			flipLayout.setVisibility(front ? View.VISIBLE : View.GONE);
		if (flashLayout != null)
			flashLayout.setVisibility(front ? View.GONE : View.VISIBLE);
	}

	public void updateFlashState() {
		if (flashButton != null)
			flashButton.setSelected(PushSettings.getInstance().getFlashState() == 1);
	}

	public void updateMicState() {
		if (micButton != null)
			micButton.setSelected(PushSettings.getInstance().getMicState() == 1);
	}

	public void updateFlipState() {
		if (flipButton != null)
			flipButton.setSelected(PushSettings.getInstance().getFlipState() == 1);
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public void release() {
		contentView = null;
	}

	@Override
	public int getDefaultWidth() {
		return LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getDefaultHeight() {
		return LayoutParams.WRAP_CONTENT;
	}

	@Override
	public int getAnimationStyle() {
		return R.style.KKRoomPopupLoginAnimation;
	}

	@Override
	public Drawable getBackground() {
		return context.getResources().getDrawable(R.color.kk_black_75);
	}
}

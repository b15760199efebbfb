/*
 * Shows a bottom popup with the user's answer-game win (avatar, congratulation line, money, invite
 * code and QR code) and lets the user share it to WeChat friends, WeChat timeline, QQ, QQ Zone or
 * Weibo. Callers must call setShareData before showAtBottom, because showAtBottom runs fillData,
 * which writes the QR code to qrCodePath and reads moneyText and inviteCode. Each share click that
 * reaches the share step calls prepareSharePic. That method captures the share_image_root_view
 * region, scales it to 1334 pixels tall and writes it as a JPEG to sharePicPath. The path then
 * goes inside the one shared ShareContent to a share activity or helper. The share buttons sit on
 * two ViewPager pages, and their dot indicators follow the selected page.
 */
package com.galmeto.meshow.room.answer.invite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.share.SinaShareAcitivty;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoaderHelper;
import com.galmeto.kkcommon.util.QrCodeUtil;
import com.galmeto.kkcommon.util.ScreenshotUtils;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.BasePopupWindow;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AnswerShareDialog extends BasePopupWindow
{
	/**
	 * Must be an Activity, because initPager casts it to get the layout inflater; the share
	 * handlers also start activities from it.
	 */
	private Context context;
	/**
	 * Root of the inflated popup layout; every view lookup goes through it, including the region
	 * captured for the share picture.
	 */
	private final View contentView;
	private CircleImageView portraitView;
	private TextView nameText;
	private TextView moneyView;
	private ImageView qrCodeView;
	private TextView inviteCodeView;

	private String moneyText;
	private String title;
	private String subtitle;
	private String description;
	private String coverUrl;
	/**
	 * File that prepareSharePic overwrites with the captured JPEG; its path is also what each
	 * share target receives as the image.
	 */
	private String sharePicPath;
	/**
	 * fillData writes the QR code image to this path and then decodes it back into qrCodeView.
	 */
	private String qrCodePath;
	private String extraText;

	private ViewPager viewPager;
	private ImageView indicator1;
	private ImageView indicator2;

	private SharePageAdapter pagerAdapter;
	private List<View> pages;

	/**
	 * One ShareContent is reused by every share target. Each click overwrites contentType, and the
	 * WeChat and Weibo paths also overwrite content, so fields set by an earlier click, such as
	 * hasReason, carry over.
	 */
	private ShareContent shareContent;
	/**
	 * Created anew on each WeChat click; shareToTimeline reads it, so it must only run after a
	 * click handler has set it.
	 */
	private IWXAPI wxApi;
	private String inviteCode;

	public AnswerShareDialog(Context context)
	{
		// The layout is inflated without a parent, so attributes of its root LayoutParams are not
		// applied; BasePopupWindow receives it as the content view.
		super(LayoutInflater.from(context).inflate(R.layout.kk_answer_share_pop_layout, null));
		this.context = context;
		contentView = getContentView();
		// initViews needs both context and contentView, so it runs last.
		initViews();
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
	}

	private void initViews()
	{

		// The null check lets a layout without a close button still work.
		Button closeButton = (Button) contentView.findViewById(R.id.btn_close);
		if (closeButton != null)
		{
			closeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
					StatRemark.insertPage(context, "21", "2115");
				}
			});
		}

		initPager();

		portraitView = (CircleImageView) contentView.findViewById(R.id.civ_portrait);
		nameText = (TextView) contentView.findViewById(R.id.tv_name);
		moneyView = (TextView) contentView.findViewById(R.id.tv_money);
		qrCodeView = (ImageView) contentView.findViewById(R.id.qrcode);
		inviteCodeView = (TextView) contentView.findViewById(R.id.tv_invite_code);

		// Created here so that setShareData, which writes shareType into it, can be called any
		// time after construction.
		shareContent = new ShareContent();
		shareContent.userId = CommonSettings.getInstance().getProfileC();
	}


	@Override
	public void showAtBottom(View anchor)
	{
		// fillData runs before the popup is shown, so the QR code and texts are in place on the
		// first draw and are refreshed on every show.
		fillData();
		super.showAtBottom(anchor);
		StatRemark.insertPage(context, "21", "99");
	}

	public void setShareData(String moneyStr, String title, String subtitle, String description, String coverUrl, String sharePicPath,
							 String qrCodePath, String extraShareText, int sharType, String inviteCode)
	{
		this.moneyText = moneyStr;
		this.title = title;
		this.subtitle = subtitle;
		this.description = description;
		this.coverUrl = coverUrl;
		this.sharePicPath = sharePicPath;
		this.shareContent.shareType = sharType;
		this.qrCodePath = qrCodePath;
		this.extraText = extraShareText;
		this.inviteCode = inviteCode;
	}

	public void fillData()
	{
		// If the QR code cannot be written, qrCodeView is left with whatever image it had before.
		boolean result = QrCodeUtil.saveQrCodeScaled("http://www.live-app.example/plaza/smartDownload", null, qrCodePath, 75.0F, 75.0F);
		if (result)
		{
			Bitmap bitmap = BitmapFactory.decodeFile(qrCodePath);
			qrCodeView.setImageBitmap(bitmap);
		}

		ImageLoaderHelper.loadAvatar(context, AppSettings.getInstance().getGender(), CommonUtil.dpToPx(60.0F), AppSettings.getInstance().getAvatarUrl(), portraitView);

		String nickname = AppSettings.getInstance().getNickname();
		// Only nicknames whose width from CommonUtil.getStringWidth is above 10 are cut to 9; a
		// width of 12 is truncated and exactly 10 is kept. An empty nickname skips the check and
		// is formatted as is.
		if (!TextUtils.isEmpty(nickname) && CommonUtil.getStringWidth(nickname) > 10)
		{
			nickname = ChatCallback.TextTruncator.truncate(nickname, 9);
		}
		nameText.setText(context.getString(R.string.kk_answer_congratulation, nickname));
		moneyView.setText(moneyText);
		inviteCodeView.setText(inviteCode);
	}

	public void prepareSharePic()
	{
		// If the capture returns null, nothing is written, and the share handlers still pass
		// sharePicPath along with whatever file is already there.
		View shareRootView = contentView.findViewById(R.id.share_image_root_view);
		Bitmap bitmap = ScreenshotUtils.captureView(shareRootView);
		if (bitmap != null)
		{
			// scale the capture to a height of 1334 pixels
			Bitmap newImage = scaleBitmap(bitmap, 1334.0F / bitmap.getHeight());
			FileOutputStream fos = null;
			try
			{
				fos = new FileOutputStream(sharePicPath);
				// Quality 100 JPEG; write failures are only logged, so the callers carry on with
				// the share.
				newImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (fos != null)
				{
					try
					{
						fos.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			// Both bitmaps are recycled once the file is written, because nothing else in this
			// class keeps them.
			bitmap.recycle();
			newImage.recycle();
		}
	}

	private void initPager()
	{
		viewPager = (ViewPager) contentView.findViewById(R.id.viewpage);
		indicator1 = (ImageView) contentView.findViewById(R.id.indicator_1);
		indicator2 = (ImageView) contentView.findViewById(R.id.indicator_2);

		pages = new ArrayList<>();

		// Throws ClassCastException if the dialog was built with a context that is not an
		// Activity.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		pages.add(inflater.inflate(R.layout.kk_room_capture_pop_share_page_1, null));
		pages.add(inflater.inflate(R.layout.kk_room_capture_pop_share_page_2, null));

		// Page 0 holds the WeChat, timeline, QQ and QQ Zone buttons, and page 1 holds Weibo. The
		// listener fields are assigned by their initializers before the constructor body runs, so
		// they are non-null here.
		pages.get(0).findViewById(R.id.pop_share_weixin).setOnClickListener(onWeixinClick);
		pages.get(0).findViewById(R.id.pop_share_weixin_circle).setOnClickListener(onWeixinCircleClick);
		pages.get(0).findViewById(R.id.pop_share_qq).setOnClickListener(onQqClick);
		pages.get(0).findViewById(R.id.pop_share_qq_zone).setOnClickListener(onQqZoneClick);

		pages.get(1).findViewById(R.id.pop_share_weibo).setOnClickListener(onWeiboClick);

		pagerAdapter = new SharePageAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);

		// Swaps the two indicator drawables so the _p one marks the selected page; with two pages,
		// only positions 0 and 1 arrive.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				switch (position)
				{
					case 0:
						indicator1.setImageResource(R.drawable.kk_room_pop_screen_capture_share_idx_p);
						indicator2.setImageResource(R.drawable.kk_room_pop_screen_capture_share_idx_n);
						break;
					case 1:
						indicator1.setImageResource(R.drawable.kk_room_pop_screen_capture_share_idx_n);
						indicator2.setImageResource(R.drawable.kk_room_pop_screen_capture_share_idx_p);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	/**
	 * Serves a fixed list of pre-inflated views; each page object is the view itself, which is why
	 * isViewFromObject compares identity.
	 */
	public class SharePageAdapter extends PagerAdapter
	{
		private List<View> pages;

		public SharePageAdapter(List<View> pages)
		{
			this.pages = pages;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// The view is removed from the container but stays in the list, so instantiateItem can
			// add the same instance back later.
			container.removeView(pages.get(position));
		}

		@Override
		public int getCount()
		{
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(pages.get(position));
			return pages.get(position);
		}
	}


	/**
	 * Checks that WeChat is installed and supports the API, registers the app id, then shares. The
	 * stat and the dismiss happen only when every check passes, so a failed check leaves the popup
	 * open.
	 */
	protected View.OnClickListener onWeixinClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (v != null)
				v.setTag(false);
			shareContent.contentType = 3;

			wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
			if (!wxApi.isWXAppInstalled() || !wxApi.isWXAppSupportAPI())
			{
				CommonUtil.showShortToastById(context, R.string.kk_room_share_weixin_none);
				return;
			}

			if (!wxApi.registerApp("YOUR_WECHAT_APP_ID"))
				return;

			shareToFriend(v);

			StatRemark.insertRemarkArgs("21", "2103", new String[]{"remark", String.valueOf(KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet"))});
			dismiss();
		}
	};

	/**
	 * Same checks as onWeixinClick; shareToTimeline adds an API-level check and does the stat and
	 * the dismiss itself.
	 */
	protected View.OnClickListener onWeixinCircleClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (v != null)
				v.setTag(false);
			shareContent.contentType = 5;

			wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
			if (!wxApi.isWXAppInstalled() || !wxApi.isWXAppSupportAPI())
			{
				CommonUtil.showShortToastById(context, R.string.kk_room_share_weixin_none);
				return;
			}
			if (!wxApi.registerApp("YOUR_WECHAT_APP_ID"))
				return;
			shareToTimeline(v);
		}

	};

	protected View.OnClickListener onQqClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Runs first so the file at sharePicPath is current before its path is handed to QQ.
			prepareSharePic();
			if (v != null)
				v.setTag(false);
			shareContent.contentType = 4;
			// An empty sharePicPath falls back to a fixed remote image.
			String imageUrl = TextUtils.isEmpty(sharePicPath)
					? "https://res.live-app.example/share/image/mala.png" : sharePicPath;
			CommonUtil.shareLocalImageToQQ(context, shareContent.audioHost,
					ShareContent.buildShareText(context, shareContent),
					ShareContent.buildNewsUrl(shareContent), imageUrl,
					shareContent.shareType, shareContent);
			StatRemark.insertRemarkArgs("21", "2105", new String[]{"remark", String.valueOf(KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet"))});

			dismiss();
		}
	};

	protected View.OnClickListener onQqZoneClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			prepareSharePic();
			if (v != null)
				v.setTag(false);
			shareContent.contentType = 1;

			String imageUrl = TextUtils.isEmpty(sharePicPath)
					? "https://res.live-app.example/share/image/mala.png" : sharePicPath;
			CommonUtil.publishToQzone(context, shareContent.audioHost,
					ShareContent.buildShareText(context, shareContent),
					ShareContent.buildNewsUrl(shareContent), imageUrl,
					shareContent.shareType, shareContent);
			StatRemark.insertRemarkArgs("21", "2106", new String[]{"remark", String.valueOf(KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet"))});
			dismiss();
		}
	};

	protected View.OnClickListener onWeiboClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			StatRemark.insertPage(context, "94", "9405");
			prepareSharePic();
			if (v != null)
				v.setTag(false);
			// The picture path goes in content, and the whole ShareContent goes as an intent
			// extra, so ShareContent has to be Serializable or Parcelable.
			shareContent.content = sharePicPath;
			shareContent.contentType = 2;
			Intent intent = new Intent(context, SinaShareAcitivty.class);
			intent.putExtra("share", shareContent);
			context.startActivity(intent);
			StatRemark.insertRemarkArgs("21", "2107", new String[]{"remark", String.valueOf(KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet"))});
			dismiss();
		}
	};

	private void shareToFriend(View v)
	{
		// Friend shares clear hasReason and timeline shares set it, because both reuse the same
		// ShareContent.
		shareContent.hasReason = false;
		launchWxEntry(false);
	}

	/**
	 * Looks up WXEntryActivity by name under the app's package at runtime and starts it with the
	 * picture path and the circle flag. A ClassNotFoundException is only logged, and the callers
	 * still record the stat and dismiss.
	 */
	private void launchWxEntry(boolean shareToCircle)
	{
		prepareSharePic();

		try
		{
			shareContent.content = sharePicPath;
			Class<?> wxClass = Class.forName(context.getPackageName() + ".wxapi.WXEntryActivity");
			Intent intent = new Intent(context, wxClass);
			intent.putExtra("loginType", "wechat_imgshare");
			intent.putExtra("share", shareContent);
			intent.putExtra("isToCircle", shareToCircle);
			context.startActivity(intent);
		}
		catch (ClassNotFoundException exception)
		{
			exception.printStackTrace();
		}
	}

	protected void shareToTimeline(View v)
	{
		// lowest WeChat API level that supports sharing to the timeline
		if (wxApi.getWXAppSupportAPI() >= 0x21020001)
		{
			shareContent.hasReason = true;
			launchWxEntry(true);
			StatRemark.insertRemarkArgs("21", "2104", new String[]{"remark", String.valueOf(KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet"))});
			dismiss();
		}
		else
			CommonUtil.showShortToastById(context, R.string.kk_room_share_weixin_none);
	}

	/**
	 * Scales uniformly through a matrix with filtering; a ratio above 1 enlarges, so a capture 667
	 * pixels tall gets a ratio of 2.0.
	 */
	private static Bitmap scaleBitmap(Bitmap origin, float ratio)
	{
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);
		return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
	}
}

/*
 * Adds a praise button, a complaints button and a more button to the feed item view it extends,
 * working on the inherited userNews, pageType and context. updateCounters redraws the praise icon,
 * colour and count and the complaints count from the bound FeedInfo's top, level and priority
 * fields, and runs from initViews, bindData and updateComment. Praise sends one of two requests
 * chosen by userNews.top. The complaints button passes the item to addCommentListener after
 * config, visitor and phone-binding checks. The more button opens a menu with share plus either
 * delete or report, and most actions log a stat event picked by pageType.
 */
package com.galmeto.meshow.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.ProfileRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.ReportContextMenu;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.request.AnchorInfoRequest;
import com.galmeto.meshow.room.sns.request.AnchorStatusRequest;
import com.galmeto.meshow.room.sns.request.UserInfoRequest;

public class DynamicContentCommentMoreView extends DynamicContentCommentView {

	private ImageView commentLoveImage ;
	private RelativeLayout commentLoveLayout ;
	private TextView commentLoveNum ;
	private RelativeLayout complaintsLayout ;
	private ImageView complaintsImage ;
	private TextView complaintsNum ;
	private ImageView moreButton ;
	
	/**
	 * Public and may be null; the share item of the more menu checks it before calling onShare.
	 */
	public ShareDynamicListener shareDynamicListener;
	
	public DynamicContentCommentMoreView(Context context, AttributeSet attrs,
                                         int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public DynamicContentCommentMoreView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	public DynamicContentCommentMoreView(Context context) {
		this(context,null);
	}
	
	public void setShareDynamicListener(ShareDynamicListener listener){
		shareDynamicListener = listener;
	}

	@Override
	protected void inflateLayout() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.kk_dynamic_content_comment_more_view, this,true);
	}

	@Override
	protected void initViews() {
		super.initViews();
		commentLoveLayout = (RelativeLayout) findViewById(R.id.comment_love_btn);
		commentLoveImage =(ImageView) findViewById(R.id.comment_love_img);
		commentLoveNum = (TextView) findViewById(R.id.comment_love_num);
		complaintsLayout =(RelativeLayout) findViewById(R.id.complaints_btn);
		complaintsImage =(ImageView) findViewById(R.id.complaints_img);
		complaintsNum = (TextView) findViewById(R.id.complaints_num);
		moreButton = (ImageView) findViewById(R.id.more_btn);

		commentLoveImage.setBackgroundResource(R.drawable.kk_dynamic_hall_comment_love);
		commentLoveNum.setTextColor(context.getResources().getColor(R.color.kk_999999));

        complaintsImage.setBackgroundResource(R.drawable.kk_dynamic_hall_complaints);
        complaintsNum.setTextColor(context.getResources().getColor(R.color.kk_999999));
        // userNews may still be null here; updateCounters then falls back to zero counts and the
        // unpraised state, showing the placeholder labels.
        updateCounters(false);

		commentLoveLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CommonSetting.getInstance().isVisitor())
					CommonUtil.promptLogin(context);
				else
					praiseComment();
			}
		});
		complaintsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This config check comes before the visitor check, so when it reads 0 even
				// logged-in users only get the disabled-comment dialog.
				if(AppSettings.getInstance().getAppConfig().getAddComment()==0){
					showDisabledCommentDialog(context);
					return;
				}
				if(CommonSetting.getInstance().isVisitor())
					CommonUtil.promptLogin(context);
				else{
					if(CommonUtil.needBindPhone()){
						//绑定手机号
						CommonUtil.showBindPhoneDialog(context, R.string.kk_comment_bind_phone_hint);
					}else{
						if(addCommentListener != null )
							addCommentListener.onAddComment(DynamicContentCommentMoreView.this,userNews);

						// Only page types 4, 0 and 1 log an event; other types still open the
						// comment flow without one.
						if (pageType == 4) {
							StatRemark.onEvent(context, getPageCode(pageType), "19805");
						} else if (pageType == 0) {
							StatRemark.onEvent(context, getPageCode(pageType), "19507");
						}else if(pageType == 1)
							StatRemark.onEvent(context, getPageCode(pageType), "19608");
					}
				}
			}
		});
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onContentClick();

				// The menu opens on every page type, but only types 4 and 1 log the click.
				if (pageType == 4) {
					StatRemark.onEvent(context, getPageCode(pageType), "19806");
				}
				else if (pageType == 1) {//点击更多按钮
					StatRemark.onEvent(context, getPageCode(pageType), "19610");
				}
			}
		});
	}

	private void onContentClick() {
		// Read at click time for the owner and status checks; the menu callbacks below read the
		// userNews field again when they run.
		final FeedInfo item = userNews;
		boolean isSelf = false;
		// Only the owner of the feed gets the delete item, and only while its status equals
		// FeedInfo.STATUS_PUBLISHING; everyone else gets the report item instead.
		if (item.ownerId == AppSettings.getInstance().getUserId()) {
			isSelf = true;
		}
		final ReportContextMenu menu = new ReportContextMenu(context);
		// Share is added for every viewer and always comes first.
		menu.addItemWithId(R.string.kk_room_share, R.color.kk_474747, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareDynamicListener != null){
                    shareDynamicListener.onShare(userNews);
                }
                menu.dismiss();
            }
        }, R.id.dynamic_list_item);

		if (isSelf) {
			if (item.status == FeedInfo.STATUS_PUBLISHING) {
				menu.addItemWithId(R.string.kk_delete, R.color.kk_style_color, new OnClickListener() {
					@SuppressLint("ResourceAsColor")
					@Override
					public void onClick(View v) {
						CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
						// Feed type 3 gets the video wording, every other type the news wording.
						builder.setMessage(userNews.type == 3 ? context.getString(R.string.kk_dynamic_video_dialog_delete) : context.getString(R.string.kk_dynamic_news_dialog_delete));
						builder.setPositiveColor(R.color.kk_custom_dialog_btn_stake_color);
						builder.setPositiveButton(R.string.kk_delete, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The delete request is keyed by the feed timestamp, and its
								// parser carries that timestamp as the newsId extra.
								TaskRegistry.getInstance().submit(new UserInfoRequest(context, userNews.timestamp) {
								@Override
								public BaseParser createResult() {
									BaseParser parser = new SimpleParser();
									parser.putExtra("newsId", Long.valueOf(userNews.timestamp));
									return parser;
								}
							});
							}
						});
						builder.setNegativeButton(R.string.kk_cancel, null);
						builder.create().show();
						// The menu closes as soon as the dialog opens, so cancelling the dialog
						// does not return to it.
						menu.dismiss();
					}
				}, R.id.dynamic_list_item_delete);
			}
		} else {
			//举报
			menu.addItemWithId(R.string.kk_user_report_title, R.color.kk_333333, new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(CommonSetting.getInstance().isVisitor())
						CommonUtil.promptLogin(context);
					else{
						StatRemark.onEvent(context, "202", "20201");
						showReportMenu();
					}
					// Dismissed in both branches, after the login prompt or after the reason menu
					// has opened.
					menu.dismiss();
				}
			}, R.id.dynamic_list_item_report);
			menu.setReportReason(1);
		}
		menu.show();
	}


	/**
	 * 举报
	 */
	private void showReportMenu() {
		final ReportContextMenu menu = new ReportContextMenu(context);
		// The four reasons map to report levels 1 to 4 in menu order, which getPageTitle stores on
		// the record.
		menu.addItem(R.string.kk_user_report_red, new OnClickListener() {
			@Override
			public void onClick(View v) {
				getPageTitle(1);
				menu.dismiss();
			}
		});
		menu.addItem(R.string.kk_user_report_yellow, new OnClickListener() {
			@Override
			public void onClick(View v) {
				getPageTitle(2);
				menu.dismiss();
			}
		});
		menu.addItem(R.string.kk_user_report_green, new OnClickListener() {
			@Override
			public void onClick(View v) {
				getPageTitle(3);
				menu.dismiss();
			}
		});
		menu.addItem(R.string.kk_user_report_other, new OnClickListener() {
			@Override
			public void onClick(View v) {
				getPageTitle(4);
				menu.dismiss();
			}
		});
		menu.showTitle();
		menu.show();
		menu.setReportReason(1);
	}

	/**
	 * 发送举报指令
	 *
	 * @param type 举报类型
	 */
	private void getPageTitle(int type) {
		// The report record gets type 3, the owner id in the timestamp field when positive, the
		// url as title when non-empty, the feed timestamp as end time and the chosen reason as
		// level; choosing the fourth reason gives level 4.
		final RecordInfo record = new RecordInfo();
		record.setType(3);
		if (userNews.ownerId > 0)
			record.setTimestamp(userNews.ownerId);
		if (!TextUtils.isEmpty(userNews.url))
			record.setTitle(userNews.url);
		record.setEndTime(userNews.timestamp);
		record.setLevel(type);
		// Only success is handled: the stat uses the same level and a success toast follows; a
		// failed result shows nothing.
		TaskRegistry.getInstance().submit(new ProfileRequest(new ResultCallback<SimpleParser>() {
			@Override
			public void onResult(SimpleParser result) throws Exception {
				if (result.isSuccess()) {
					CommonUtil.reportStat(context, record.getLevel());
					CommonUtil.showShortToastById(context, R.string.kk_user_report_success);
				}
			}
		}, record));
	}

	private void praiseComment() {
		// Neither flips top nor redraws the counters here; the icon changes only when
		// updateCounters runs again through bindData or updateComment.
		if (userNews.top) {
			TaskRegistry.getInstance().submit(new AnchorStatusRequest(context, userNews.timestamp));
		} else {
			TaskRegistry.getInstance().submit(new AnchorInfoRequest(context, userNews.timestamp));
		}

		// The event id depends on page type and the current top flag: page type 0 with top true
		// logs 19510, with top false 19505.
		if (pageType == 4) {
			StatRemark.onEvent(context, getPageCode(pageType), userNews.top ? "19808" : "19804");
		} else if (pageType == 0) {
			StatRemark.onEvent(context, getPageCode(pageType), userNews.top ? "19510" : "19505");
		} else if (pageType == 1) {
			StatRemark.onEvent(context, getPageCode(pageType), userNews.top ? "19605" : "19604");
		}
	}

	private void updateCounters(boolean animation) {
        // Defaults used while no item is bound: zero counts and not praised.
        int likes = 0;
        int priority = 0 ;
        boolean top = false ;
        if (userNews != null) {
            likes = userNews.level;
            top = userNews.top;
            priority = userNews.priority;
        }

        if (top) {
            commentLoveImage.setBackgroundResource(R.drawable.kk_dynamic_hall_comment_love_select);
			// The pop animation runs only when requested and never on page type 2; initViews and
			// bindData pass false.
			if (animation && pageType != 2) {
				// Both axes share the keyframes 1, 1.7, 1, 1.3, 1 and play together over 800 ms,
				// so the icon swells, settles, swells less and returns to normal size.
				ObjectAnimator scaleX = ObjectAnimator.ofFloat(commentLoveImage, "scaleX", new float[]{1f, 1.7f, 1f, 1.3f, 1f});
				ObjectAnimator scaleY = ObjectAnimator.ofFloat(commentLoveImage, "scaleY", new float[]{1f, 1.7f, 1f, 1.3f, 1f});
				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.setDuration(800);
				animatorSet.play(scaleX).with(scaleY);
				animatorSet.start();
			}
			commentLoveNum.setTextColor(context.getResources().getColor(R.color.kk_style_color));
        }else {
            commentLoveImage.setBackgroundResource(R.drawable.kk_dynamic_hall_comment_love);
            commentLoveNum.setTextColor(context.getResources().getColor(R.color.kk_999999));
        }
        
        // Zero shows the placeholder string instead of a number; a level of 12, for example, shows
        // 12.
        if (likes == 0) {
            commentLoveNum.setText(context.getString(R.string.kk_dynamic_praise));
        }else {
            commentLoveNum.setText(String.valueOf(likes));
        }

        // The complaints count follows the same rule using priority.
        if (priority == 0) {
            complaintsNum.setText(context.getString(R.string.kk_dynamic_complaints));
        }else {
            complaintsNum.setText(String.valueOf(priority));
        }
	}

	@Override
	public void bindData(FeedInfo userNews, int pageType) {
		// The userNews parameter shadows the inherited field; updateCounters reads the field, not
		// this argument.
		super.bindData(userNews,pageType);
		updateCounters(false);
	}
	
	@Override
	public void updateComment(VideoInfo2 comment,boolean animation){
		super.updateComment(comment, animation);
		// The only caller that forwards a caller-chosen animation flag to updateCounters; the
		// other two always pass false.
		updateCounters(animation);
	}

	@Override
	protected void onLongPress() {
		super.onLongPress();
		// A double tap toggles the praise like the love button does, with the same visitor check.
		if(CommonSetting.getInstance().isVisitor())
			CommonUtil.promptLogin(context);
		else
			praiseComment();
	}

	/**
	 * Receives the bound item when the share entry of the more menu is tapped; the menu is
	 * dismissed right after.
	 */
	public interface ShareDynamicListener{
		void onShare(FeedInfo item);
	}

}

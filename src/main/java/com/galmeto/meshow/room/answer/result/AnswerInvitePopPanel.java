/*
 * Runs one question round of the answer game on an existing panel view. It shows the round
 * counter, the question, the resurgence state and the options, starts a countdown, and reports
 * answers and the end of the round through InvitePopActionListener. When the countdown finishes,
 * the options lock, and a player whose selectedOption is still 0 or less is reported with -1. A
 * 2-second timer then fires onRoundEnd. Visitors get disabled options and a visitor banner in
 * place of the countdown; reset stops the timers and clears the options.
 */
package com.galmeto.meshow.room.answer.result;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.CountDownView;
import com.galmeto.meshow.room.widget.SelectLayout;
import com.galmeto.meshow.struct.RewardGroup;

/**
 * 分发现金邀请弹窗：倒计时，问题，复活
 */
public class AnswerInvitePopPanel extends BasePanel
{
	private TextView roundText;
	private CountDownView countDownView;
	private ImageView resurgeIcon;
	private TextView endText;
	private TextView contentText;
	private SelectLayout selectLayout;
	private TextView resurgeCountText;
	private CountDownTimer resurgeTimer;
	private InvitePopActionListener listener;
	private int selectedOption;

	public AnswerInvitePopPanel(Context context, View rootView)
	{
		super(context, rootView);
	}

	public void setListener(InvitePopActionListener listener)
	{
		this.listener = listener;
	}


	@Override
	public void bindViews(View view)
	{
		roundText = (TextView) view.findViewById(R.id.tv_round);
		countDownView = (CountDownView) view.findViewById(R.id.cdv_view);
		resurgeIcon = (ImageView) view.findViewById(R.id.iv_resurge);
		endText = (TextView) view.findViewById(R.id.tv_end);
		contentText = (TextView) view.findViewById(R.id.tv_content);
		selectLayout = (SelectLayout) view.findViewById(R.id.sl_select);
		resurgeCountText = (TextView) view.findViewById(R.id.tv_resurge_count);


	}

	public void showRound(final RewardGroup group, int myResurgenceCount, int countdown, final boolean isPlayer)
	{
		// Cleared for each round so the finish check below only sees a choice made in this round.
		selectedOption = 0;
		// A new 2-second timer is built for each round; reset cancels it.
		resurgeTimer = new CountDownTimer(2 * 1000L, 1000L)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
			}

			@Override
			public void onFinish()
			{
				if (listener != null)
				{
					listener.onRoundEnd();
				}
			}
		};

		// The countdown argument only appears as text after the resurgence label; the real
		// countdown length comes from group.offset.
		resurgeCountText.setText(context.getString(R.string.kk_answer_resurgence_count) + " " + countdown);
		// Filled with group.groupStatus and group.limit, for example 3 and 12.
		roundText.setText(context.getString(R.string.kk_answer_round, String.valueOf(group.groupStatus), String.valueOf(group.limit)));
		// A count of zero or less shows the no-resurgence icon.
		if (myResurgenceCount <= 0)
		{
			resurgeIcon.setImageResource(R.drawable.kk_answer_no_resurgence);
		}
		else
		{
			resurgeIcon.setImageResource(R.drawable.kk_answer_resurgence);
		}
		contentText.setText(group.groupName);

		selectLayout.setOptions(group.rewards);
		selectLayout.setListner(new SelectLayout.OptionSelectListener()
		{
			@Override
			public void onOptionSelected(int selected)
			{
				selectedOption = selected;
				if (listener != null)
				{
					listener.onAnswer(group.groupId, selected);
				}
			}
		});
		// group.offset is multiplied by 1000 for milliseconds, so 10 becomes 10000.
		countDownView.startCountDown(group.offset * 1000, new CountDownView.FinishListener()
		{
			@Override
			public void onFinish4()
			{
				endText.setVisibility(View.VISIBLE);
				resurgeTimer.start();

				selectLayout.lock();
				// Visitors never send an answer; a player with no choice is reported with -1.
				if (selectedOption <= 0 && listener != null)
				{
					if (isPlayer)
					{
						listener.onAnswer(group.groupId, -1);
					}
				}
			}
		});
		// Runs after the countdown starts; for players endText stays hidden until onFinish4 shows
		// it.
		if (isPlayer)
		{
			selectLayout.enable();
			Drawable drawable = context.getResources().getDrawable(R.drawable.kk_answer_end);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			endText.setCompoundDrawables(drawable, null, null, null);
			endText.setBackgroundResource(R.drawable.kk_bg_answer_title_shape);
			endText.setText(context.getString(R.string.kk_answer_answer_end));
			endText.setVisibility(View.GONE);
			countDownView.setVisibility(View.VISIBLE);
		}
		else
		{
			selectLayout.disable();
			endText.setCompoundDrawables(null, null, null, null);
			endText.setBackgroundResource(R.drawable.kk_bg_answer_visitor_shape);
			endText.setText(context.getString(R.string.kk_answer_result_visitor));
			endText.setVisibility(View.VISIBLE);
			countDownView.setVisibility(View.GONE);
		}

	}

	public void reset()
	{
		if (countDownView != null)
		{
			countDownView.stopCountDown();
		}
		// resurgeTimer is null until the first showRound, so this check lets reset be called at
		// any time.
		if (resurgeTimer != null)
		{
			resurgeTimer.cancel();
		}

		if (selectLayout != null)
		{
			selectLayout.reset();
		}
	}

	/**
	 * onAnswer gets the group id and the selected position, or -1 when time ran out with no
	 * choice.
	 */
	public interface InvitePopActionListener
	{
		void onRoundEnd();

		void onAnswer(int groupId, int position);
	}
}

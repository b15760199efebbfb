/*
 * Shows the result of a cash round. With no winners, it hides the marquee and shows the failed
 * title. Otherwise it shows the loading layout, runs a marquee of winners with the winner ratio,
 * hides the layout when the marquee finishes, and puts the total count in the title.
 */
package com.galmeto.meshow.room.answer.result;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.MarqueeView;

import java.util.List;

/**
 * 分发现金结果列表
 */
public class AnswerResultListPanel extends BasePanel
{

	private TextView titleText;
	private MarqueeView marqueeView;

	public AnswerResultListPanel(Context context, View rootView)
	{
		super(context, rootView);
	}

	public void showResult(int totalCount, int winnerCount, List<UserInfo2> winnerList, View loadWinnerLayout)
	{
		if (winnerList == null || winnerList.isEmpty())
		{
			marqueeView.setVisibility(View.GONE);
			titleText.setText(context.getString(R.string.kk_answer_result_failed));
		}
		else
		{
			if (loadWinnerLayout != null)
			{
				loadWinnerLayout.setVisibility(View.VISIBLE);
			}

			// Winners divided by total and formatted to two decimals in the default locale, so 3
			// of 40 gives 0.075 and becomes "0.08" (the separator may be a comma).
			float winnerPercent = (winnerCount / (float) totalCount);
			String percent = String.format("%.2f", winnerPercent);

			marqueeView.setVisibility(View.VISIBLE);
			marqueeView.setItems(percent, winnerList);
			marqueeView.setListener(new MarqueeView.OnFinishListener()
			{
				@Override
				public void onFinish()
				{
					if (loadWinnerLayout != null)
					{
						loadWinnerLayout.setVisibility(View.GONE);
					}
				}
			});
			marqueeView.start();
			titleText.setText(context.getString(R.string.kk_answer_result_success, String.valueOf(totalCount)));
		}
	}

	@Override
	public void bindViews(View view)
	{
		titleText = (TextView) view.findViewById(R.id.tv_title);
		marqueeView = (MarqueeView) view.findViewById(R.id.mv_view);
	}


	public void stopMarquee()
	{
		// The null check covers a layout without mv_view.
		if (marqueeView != null)
		{
			marqueeView.stop();
		}
	}

}

/*
 * Shows a free-ticket button for one-to-one video and keeps its label and visibility in step with
 * a config request. The constructor wires the click handler and starts the first load. The load
 * callback stores the ticket URL and passes the ticket count and description to updateTicketText.
 * Clicking the button opens that URL in a web view, or starts login for guests, and sets
 * ticketOpened. A later refreshIfNeeded call uses that flag to reload once. show and hide slide
 * the button horizontally.
 */
package com.galmeto.meshow.main.one2one;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.httpparser.CheckBarParser;
import com.galmeto.meshow.room.sns.request.ConfigRequest2;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;

public class One2OneVideoController {
    private Context context;
    private TextView freeTicketView;

    // 免费点播券的url
    private String videoUrl;

    // 用户是否点击过1v1视频入口
    private boolean ticketOpened;

    /**
     * Horizontal offset for the slide animation: 75dp converted to pixels, about the button's
     * width.
     */
    private final int buttonWidth = CommonUtil.dpToPx(75);
    private final int slideDistance = 200;

    /**
     * Does nothing until a load has stored a non-empty URL, so taps before the response arrives
     * are ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 跳转到点播券入口
            if (!TextUtils.isEmpty(videoUrl)) {
                if (AppSettings.getInstance().isGuest()) {
                    CommonUtil.startLogin(context);
                } else {
                    Intent intent = new Intent(context, ActionWebview.class);
                    intent.putExtra("ActionWebview.url", videoUrl);
                    intent.putExtra("ActionWebview.title", CommonUtil.getStringRes(R.string.kk_1v1video_to_freeticket_page));
                    context.startActivity(intent);
                    // Records a statistics event for opening the ticket page, then marks the
                    // ticket as opened so the count is fetched again on the next refreshIfNeeded.
                    StatRemark.insertPage(context, "501", "50102");
                    ticketOpened = true;
                }
            }
        }
    };

    public One2OneVideoController(final Context context, View root) {
        this.context = context;
        freeTicketView = (TextView) root.findViewById(R.id.free_ticket);
        freeTicketView.setOnClickListener(clickListener);
        loadTicket();
    }

    // 查询1v1的按钮信息
    public void loadTicket() {
        if (freeTicketView != null) {
            TaskRegistry.getInstance().submit(new ConfigRequest2(context, new ResultCallback<CheckBarParser>() {
                @Override
                public void onResult(CheckBarParser parser) throws Exception {
                    // The URL is stored before the result code is checked, so it is kept even when
                    // the button is hidden after a failed result.
                    videoUrl = parser.url;
                    if (parser.getResultCode() == 0) {
                        updateTicketText(parser.ticketNum, parser.url, parser.desc);
                    } else {
                        freeTicketView.setVisibility(View.GONE);
                    }
                }
            }));
        }
    }

    // 修改友情点播文本
    private void updateTicketText(int count, String url, String desc) {
        if (freeTicketView != null) {
            // Visibility depends only on the URL; the text below is set whether or not the button
            // is shown.
            if (TextUtils.isEmpty(url)) {
                freeTicketView.setVisibility(View.GONE);
            } else {
                freeTicketView.setVisibility(View.VISIBLE);
            }
            if (count > 0) {
                freeTicketView.setText(CommonUtil.getFormattedString(R.string.kk_1v1video_freeticket, count));
            } else {
                // With no tickets the description is used, cut to its first five characters; for
                // example "ABCDEFG" becomes "ABCDE". An empty description falls back to the
                // ticket-page string.
                if (TextUtils.isEmpty(desc)) {
                    freeTicketView.setText(R.string.kk_1v1video_to_freeticket_page);
                } else if (desc.length() > 5) {
                    freeTicketView.setText(desc.substring(0, 5));
                } else {
                    freeTicketView.setText(desc);
                }
            }
        }
    }

    public void refreshIfNeeded() {
        // 如果点击过1v1视频入口，就重新刷新
        if (ticketOpened) {
            loadTicket();
            // Clearing the flag after starting the load means each visit to the ticket page
            // triggers one reload only.
            ticketOpened = false;
        }
    }

    public void show() {
        // show and hide pass the same two offsets in opposite order, so each animation undoes the
        // other.
        com.galmeto.kkcommon.util.AnimationHelper.translateX(freeTicketView,slideDistance,buttonWidth,0).start();
    }

    public void hide() {
        com.galmeto.kkcommon.util.AnimationHelper.translateX(freeTicketView, slideDistance, 0, buttonWidth).start();
    }
}

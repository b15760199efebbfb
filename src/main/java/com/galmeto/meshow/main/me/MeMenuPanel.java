/*
 * Drives the money-and-menu block of the me screen: it binds five clickable rows to one click
 * handler, shows the coin balance and a task reminder icon, and labels the nobility row from an
 * asynchronous state request. That request runs once in the constructor and again from
 * refreshNobilityLabel for logged-in users. Its callback sets isNobility, which onClick later
 * reads to choose between two destinations. Visitors are sent to the login screen from every row
 * except the shop.
 */
package com.galmeto.meshow.main.me;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.goldtask.GoldTaskActivity;
import com.galmeto.meshow.http.GetNobilityStateReq;
import com.galmeto.meshow.main.more.MyMoneyActivity;
import com.galmeto.meshow.main.nobility.NobilityActivity;
import com.galmeto.meshow.order.BusinessServicesActivity;
import com.galmeto.meshow.struct.NobilityState;

class MeMenuPanel implements View.OnClickListener {
    private View rootView;
    private TextView moneyText;
    private ImageView taskRemind;
    TextView nobilityLabel;

	private Context context;
    /**
     * Stays false until a successful state response reports nobilityState above 0; a failed
     * response leaves the previous value.
     */
    boolean isNobility = false;

    /**
     * rootView must already contain every id looked up in initViews. The state request is
     * submitted at once, so the label may change after construction.
     */
    MeMenuPanel(Context context, View rootView) {
    	this.context = context;
    	this.rootView = rootView;

        initViews();
        
        loadNobilityState();
    }

	private void loadNobilityState() {
		TaskRegistry.getInstance().submit(new GetNobilityStateReq(context,
				new ResultCallback<GenericParser<NobilityState>>() {
					@Override
					public void onResult(GenericParser<NobilityState> result) throws Exception {
						if (result.isSuccess()) {
							// Any positive state counts: 2 gives true, while 0 or -1 gives false.
							if (result.getData().nobilityState > 0) {
								isNobility = true;
							} else {
								isNobility = false;
							}
							nobilityLabel.setText(isNobility ? R.string.kk_my_nobility : R.string.kk_k_nobility);
						}
					}
		}));
	}

	private void initViews() {
		RelativeLayout moneyLayout = (RelativeLayout) rootView.findViewById(R.id.me_money_layout);
		moneyText = (TextView) rootView.findViewById(R.id.me_money);
		RelativeLayout shopLayout = (RelativeLayout) rootView.findViewById(R.id.me_shop);
		RelativeLayout taskLayout = (RelativeLayout) rootView.findViewById(R.id.me_task);
        RelativeLayout servicesLayout = (RelativeLayout) rootView.findViewById(R.id.business_services);
        nobilityLabel = (TextView) rootView.findViewById(R.id.my_nobility_label);
        View taskLine = rootView.findViewById(R.id.me_task_line);
		// The task row and its divider are shown only when the config's task switch is exactly 1.
		if (ConfigHolder.getInstance().getConfig().getTaskEnabled() == 1) {
			taskLayout.setVisibility(View.VISIBLE);
			taskLine.setVisibility(View.VISIBLE);
		} else {
			taskLayout.setVisibility(View.GONE);
			taskLine.setVisibility(View.GONE);
		}
		taskRemind = (ImageView) rootView.findViewById(R.id.task_remind);
		// The reminder starts hidden; MeFragment shows it through setRemindVisible after a task
		// query.
		taskRemind.setVisibility(View.GONE);

		rootView.findViewById(R.id.my_nobility_layout).setOnClickListener(this);
		moneyLayout.setOnClickListener(this);
		shopLayout.setOnClickListener(this);
		taskLayout.setOnClickListener(this);
        servicesLayout.setOnClickListener(this);
	}

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each case checks visitor status itself, except the shop case, which opens the shop web
        // page for everyone.
        switch (v.getId()) {
            case R.id.business_services:
                {
                    if (AppSettings.getInstance().isVisitor()) {
                        context.startActivity(new Intent(context, UserLogin.class));
                    } else {
                        intent = new Intent(context, BusinessServicesActivity.class);
                        context.startActivity(intent);
                    }
                }
                break;

            case R.id.me_money_layout: {
                {
                    if (AppSettings.getInstance().isVisitor()) {
                        context.startActivity(new Intent(context, UserLogin.class));
                    } else {
                        intent = new Intent(context, MyMoneyActivity.class);
                        context.startActivity(intent);
                    }
                }
            }
                break;

            case R.id.me_shop: {
                intent = new Intent(context, ActionWebview.class);
                intent.putExtra("ActionWebview.url", ServerUrlEnv.KK_SHOP_VIP_URL.getUrl());
                intent.putExtra("ActionWebview.title", context.getString(R.string.kk_kktv_shop_title));
                context.startActivity(intent);
                StatRemark.insertPage(context, "217", "21707");
            }
                break;

            case R.id.me_task: {
                if (AppSettings.getInstance().isVisitor()) {
                    context.startActivity(new Intent(context, UserLogin.class));
                } else {
                    // Clearing the guide flag lets MeFragment's next onResume consider the phone
                    // check dialog.
                    AppSettings.getInstance().setGuideSeen(false);
                    intent = new Intent(context, GoldTaskActivity.class);
                    context.startActivity(intent);
                    StatRemark.insertPage(context, "217", "21706");
                }
            }
                break;
            case R.id.my_nobility_layout:
            	if (AppSettings.getInstance().isVisitor()) {
	                context.startActivity(new Intent(context, UserLogin.class));
	            }else{
	            	// Holders open the nobility screen and others the shop; the stat record marks
	            	// which path ran with param 1 or 0.
	            	if(isNobility){
	            		intent = new Intent(context, NobilityActivity.class);
	            		context.startActivity(intent);
	            		StatRemark.insertRemarkArgs("217", "21713", new String[]{"param", "1"});
	            	}
	            	else{
	            		CommonUtil.openNobilityShop(context);
	            		StatRemark.insertRemarkArgs("217", "21713", new String[]{"param", "0"});
	            	}
	            }
                break;
        }
    }
	
	void onPauseHook() {
	}

	/**
	 * A zero or negative balance shows the not-logged-in payment text instead of a formatted
	 * number; a null moneyText makes this a no-op.
	 */
	void setMoneyText(long money) {
		if(moneyText != null) {
			if (money > 0) {
				moneyText.setText(CommonUtil.formatNumber(money));
			}else{
				moneyText.setText(context.getString(R.string.kk_unlogin_payment_str));
			}
		}
	}

	/**
	 * For visitors both texts are set directly without a request, and isNobility keeps its last
	 * value; logged-in users trigger a fresh state request.
	 */
	void refreshNobilityLabel() {
		if (AppSettings.getInstance().isVisitor()) {
	        moneyText.setText(context.getString(R.string.kk_unlogin_payment_str));
	        nobilityLabel.setText(R.string.kk_my_nobility);
	    }
	    else {
	    	loadNobilityState();
	    }
	}

	void refreshMoney() {
		setMoneyText(AppSettings.getInstance().getCoinBalance());
	}

	/**
	 * Called by MeFragment from both task result paths and from refreshView, so it may run several
	 * times per visit.
	 */
	public void setRemindVisible(boolean visible) {
		if(visible){
			taskRemind.setVisibility(View.VISIBLE);
		}else{
			taskRemind.setVisibility(View.GONE);
		}
	}

	void refreshMoneyDisplay() {
		setMoneyText(AppSettings.getInstance().getCoinBalance());
	}

	void onDestroyHook() {
	}

	/**
	 * On success, hParam is parsed as a coin amount, and only a larger value replaces the stored
	 * balance. For example, with 100 stored, a message of 150 stores and shows 150, while 80
	 * leaves 100. A non-numeric or null hParam is printed and leaves the display unchanged, and a
	 * non-zero result shows the stored balance.
	 */
	void onMsgEvent(AppMessage msg) {
		if (msg.getRc() == 0) {
			try {
				long coin = Long.parseLong(msg.getHParam());
				if (AppSettings.getInstance().getCoinBalance() < coin) {
					AppSettings.getInstance().setCoinBalance(coin);
					setMoneyText(coin);
				} else {
					setMoneyText(AppSettings.getInstance().getCoinBalance());
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		} else {
			setMoneyText(AppSettings.getInstance().getCoinBalance());
		}
	}
}

/*
 * Shows the outcome of a live-streaming application, chosen by the "applystate" intent extra, and
 * makes the single button the action for that state. For states -1 and 6, the button sends an
 * AuthRequest and opens PreApplyLiveActivity on success. For 0 and 5, it opens a confirmation
 * dialog whose confirm sends an AuthRequest, writes -100 into the shared ApplyLiveHelper and
 * leaves. For 7, it sends an UploadRequest and shows the poster dialog. Leaving through
 * onBackPressed sets RESULT_OK and, by state, submits one more request with the application
 * context. applyState, familyId and startingLive are shared between the click handlers and the
 * lifecycle callbacks.
 */
package com.galmeto.meshow.push.apply;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.apply.ApplyLiveHelper;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.apply.request.AuthRequest;
import com.galmeto.meshow.push.apply.request.UploadRequest;
import com.galmeto.meshow.room.util.RoomCommonUtils;

public class ApplyStateActivity extends BaseActivity
{
	/**
	 * Handled values are -1, 6, 0, 5 and 7; any other value leaves the title and button text
	 * empty, passes picture id 0, and makes the button do nothing.
	 */
	private int applyState;
	/**
	 * Each familyId test below compares against 11222, the same value used as the extra's default,
	 * to pick between two texts or two stat codes.
	 */
	int familyId = 11222;
	private int verifyType;
	/**
	 * Used as a format argument and as a span length in states 5 and 7, so it must be non-null
	 * whenever those branches read it.
	 */
	String familyName;
	/**
	 * Set by "start live soon": the screen closes once the screen that the poster request leads to (the poster list or
	 * the push room) covers it, since closing it sooner cancels that request, made with its context.
	 */
	private boolean startingLive;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_apply_fail);
        // A missing extra gives 0, which selects the waiting branch in initViews.
        applyState = getIntent().getIntExtra("applystate", 0);
        // The default matches the field's initial value, so a missing extra keeps every familyId
        // == 11222 branch.
        familyId = getIntent().getIntExtra("familyId", 11222);
        familyName = getIntent().getStringExtra("familyName");
        verifyType = getIntent().getIntExtra("verifyType", 0);
        initViews();
    }

    /**
     * Must run after applyState, familyId and familyName are read in onCreate, since every text,
     * the picture and the button action depend on them.
     */
    private void initViews()
    { 

    	findViewById(R.id.title_bar).setBackgroundColor(getResources().getColor(R.color.kk_ffffff));
    	
        // A non-empty reason overwrites tip2 after the state branches, unless a branch clears it.
        String checkReason = getIntent().getStringExtra("checkReason");
		TextView kkTitle = (TextView) findViewById(R.id.kk_title_text);
		ImageView pic = (ImageView)findViewById(R.id.content_pic);
        TextView tip1 = (TextView)findViewById(R.id.tip1);
        TextView tip2 = (TextView)findViewById(R.id.tip2);
		int img = 0;
		String titleString = "";
        SpannableString tip = null;
		String operation = "";
		if (applyState == -1 || applyState == 6)
		{
			titleString = getString(R.string.kk_apply_request_fail_title);
			img = ResUtil.getDrawableId("verify_id_card_fail");
			tip = new SpannableString(getString(R.string.kk_apply_request_fail));
			operation = getString(R.string.main_apply_live_failed_positive);
		}
		else if (applyState == 0)
		{
			// Both branches set the same tip; only the family branch clears checkReason, so no
			// reason is shown to a family applicant.
			if (familyId == 11222) {
				tip = new SpannableString(getString(R.string.kk_apply_request_coming_new));
			}else {
				tip = new SpannableString(getString(R.string.kk_apply_request_coming_new));
				checkReason = null;
			}
			img = ResUtil.getDrawableId("verify_id_card_verifing");
			operation = getString(R.string.kk_family_apply_cancel);
			titleString = getString(R.string.onlive_wait_room_manager);
		}
		else if (applyState == 7)
		{
			img = ResUtil.getDrawableId("verify_id_card_success");
			if (familyId == 11222) {
				titleString = getString(R.string.kk_apply_request_pass_title);
				tip = new SpannableString(getString(R.string.kk_apply_request_pass_tip));
				// This text can still be replaced by checkReason further down.
				tip2.setText(R.string.kk_apply_request_pass_msg);
			}else {
				titleString = getString(R.string.kk_apply_request_family_title);
				tip = new SpannableString(getString(R.string.kk_apply_request_pass_family, familyName));
				// The colour span starts at index 4 and runs for the name's length, so the
				// formatted string must place the name at index 4. Example: name "Star" colours
				// characters 4 to 7.
				tip.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kk_style_color)), 4, 4 + familyName.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			operation = getString(R.string.kk_start_live_soon);
		}else if(applyState == 5){
			String tip1String = getString(R.string.kk_apply_request_family_coming_new);
			SpannableString tip2String = new SpannableString(getString(R.string.kk_apply_request_family_tip, familyName));
			// Same rule as the passed-family tip, but the name must start at index 10 of the
			// formatted string.
			tip2String.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kk_style_color)), 10, 10 + familyName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tip2.setText(tip2String);
			img = ResUtil.getDrawableId("verify_id_card_success");
			tip = new SpannableString(tip1String);
			operation = getString(R.string.kk_family_apply_cancel);
			titleString = getString(R.string.onlive_wait_room_manager);
		}
		kkTitle.setText(titleString);
        pic.setImageResource(img);
        // tip1 keeps its layout text when no tip was built, as in an unhandled state.
        if(tip != null && tip.length() > 0)
            tip1.setText(tip);
        // A non-empty reason wins over any tip2 text set by the state branches above.
        if(!TextUtils.isEmpty(checkReason))
			tip2.setText(checkReason);
        
        TextView tip3 = (TextView)findViewById(R.id.tip3);
		// State 7 builds a tappable "reset request" link, but tip3 ends up hidden in every state.
		if (applyState == 7) {

			SpannableString failString = new SpannableString(getString(R.string.kk_apply_request_pass_tip3));
			ClickableSpan reSubmitSpanText = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					showCancelDialog(R.string.kk_apply_reset_request);
				}
			};
			// Characters 5 to 8 (end index 9 exclusive) become the link, so the string must be at
			// least 9 characters long. LinkMovementMethod below is what lets a ClickableSpan
			// receive taps.
			failString.setSpan(reSubmitSpanText, 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			failString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kk_style_color)), 5, 9,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tip3.setText(failString);
			tip3.setVisibility(View.GONE);
			tip3.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			tip3.setVisibility(View.GONE);
		}

        Button apply = (Button)findViewById(R.id.btn_apply);
        apply.setText(operation);
        apply.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	//审核失败或审核失败重新申请
                if(applyState == -1 || applyState == 6)
                {
                	// The next screen opens only when the request succeeds; otherwise the error is
                	// shown as a toast.
                	TaskRegistry.getInstance().submit(new AuthRequest(ApplyStateActivity.this,  new ResultCallback<SimpleParser>() {
						
						@Override
						public void onResult(SimpleParser result) throws Exception {
							if (!result.isSuccess()) {
								CommonUtil.showMessage((Context) ApplyStateActivity.this,
										ErrorMessages.getErrorMessage(result.getErrorCode()));
								return;
							}
							Intent applyLiveIntent = new Intent(ApplyStateActivity.this, PreApplyLiveActivity.class);
	                		startActivity(applyLiveIntent);
	                		finish();
							
						}
					}));
               
                }else if(applyState == 0 || applyState == 5){
                	// Cancelling goes through a confirmation dialog; only its positive button
                	// sends a request.
                	showCancelDialog(R.string.kk_apply_cancel_request);
                }else if(applyState == 7){
                	// On success, the poster dialog opens, a stat is recorded by family, and
                	// startingLive is set for onStop. On failure, a toast is shown and the screen
                	// stays.
                	TaskRegistry.getInstance().submit(new UploadRequest(ApplyStateActivity.this, new ResultCallback<SimpleParser>() {
						
						@Override
						public void onResult(SimpleParser result) throws Exception {
							if(result.isSuccess()){
								RoomCommonUtils.showPosterDialog(ApplyStateActivity.this);
								if (familyId != 11222) {
									StatRemark.insertPage(ApplyStateActivity.this, "624", "62401");
								}else {
									StatRemark.insertPage(ApplyStateActivity.this, "622", "62201");
								}
								startingLive = true;
							}else {
								CommonUtil.showMessage((Context) ApplyStateActivity.this,
										ErrorMessages.getErrorMessage(result.getErrorCode()));
							}
						}
					}));
                }
            }
        });

		findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

    }

	/**
	 * Sent on leaving, only for the failure states. An error is shown only as a toast. It is made
	 * with the application's context, since this screen's finish cancels the requests made with its own.
	 */
	private void sendStatusRequest() {
		if (applyState == -1 || applyState == 6) {
			TaskRegistry.getInstance().submit(new AuthRequest(getApplicationContext(),  new ResultCallback<SimpleParser>() {
				
				@Override
				public void onResult(SimpleParser result) throws Exception {
					if(!result.isSuccess())
	        		{
						CommonUtil.showMessage((Context) ApplyStateActivity.this,
								ErrorMessages.getErrorMessage(result.getErrorCode()));
	        		}
					
				}
			}));
		}
	}

	/**
	 * Sent on leaving, only for the passed state, with the application's context as above.
	 */
	private void sendCancelRequest(){
		if (applyState == 7) {
			TaskRegistry.getInstance().submit(new UploadRequest(getApplicationContext(), new ResultCallback<SimpleParser>() {
				
				@Override
				public void onResult(SimpleParser result) throws Exception {
					if (!result.isSuccess()) {
						CommonUtil.showMessage((Context) ApplyStateActivity.this,
								ErrorMessages.getErrorMessage(result.getErrorCode()));
					}
				}
			}));
		}
	}
	/**
	 * Builds a dialog that only its two buttons can close. Each button records a stat by state.
	 * The positive button also sends an AuthRequest tied to this screen. Only error code 0 records
	 * the second stat, resets the shared state and leaves through onBackPressed. Any other code
	 * leaves the screen open, with no message.
	 */
	private void showCancelDialog(int text){
		CustomDialog.AlertDialogBuilder ab = new CustomDialog.AlertDialogBuilder(this);
        ab.setMessage(getString(text));
        ab.setPositiveButton(getString(R.string.kk_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (applyState) {
				case 0:
				case 5:
					StatRemark.insertPage(ApplyStateActivity.this, "206", "20602");
					break;
				case -1:
				case 6:
				case 7:
					StatRemark.insertPage(ApplyStateActivity.this, "209", "20902");
					// Family applicants get an extra stat on top of the shared one.
					if (familyId != 11222) {
						StatRemark.insertPage(ApplyStateActivity.this, "624", "62402");
					}
					break;
				default:
					break;
				}
				dialog.dismiss();
				TaskRegistry.getInstance().submit(new AuthRequest(ApplyStateActivity.this,  new ResultCallback<SimpleParser>() {
					
					@Override
					public void onResult(SimpleParser result) throws Exception {
						if(result.getErrorCode() == 0)
						{	
							switch (applyState) {
							case 0:
							case 5:
								StatRemark.insertPage(ApplyStateActivity.this, "205", "20501");
								if (familyId != 11222) {
									StatRemark.insertPage(ApplyStateActivity.this, "623", "62301");
								}
								break;
							case -1:
							case 6:
								StatRemark.insertPage(ApplyStateActivity.this, "210", "21001");
								break;
							case 7:
								StatRemark.insertPage(ApplyStateActivity.this, "207", "20702");
								break;
							default:
								break;
							}
							// Writes -100 into the ApplyLiveHelper singleton before leaving, so
							// other readers of that field see the changed state.
							ApplyLiveHelper.getInstance().applyState = -100;
							// Leaving through onBackPressed also sets RESULT_OK and submits the
							// leave-time request for states -1, 6 and 7.
							onBackPressed();
						}
					}
				}));
			
			}
		});
		ab.setNegativeButton(getString(R.string.kk_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (applyState) {
				case 0:
				case 5:
					StatRemark.insertPage(ApplyStateActivity.this, "206", "20601");
					break;
				case -1:
				case 6:
				case 7:
					StatRemark.insertPage(ApplyStateActivity.this, "209", "20901");
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});
		// Back and outside taps are ignored, so every close goes through one of the two listeners
		// and records a stat for states 0, 5 and 7.
		ab.setCancelable(false);
		ab.create().show();
	}
    
    @Override
    protected void onStop() {
        super.onStop();
        // Without startingLive, this screen stays in the back stack when another screen covers it.
        if (startingLive) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
    	// The result is set to RESULT_OK before finishing. Every exit path
    	// that goes through here reports OK.
    	setResult(RESULT_OK);
    	// Both methods check applyState themselves, so calling both sends at most one request.
    	sendCancelRequest();
    	sendStatusRequest();
        finish();
        super.onBackPressed();
    }
}

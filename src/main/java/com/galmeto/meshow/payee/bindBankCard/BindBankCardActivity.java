/*
 * Runs the bank card flow in one container, starting with BindBankCardFragment fed the intent
 * extras. Its callbacks replace it either with BindCardInputFragment, which also gets the extras,
 * or with UnbindCardFragment, each pushed on the back stack under its TAG. Opening the unbind
 * screen raises a flag for 60 seconds through the handler and passes the flag's earlier value in
 * that fragment's arguments. While the unbind fragment is present, back asks for confirmation
 * before popping; fragments set the toolbar title through setTitle and can pop themselves through
 * popFragment.
 */
package com.galmeto.meshow.payee.bindBankCard;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseFragmentActivity;
import com.galmeto.kkcommon.util.CommonUtil;

/**
 * Description： 绑定银行卡流程的Activity
 */

public class BindBankCardActivity extends BaseFragmentActivity {


    private FragmentManager fragmentManager;
    /**
     * Created with the activity; initViews casts it back, so it must stay a BindBankCardFragment.
     */
    private Fragment contentFragment = new BindBankCardFragment();
    private View backButton;
    private TextView titleView;
    private Handler handler;
    /**
     * True from an unbind-screen opening until 60 s after the latest one; read into the next
     * unbind fragment's arguments.
     */
    private boolean isInOneMinute = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_payee_bind_card);
        fragmentManager = getSupportFragmentManager();
        handler = new Handler();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a pending reset of isInOneMinute so it cannot run after the activity is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.left_bt);
        titleView = (TextView) findViewById(R.id.kk_title_text);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        BindBankCardFragment contentFragment = (BindBankCardFragment) this.contentFragment;
        contentFragment.setListener(new BindBankCardFragment.BindCardListener() {
            @Override
            public void onBindCard() {
                // 下一步进行绑定银行卡
                showBindCardFragment();
            }

            @Override
            public void onUnbindCard() {
                showVerifyFragment();
            }
        });
        Bundle bundle = getIntent().getExtras();
        contentFragment.setArguments(bundle);
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Added without addToBackStack, so it stays at the base and back from it goes to the
        // default behavior.
        fragmentTransaction.replace(R.id.container, contentFragment, BindBankCardFragment.TAG);
        fragmentTransaction.commit();
    }

    public void setTitle(@NonNull String title) {
        titleView.setText(title);
    }

    private void showBindCardFragment() {
        final Fragment bindCardFragment = new BindCardInputFragment();
        bindCardFragment.setArguments(getIntent().getExtras());
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.container, bindCardFragment, BindCardInputFragment.TAG);
        transaction.addToBackStack(BindCardInputFragment.TAG);
        transaction.commit();
    }

    private void showVerifyFragment() {
        final Fragment unbindFragment = new UnbindCardFragment();
        final Bundle bundle = new Bundle();
        // Read before being set true below: the first opening passes false, and an opening within
        // 60 s of the previous one passes true.
        bundle.putBoolean("is_in_1m", isInOneMinute);
        unbindFragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.container, unbindFragment, UnbindCardFragment.TAG);
        transaction.addToBackStack(UnbindCardFragment.TAG);
        transaction.commit();
        isInOneMinute = true;
        // Cancels any earlier reset, so the 60 s window restarts from this opening.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isInOneMinute = false;
            }
        }, 60 * 1000); // 60s
    }

    @Override
    public void onBackPressed() {
        CommonUtil.hideKeyboardFromActivity((Context) this);
        // Only while the unbind fragment is found by its tag is back intercepted; otherwise the
        // default handling pops the stack or leaves.
        final Fragment unbindFragment = fragmentManager.findFragmentByTag(UnbindCardFragment.TAG);
        if (unbindFragment != null) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * fragment 出栈
     */
    public void popFragment() {
        fragmentManager.popBackStack();
    }

    private void showExitDialog() {
        CommonUtil.createCenteredDialog(this, null, getString(R.string
                .kk_payee_unbind_dlg_tip), getString(R.string.kk_exit), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the exit button pops the unbind fragment; the cancel button has no
                // listener.
                fragmentManager.popBackStack();
            }
        }, getString(R.string.kk_cancel), null, false);
    }
}

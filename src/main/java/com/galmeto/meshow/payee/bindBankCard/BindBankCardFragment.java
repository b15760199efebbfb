/*
 * Shows the user's bank card binding state and lets them start binding or unbinding. Card info
 * comes first from the fragment arguments and is drawn by showBankCardInfo. On every later start
 * it is fetched again through GetBindBankCardReq while a non-cancelable progress dialog covers the
 * screen. The bind button and the confirmed unbind action are not handled here; they are forwarded
 * to a BindCardListener that the host supplies through setListener. A failed reload backs out of
 * the screen.
 */
package com.galmeto.meshow.payee.bindBankCard;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.kkcommon.widget.PayeeDialog;
import com.galmeto.meshow.http.GetBindBankCardReq;
import com.galmeto.meshow.struct.UserBindBankCardInfo;

/**
 * 绑实卡主界面
 */
public class BindBankCardFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = BindBankCardFragment.class.getSimpleName();
    private View rootView;
    private View agentCardView;
    private TextView agentCardText;
    private Button bindCardButton, unbindCardButton;
    private View bindCardImage;
    private TextView bindCardText;
    /**
     * Last card info shown. showUnbindDialog reads its payRoll, so it must be set, from the
     * arguments or a reload, before the unbind button can be tapped.
     */
    private UserBindBankCardInfo bankCardInfo;
    /**
     * True from onCreate until the end of the first onStart. While true, the arguments supply the
     * card info; afterwards each onStart reloads it by request instead.
     */
    private boolean firstLaunch = true;
    /**
     * May be null, in which case clicks that need it do nothing.
     */
    private BindCardListener listener;
    private CustomProgressDialog loadingDialog;

    /**
     * 设置监听
     * @param listener 监听
     */
    public void setListener(BindCardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstLaunch = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The field keeps the inflated tree across view rebuilds, so a returning fragment reuses
        // it and initViews, including the progress dialog, runs once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.kk_frag_payee_bind_card_main, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be BindBankCardActivity; any other host throws
        // ClassCastException.
        BindBankCardActivity activity = (BindBankCardActivity) getActivity();
        activity.setTitle(getString(R.string.kk_payee_bind_card_main_title));
        Bundle bundle = getArguments();
        // Only the first creation reads the arguments, keyed by the simple class name of
        // UserBindBankCardInfo. showBankCardInfo dereferences the value, so the argument must hold
        // a non-null info.
        if (firstLaunch && bundle != null) {
            bankCardInfo = (UserBindBankCardInfo) bundle.getSerializable(UserBindBankCardInfo.class.getSimpleName());
            showBankCardInfo(bankCardInfo);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first start skips the request because the arguments were just shown. Clearing the
        // flag after the check makes every following start reload.
        if (!firstLaunch) {
            loadBankCardInfo();
        }
        firstLaunch = false;
    }

    /**
     * 更新绑卡信息
     */
    private void loadBankCardInfo() {
        // The user cannot dismiss this dialog, so it stays until one of the two result handlers
        // below closes it.
        loadingDialog.show();
        TaskRegistry.getInstance().submit(new GetBindBankCardReq(new ResultCallback<GenericParser<UserBindBankCardInfo>>() {
            @Override
            public void onResult(GenericParser<UserBindBankCardInfo> parser) throws Exception {
                if (parser.isSuccess()) {
                    onBankCardInfoLoaded(parser.getData());
                } else {
                    onLoadFailed();
                }
            }
        }));
    }

    private void onBankCardInfoLoaded(UserBindBankCardInfo cardInfo) {
        loadingDialog.dismiss();
        bankCardInfo = cardInfo;
        showBankCardInfo(cardInfo);
    }

    private void onLoadFailed() {
        loadingDialog.dismiss();
        // Without fresh data the screen leaves through the activity's back handling instead of
        // keeping the old info.
        getActivity().onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The bind button hands off to the listener at once, while unbind first asks for
        // confirmation.
        if (v.getId() == R.id.bind_card_btn) {
            if (listener != null) {
                listener.onBindCard();
            }
        } else if (v.getId() == R.id.un_bind_card_btn) {
            showUnbindDialog();
        }
    }

    /**
     * 显示绑卡信息
     * @param cardInfo 绑卡信息
     */
    private void showBankCardInfo(UserBindBankCardInfo cardInfo) {
        // payRoll 1 reveals the agent card row with clientTailNumber, and any other value hides
        // it. bindBankCard 0 shows only the bind button and the no-card image; any other value
        // shows only the unbind button and the bound image.
        if (cardInfo.payRoll == 1) {
            agentCardView.setVisibility(View.VISIBLE);
            agentCardText.setText(cardInfo.clientTailNumber);
        } else {
            agentCardView.setVisibility(View.GONE);
        }
        if (cardInfo.bindBankCard == 0) {
            bindCardButton.setVisibility(View.VISIBLE);
            unbindCardButton.setVisibility(View.GONE);
            bindCardImage.setBackground(getResources().getDrawable(R.drawable.kk_bind_bank_card_no));
        } else {
            bindCardButton.setVisibility(View.GONE);
            unbindCardButton.setVisibility(View.VISIBLE);
            bindCardImage.setBackground(getResources().getDrawable(R.drawable.kk_bind_bank_card));
        }
        bindCardText.setText(formatTailNumber(cardInfo.tailNumber));
    }

    /**
     * Masks all but the tail. Tail "1234" gives "****  ****  ****  1234", and null gives a fourth
     * masked group "****  ". The tail is appended as given, with no length check.
     */
    private String formatTailNumber(String tailNumber) {
        StringBuffer sb = new StringBuffer();
        sb.append("****  ").append("****  ").append("****  ").append(tailNumber == null ? "****  " : tailNumber);
        return sb.toString();
    }

    /**
     * 显示解绑确认窗口
     */
    private void showUnbindDialog() {
        // The extra line is added only for payRoll 1 cards. An empty subTip leaves the dialog with
        // the main message alone.
        String subTip = "";
        if (bankCardInfo.payRoll == 1) {
            subTip = getString(R.string.kk_payee_confirm_unbind_sub_tip);
        }
        PayeeDialog.PayeeDialogBuilder builder = new PayeeDialog.PayeeDialogBuilder(getContext());
        // Confirming does not unbind here; the listener decides what follows.
        builder.setPositiveButton(R.string.kk_payee_unbind_card, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onUnbindCard();
                }
            }
        });
        builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.setMessage(getString(R.string.kk_payee_confirm_unbind_tip));
        if (!TextUtils.isEmpty(subTip)) {
            builder.setSubMessage(subTip);
        }
        builder.create().show();
    }

    private void initViews() {
        agentCardView = rootView.findViewById(R.id.agent_card_view);
        agentCardText = rootView.findViewById(R.id.agent_card_text);
        bindCardButton = rootView.findViewById(R.id.bind_card_btn);
        bindCardButton.setOnClickListener(this);
        unbindCardButton = rootView.findViewById(R.id.un_bind_card_btn);
        unbindCardButton.setOnClickListener(this);
        unbindCardButton.setVisibility(View.GONE);
        bindCardImage = rootView.findViewById(R.id.bind_card_img);
        bindCardText = rootView.findViewById(R.id.bind_card_text);

        // Built together with the views so that loadBankCardInfo, which runs from onStart after
        // onCreateView, finds it.
        loadingDialog = new CustomProgressDialog(getContext());
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 绑卡监听
     */
    interface BindCardListener {
        /**
         * onBindCard fires from the bind button. onUnbindCard fires only after the user confirms
         * the unbind dialog.
         */
        void onBindCard();
        void onUnbindCard();
    }
}

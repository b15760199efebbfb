/*
 * Builds the auction setup form, with a product name field, three money fields (start price,
 * markup, postage), a cancel button and a start button. Every field reports empty or valid to one
 * shared listener. That listener disables start on empty input and otherwise rechecks all four
 * fields. Pressing start checks again, converts the amounts into an AuctionInfo, and rejects a
 * zero markup with a toast. Otherwise it hands the info to the listener and clears the form. The
 * view is inflated once and returned again on later createView calls.
 */
package com.galmeto.meshow.push.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.widgets.MoneyEditText;
import com.galmeto.meshow.room.sns.bean.AuctionInfo;

public class AuctionSettingPopup implements PopupContent {
    private final static String logTag = AuctionSettingPopup.class.getSimpleName();
    private View rootView;
    private EditText productNameEdit;
    private MoneyEditText startPriceEdit;
    private MoneyEditText markupEdit;
    private MoneyEditText postageEdit;
    private Button startButton;

    private Context context;
    public interface AuctionSettingListener {
        /** 取消竞拍 （不启动）**/
        void onCancel();
        /** 开始竞拍**/
        void onStartAuction(AuctionInfo info);
    }
    /**
     * May be null; the cancel and start handlers both check it before calling.
     */
    private AuctionSettingListener listener;

    public AuctionSettingPopup(Context context, AuctionSettingListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View createView() {
        // The view and its fields are built only once, so repeated calls keep the same inputs and
        // handlers.
        if (null == rootView) {
            rootView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_push_auction_setting_pop, null);
            productNameEdit = (EditText)rootView.findViewById(R.id.et_product_name);
            productNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // do no thing
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // do no thing
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // The plain name field reuses the money listener, so it drives the start
                    // button through the same logic as the money fields.
                    if (productNameEdit != null) {
                        String text = productNameEdit.getText().toString();
                        boolean isEmpty = TextUtils.isEmpty(text);
                        if (isEmpty) {
                            createMoneyListener().onMoneyEmpty(productNameEdit);
                        } else {
                            createMoneyListener().onMoneyValid(productNameEdit);
                        }
                    }
                }
            });
            startPriceEdit = (MoneyEditText)rootView.findViewById(R.id.met_start_price);
            startPriceEdit.setMoneyEditListener(createMoneyListener());
            markupEdit = (MoneyEditText)rootView.findViewById(R.id.met_price_markup);
            markupEdit.setMoneyEditListener(createMoneyListener());
            postageEdit = (MoneyEditText)rootView.findViewById(R.id.met_postage);
            postageEdit.setMoneyEditListener(createMoneyListener());
            rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
            startButton = (Button)rootView.findViewById(R.id.btn_start_auction);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 合法性判断
                    if (TextUtils.isEmpty(productNameEdit.getText().toString().trim())
                        || TextUtils.isEmpty(startPriceEdit.getMoneyText())
                        || TextUtils.isEmpty(markupEdit.getMoneyText())
                        || TextUtils.isEmpty(postageEdit.getMoneyText())) {
                        // Ignores the click if any field is blank; the name is trimmed, so a name
                        // of only spaces counts as blank.
                        return;
                    }
                    if (null != listener) {
                        AuctionInfo info = new AuctionInfo();
                        info.productName = productNameEdit.getText().toString().trim();
                        // Amounts go through CommonUtil.yuanToCent; postage is then narrowed to
                        // int by a cast.
                        info.askingPrice = CommonUtil.yuanToCent(startPriceEdit.getMoneyText());
                        info.markUp = CommonUtil.yuanToCent(markupEdit.getMoneyText());
                        info.postage = (int) CommonUtil.yuanToCent(postageEdit.getMoneyText());
                        // A zero markup does not start the auction; a tip toast appears and the
                        // inputs stay as they are so the user can correct them.
                        if (info.markUp != 0) {
                            listener.onStartAuction(info);
                            // Runs only after a successful hand-off; setting the name to "" fires
                            // its watcher, which disables start again.
                            clearInputs();
                        } else {
                            CommonUtil.showToastByRes(R.string.kk_meshow_live_buy_auction_setting_markup_limit_tip);
                        }
                    }
                }
            });
            // Start stays disabled until the shared listener finds all four fields filled.
            disableStart();
        }
        return rootView;
    }

    private void clearInputs() {
        if (null != productNameEdit) {
            productNameEdit.setText("");
        }
        if (null != startPriceEdit) {
            startPriceEdit.clear();
        }
        if (null != markupEdit) {
            markupEdit.clear();
        }
        if (null != postageEdit) {
            postageEdit.clear();
        }
    }

    private MoneyEditText.MoneyEditListener moneyListener;
    /**
     * Created lazily and shared by all four fields; its callbacks ignore which view changed and
     * re-evaluate the whole form.
     */
    private MoneyEditText.MoneyEditListener createMoneyListener() {
        if (moneyListener != null) {
            return moneyListener;
        }
        moneyListener = new MoneyEditText.MoneyEditListener() {
            @Override
            public void onMoneyEmpty(View editText) {
                disableStart();
            }
            @Override
            public void onMoneyValid(View editText) {
                updateStartState();
            }
        };
        return moneyListener;
    }

    private void disableStart() {
        if (null != startButton) {
            startButton.setEnabled(false);
        }
    }
    private void enableStart() {
        if (null != startButton) {
            startButton.setEnabled(true);
        }
    }

    /**
     * Enables start only when all four fields are non-blank; before createView has created the
     * fields it does nothing.
     */
    private void updateStartState() {
        if (productNameEdit != null && startPriceEdit != null && markupEdit != null
            && postageEdit != null) {
            if (!TextUtils.isEmpty(productNameEdit.getText().toString().trim())
                && !TextUtils.isEmpty(startPriceEdit.getMoneyText())
                && !TextUtils.isEmpty(markupEdit.getMoneyText())
                && !TextUtils.isEmpty(postageEdit.getMoneyText())) {
                enableStart();
            } else {
                disableStart();
            }
        }
    }

    @Override
    public int getDefaultWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDefaultHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

    @Override
    public void release() {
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
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        // A transparent background, so only the inflated layout is drawn.
        return context.getResources().getDrawable(android.R.color.transparent);
    }
}

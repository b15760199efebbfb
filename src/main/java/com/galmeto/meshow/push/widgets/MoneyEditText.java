/*
 * A money input made of an EditText for decimal numbers beside a unit label, set up from the
 * MoneyEditText styled attributes. After each edit the watcher runs validateInput. validateInput
 * trims the text to two decimal places, turns a lone "." into "0.", shows the unit label for
 * non-empty text and reports onMoneyValid or onMoneyEmpty to the listener. getMoneyText returns
 * the text without a trailing point.
 */
package com.galmeto.meshow.push.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.push.R;

public class MoneyEditText extends RelativeLayout {
    private final Context context;
    private EditText moneyInput;
    private TextView unitLabel;
    private MoneyEditListener listener;
    /**
     * Set just before the code itself shortens the text, so the afterTextChanged caused by that
     * setText skips validation. The watcher resets it after every change.
     */
    private boolean skipNextValidation;

    public MoneyEditText(Context context) {
        this(context, null);
    }

    public MoneyEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoneyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MoneyEditText);
        int color = ta.getColor(R.styleable.MoneyEditText_text_hint_color, Color.BLACK);
        String hint = ta.getString(R.styleable.MoneyEditText_hint);
        boolean hasTextSize = ta.hasValue(R.styleable.MoneyEditText_text_size);
        // The 16dp default only fills textSize. The size is applied only when the attribute is
        // present; otherwise the layout's own size stays.
        int textSize = ta.getDimensionPixelSize(R.styleable.MoneyEditText_text_size,
                                 CommonUtil.dpToPx(16.0F));
        int textColor = ta.getColor(R.styleable.MoneyEditText_text_color, Color.BLACK);
        String moneyText = ta.getString(R.styleable.MoneyEditText_text);
        // A value of 0 or less leaves the length unlimited. A positive value replaces all input
        // filters with one LengthFilter.
        int maxLength = ta.getInt(R.styleable.MoneyEditText_maxLength, 0);
        ta.recycle();
        // 加载布局
        View contentView = LayoutInflater.from(context).inflate(R.layout
                                                                        .kk_meshow_money_edit_text_layout, this, true);
        // The input type below allows digits and a decimal point only. The two-decimal limit is
        // enforced afterwards by validateInput, not by the input type.
        moneyInput = (EditText) contentView.findViewById(R.id.et_money);
        unitLabel = (TextView) contentView.findViewById(R.id.tv_unit);
        // 初始化属性
        moneyInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (hasTextSize) {
            moneyInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (maxLength > 0) {
            moneyInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        moneyInput.setFocusable(true);
        moneyInput.setFocusableInTouchMode(true);
        moneyInput.setHintTextColor(color);
        if (!TextUtils.isEmpty(hint)) {
            moneyInput.setHint(hint);
        }
        moneyInput.setTextColor(textColor);
        // The initial text is set before the watcher is attached, so it is neither validated nor
        // reported to the listener.
        if (!TextUtils.isEmpty(moneyText)) {
            moneyInput.setText(moneyText);
        }
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!skipNextValidation) {
                    validateInput();
                }
                skipNextValidation = false;
            }
        });
    }

    /**
     * Empty text hides the unit label whether or not a listener is set, then reports onMoneyEmpty
     * if there is one.
     */
    private void validateInput() {
        if (moneyInput != null) {
            String inputText = moneyInput.getText().toString();
            if (TextUtils.isEmpty(inputText)) {
                unitLabel.setVisibility(GONE);
                if (listener != null) {
                    listener.onMoneyEmpty(this);
                }
            } else {
                // 判断是否超过两位小数
                if (inputText.contains(".")) {
                    // Digits after the point are length - 1 - indexPoint. For "12.345" that is 6 -
                    // 1 - 2 = 3, which is over 2, so the last character is dropped, giving
                    // "12.34".
                    int indexPoint = inputText.indexOf(".");
                    int length = inputText.length();
                    // 超过两位
                    if (length - 1 - indexPoint > 2) {
                        String substr = inputText.substring(0, length - 1);
                        // setText fires the watcher synchronously, so the flag must be set first
                        // to keep that nested pass from validating again.
                        skipNextValidation = true;
                        moneyInput.setText(substr);
                        moneyInput.setSelection(substr.length());
                        inputText = substr;
                    }
                }
                // 只输入了.的话变成0.
                if (inputText.toString().trim().substring(0).equals(".")) {
                    // Only text that is exactly "." after trimming becomes "0.", with the cursor
                    // placed after the point at index 2.
                    inputText = "0" + inputText;
                    moneyInput.setText(inputText);
                    moneyInput.setSelection(2);
                }
                // In this branch the label's visibility changes only when a listener is set.
                if (listener != null) {
                    if (inputText.length() > 0) {
                        unitLabel.setVisibility(VISIBLE);
                        listener.onMoneyValid(this);
                    } else {
                        unitLabel.setVisibility(GONE);
                        listener.onMoneyEmpty(this);
                    }
                }
            }
        }
    }

    /**
     * Clearing fires the watcher, which hides the unit label and calls onMoneyEmpty.
     */
    public void clear() {
        if (moneyInput != null) {
            moneyInput.setText("");
        }
    }

    public interface MoneyEditListener {
        void onMoneyValid(View moneyEditText);

        void onMoneyEmpty(View moneyEditText);
    }

    public void setMoneyEditListener(MoneyEditListener listener) {
        this.listener = listener;
    }

    public String getMoneyText() {
        if (moneyInput == null) {
            return "";
        } else {
            CharSequence text = moneyInput.getText();
            String textString = text.toString();
            // 去掉末尾的小数点
            if (textString.endsWith(".")) {
                // Removes a single trailing point: "12." returns "12" and "." returns "". Empty
                // text stays "".
                textString = textString.substring(0, textString.length() - 1);
            }
            return textString;
        }
    }
}

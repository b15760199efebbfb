package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.R;

/**
 * A one-line input: the EditText, a clear icon at its end (shown while there is text, a tap
 * empties the field) and a thin bar under it.
 */
public class EditInputLayout extends LinearLayout {

    private final EditText editText;
    private final ImageView clearIcon;
    private final View bar;
    private final TextView countView;
    private int maxLength;

    public EditInputLayout(Context context) {
        this(context, null);
    }

    public EditInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setBackgroundDrawable(null);
        editText.setSingleLine(true);
        editText.setId(R.id.edt_input);
        row.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        clearIcon = new ImageView(context);
        clearIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearIcon.setVisibility(GONE);
        int iconSize = (int) (24 * density);
        row.addView(clearIcon, new LayoutParams(iconSize, iconSize));
        countView = new TextView(context);
        countView.setTextColor(Color.GRAY);
        countView.setVisibility(GONE);
        row.addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        bar = new View(context);
        bar.setBackgroundColor(Color.LTGRAY);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
                if (s.length() == 0) {
                    hideClearIcon();
                } else if (editText.hasFocus()) {
                    showClearIcon();
                }
            }
        });
    }

    public EditText getEditext() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public EditInputLayout setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        updateCount();
        return this;
    }

    /** Shows "length/max" beside the input, following the text. */
    public void showCount() {
        countView.setVisibility(VISIBLE);
        updateCount();
    }

    private void updateCount() {
        countView.setText(editText.length() + "/" + maxLength);
    }

    public void showClearIcon() {
        clearIcon.setVisibility(VISIBLE);
    }

    public void hideClearIcon() {
        clearIcon.setVisibility(GONE);
    }

    public void showBar() {
        bar.setVisibility(VISIBLE);
    }

    public void hideBar() {
        bar.setVisibility(INVISIBLE);
    }
}

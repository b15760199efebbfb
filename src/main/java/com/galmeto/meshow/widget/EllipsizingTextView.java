/*
 * Cuts its text to the max line count and appends a clickable "...全文" suffix, computing the cut
 * itself instead of using TextView's ellipsize. Plain text changes are captured as fullText and
 * flag a relayout; the next onDraw measures fullText with a StaticLayout and, if it needs too many
 * lines, trims it and sets the result back while settingText hides that change from onTextChanged.
 * setPrefixedText puts a highlighted prefix in front of the content, and each EllipsizeListener
 * hears about suffix clicks and about changes in whether the text is cut.
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.room.flyway.HighlightSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView that cuts its text to the max line count and appends a clickable "...全文" suffix.
 */
public class EllipsizingTextView extends TextView {
    /**
     * Set by any change to text, max lines or line spacing; cleared once applyEllipsis has run in
     * onDraw.
     */
    private boolean needsRelayout;
    private final List<EllipsizeListener> listeners = new ArrayList<EllipsizeListener>();
    private int maxLinesValue;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    /**
     * True only while applyEllipsis sets its own result, so the shortened text is not taken as the
     * new fullText.
     */
    private boolean settingText;
    private boolean ellipsized;
    /**
     * The untrimmed-by-ellipsis source text, with outer whitespace removed; every cut is computed
     * from it.
     */
    private String fullText;
    private String prefixText;
    private String contentText;
    private HighlightSpan linkSpan;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface EllipsizeListener {
        void onSuffixClick(View view);
        void onEllipsizeChanged(boolean ellipsized);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLinesValue = maxLines;
        needsRelayout = true;
    }

    @Override
    public int getMaxLines() {
        // An unset value of 0 is reported as -1, which turns the ellipsis logic off.
        return this.maxLinesValue != 0 ? this.maxLinesValue : -1;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
        needsRelayout = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);

        if (!this.settingText) {
            // Only outside text set by applyEllipsis itself, so fullText keeps the whole text
            // across repeated cuts.
            this.fullText = text.toString().trim();
            this.needsRelayout = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.needsRelayout) {
            // make sure that there's never ellipsize on the standard way
            super.setEllipsize(null);
            applyEllipsis();
        }

        super.onDraw(canvas);
    }

    public void setPrefixedText(CharSequence content, CharSequence prefix, HighlightSpan highlightSpan) {
        // Skips the set when prefix, content and span all match the last call, so an unchanged
        // bind does not trigger a relayout.
        if (contentText == null || !contentText.equals(content) || prefixText == null || !prefixText.equals(prefix)
                || linkSpan == null || !linkSpan.equals(highlightSpan)) {
            if (prefix != null) {
                this.prefixText = prefix.toString();
            } else {
                this.prefixText = "";
            }
            if (content != null) {
                this.contentText = content.toString();
            } else {
                this.contentText = "";
            }

            this.linkSpan = highlightSpan;

            CharSequence result =  prefixText + contentText;
            // Goes through onTextChanged, which stores the joined text as fullText and schedules
            // the cut.
            super.setText(result);
        }
    }

    private void applyEllipsis() {
        // retrieve the max line
        int maxLines = getMaxLines();

        // init the text to apply
        String text = this.fullText;

        Layout textLayout;

        // whether the text had to be shortened
        boolean shortened = false;
        // The layout is built only when a limit exists. It runs from onDraw, after the view has a
        // width, and uses that width minus horizontal padding.
        if (maxLines != -1 && (textLayout = this.buildLayout(text)).getLineCount() > maxLines) {
            shortened = true;

            String suffix = "...全文";

            String candidate = this.fullText.substring(0, textLayout.getLineEnd(maxLines - 1));

            // remove trailing characters until the text with the suffix fits
            while (this.buildLayout(candidate + suffix).getLineCount() > maxLines && candidate.length() > 0) {
                try {
                    candidate = candidate.substring(0, candidate.length() - 1);
                } catch (Exception e) {
                    candidate = candidate.substring(0, 0);
                }
            }

            // we init the text
            text = candidate + suffix;
        }

        if (!text.equals(getText())) {
            this.settingText = true;
            try {
                SpannableString result = new SpannableString(text.toString());
                // The prefix span is clamped to the result length, because a cut can end inside
                // the prefix.
                if (!TextUtils.isEmpty(prefixText) && linkSpan != null) {
                    result.setSpan(linkSpan, 0, prefixText.length() < result.length() ? prefixText.length() : result.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Whenever the text contains 全文, its last occurrence gets a span that forwards
                // clicks to every listener.
                if (text.contains("全文")) {
                    HighlightSpan suffixSpan = new HighlightSpan() {
                        @Override
                        public void onClick(View widget) {
                            for (EllipsizeListener ellipsizeListener : listeners) {
                                ellipsizeListener.onSuffixClick(widget);
                            }
                        }
                    };
                    suffixSpan.setColor(getResources().getColor(R.color.kk_447fc2));
                    int start = text.length();
                    result.setSpan(suffixSpan, text.lastIndexOf("全文"), text.lastIndexOf("全文") + "全文".length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                setText(result);
            } finally {
                this.settingText = false;
            }
        }

        // Cleared even when the text is unchanged, so the cut runs at most once per change.
        this.needsRelayout = false;

        // Listeners hear only when the state flips; since ellipsized starts false, an uncut first
        // layout sends nothing.
        if (shortened != this.ellipsized) {
            this.ellipsized = shortened;
            for (EllipsizeListener listener : this.listeners) {
                listener.onEllipsizeChanged(shortened);
            }
        }
    }

    private Layout buildLayout(String text) {
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMultiplier, this.lineSpacingExtra, false);
    }

    /**
     * Left empty so callers and XML cannot turn on the standard ellipsize, which would clash with
     * the manual cut.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
    }
}

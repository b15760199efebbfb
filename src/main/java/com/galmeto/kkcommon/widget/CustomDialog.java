/*
 * Builds a themed alert dialog from a shared layout, with an optional title, message, checkbox and
 * up to two buttons. AlertDialogBuilder stores settings through its setters; create() inflates the
 * layout and applies them once, and show() either reuses the dialog from an earlier create() or
 * builds one first. Settings changed after create() reach the dialog only when create() runs
 * again. The exception is the checkbox state, which the box writes back into the builder so that
 * isChecked() sees what the user chose. Button clicks run the caller's listener and then dismiss
 * unless auto dismiss is off, and every dismiss reaches the caller's dismiss listener.
 */
package com.galmeto.kkcommon.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.CommonUtil;

public class CustomDialog extends Dialog {

    private static int defaultWidth = 160;
    private static int defaultHeight = 120;

    public CustomDialog(Context context) {
        super(context, R.style.Theme_KKDialog);
    }

    /**
     * Ignores the argument and always passes false, so a touch outside the window never cancels
     * this dialog.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(false);
    }

    public static class AlertDialogBuilder {
        private Context context;
        private String positiveText;
        private String negativeText;
        private CharSequence title;
        private CharSequence message;
        private SpannableStringBuilder spannableMessage;
        private boolean cancelable = true;
        private boolean checked = false;
        private boolean showCheckBox = false;
        private android.content.DialogInterface.OnClickListener positiveListener;
        private android.content.DialogInterface.OnClickListener negativeListener;
        private android.content.DialogInterface.OnCancelListener cancelListener;
        private android.content.DialogInterface.OnDismissListener dismissListener;
        private String checkBoxText;
        /**
         * 0 keeps the layout's title alignment, 1 aligns left with 11dp left padding, and 2 aligns
         * right with 11dp bottom padding; other values change nothing.
         */
        private int titleGravity = 0;
        /**
         * Colour resource ids resolved in create(). The title colour is resolved only when a title
         * is actually shown.
         */
        private int titleColorRes = R.color.kk_style_color;
        private int positiveColor = R.color.kk_style_color;
        private int negativeColor = R.color.kk_room_text_gray;
        /**
         * Values at or below Gravity.NO_GRAVITY (0), such as the default -1, leave the message's
         * alignment to the rules in create().
         */
        private int messageGravity = -1;
        /** Colour resource for the message text; 0 keeps the layout's colour. */
        private int messageColorRes = 0;
        /** Whether a button click closes the dialog after its listener ran. */
        private boolean autoDismiss = true;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Built by create(). While it is null, show() creates it, and the forwarding methods below
         * do nothing.
         */
        private CustomDialog dialog;

        public AlertDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Resolves the string id immediately, so the context must already be set; with a null
         * context the title stays unchanged.
         */
        public AlertDialogBuilder setTitle(int title) {
            if (null != context) {
                this.title = context.getString(title);
            }
            return this;
        }

        /**
         * Like the other colour setters, this takes a colour resource id rather than a colour
         * value, and it does not return the builder for chaining.
         */
        public void setTitleColor(int res) {
            this.titleColorRes = res;
        }

        public void setPositiveColor(int res) {
            this.positiveColor = res;
        }

        public void setNegativeColor(int res) {
            this.negativeColor = res;
        }

        /** One colour resource for both buttons. */
        public void setButtonColor(int res) {
            this.positiveColor = res;
            this.negativeColor = res;
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Resolves the string id immediately; with a null context the message stays unchanged.
         */
        public AlertDialogBuilder setMessage(int message) {
            if (null != context) {
                this.message = context.getString(message);
            }
            return this;
        }

        public AlertDialogBuilder setMessageColor(int res) {
            this.messageColorRes = res;
            return this;
        }

        public AlertDialogBuilder setMessageGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        /**
         * Takes precedence over the plain message whenever it is non-empty.
         */
        public AlertDialogBuilder setSpannableMessage(SpannableStringBuilder message) {
            this.spannableMessage = message;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(String text,
                                                    android.content.DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * An id of 0 or less, or a null context, keeps the earlier text but still stores the
         * listener. For example, setPositiveButton(0, l) with no earlier text leaves the button
         * hidden, so l is never called.
         */
        public AlertDialogBuilder setPositiveButton(int text,
                                                    android.content.DialogInterface.OnClickListener listener) {
            if (null != context && text > 0) {
                this.positiveText = context.getString(text);
            }
            this.positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(String text,
                                                    android.content.DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }


        public AlertDialogBuilder setNegativeButton(int text,
                                                    android.content.DialogInterface.OnClickListener listener) {
            if (null != context && text > 0) {
                this.negativeText = context.getString(text);
            }
            this.negativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setCancelable(Boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialogBuilder setAutoDismiss(Boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /**
         * After create(), this reflects the box live, because the box's change listener writes
         * this field; before that, it returns what setCheckboxChecked stored.
         */
        public boolean isChecked() {
            return this.checked;
        }

        /**
         * Only create() reads this, so calling it afterwards does not change a checkbox that is
         * already built.
         */
        public AlertDialogBuilder setCheckboxChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        /**
         * With a null or empty text, the box is still shown, carrying whatever label the layout
         * gives it.
         */
        public AlertDialogBuilder setCheckBox(Boolean showCheckBox, String text) {
            this.showCheckBox = showCheckBox;
            this.checkBoxText = text;
            return this;
        }

        public AlertDialogBuilder setOnCancelListener(
                android.content.DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public AlertDialogBuilder setOnDismissListener(
                android.content.DialogInterface.OnDismissListener onDismissListener) {
            this.dismissListener = onDismissListener;
            return this;
        }

        /**
         * Reuses the dialog from an earlier create() as it is, so setters called since then are
         * not reflected; if there is no dialog yet, it builds one first.
         */
        public CustomDialog show() {
            if (null != dialog) {
                this.dialog.show();
            } else {
                create();
                this.dialog.show();
            }
            return this.dialog;
        }

        public boolean isShowing() {
            return (null != this.dialog && this.dialog.isShowing());
        }

        /**
         * Forwards to the built dialog, whose override replaces the value with false; before
         * create() this does nothing.
         */
        public void setCanceledOnTouchOutside(boolean cancel) {
            if (null != this.dialog) {
                this.dialog.setCanceledOnTouchOutside(cancel);
            }
        }

        public void dismiss() {
            if (null != this.dialog) {
                this.dialog.dismiss();
            }
        }

        /**
         * Builds a new dialog on each call, replaces the stored one, and applies every stored
         * setting once.
         */
        public CustomDialog create() {
            dialog = new CustomDialog(context);
            final View layout = LayoutInflater.from(context)
                    .inflate(R.layout.kk_common_custom_dialog, null);
            layout.setFocusable(true);

            final TextView title = (TextView) layout.findViewById(R.id.title);
            final TextView text = (TextView) layout.findViewById(R.id.text);
            Button positive = (Button) layout.findViewById(R.id.positive_button);
            Button negative = (Button) layout.findViewById(R.id.negative_button);
            final CheckBox checkbox = (CheckBox) layout.findViewById(R.id.checkbox);
             LinearLayout linearButtonLayout = (LinearLayout) layout.findViewById(R.id
                    .line_button_layout);
            if (showCheckBox) {
                checkbox.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(checkBoxText)) {
                    checkbox.setText(checkBoxText);
                }
            } else {
                checkbox.setVisibility(View.GONE);
            }
            // Seeded before the listener is attached, so this initial value does not pass through
            // onCheckedChanged.
            checkbox.setChecked(checked);
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton,
                                             boolean b) {
                    checked = b;
                }
            });

            // A null or empty title hides the title view, so titleColorRes is never resolved in
            // that case.
            if (TextUtils.isEmpty(this.title)) {
                title.setVisibility(View.GONE);
            } else {
                title.setText(this.title);
                title.setTextColor(context.getResources().getColor(titleColorRes));
            }

            if (titleGravity != 0) {
                if (titleGravity == 1) {
                    title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    title.setPadding(CommonUtil.dpToPxCtx(context, 11), 0, 0, 0);
                } else if (titleGravity == 2) {
                    title.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    title.setPadding(0, 0, 0, CommonUtil.dpToPxCtx(context, 11));
                }
                title.invalidate();
            }

            // A non-empty spannable message wins over the plain one. When both are empty, the text
            // view keeps its layout content and no adjustment is posted.
            if (!TextUtils.isEmpty(message) || !TextUtils.isEmpty(spannableMessage)) {
                if (!TextUtils.isEmpty(spannableMessage)) {
                    text.setText(spannableMessage);
                } else {
                    text.setText(message);
                }
                if (messageColorRes != 0) {
                    text.setTextColor(context.getResources().getColor(messageColorRes));
                }
                // Posted so it runs after layout, when getLineCount() reflects the wrapped text;
                // before layout it reports 0.
                text.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a title, the text gets its own margins: 15dp at the sides, 25dp
                        // on top and 13dp below. With the checkbox hidden, the bottom margin grows
                        // to 25dp and a single line is centred in the row.
                        if (TextUtils.isEmpty(AlertDialogBuilder.this.title)) {
                            int marginTop = CommonUtil.dpToPxCtx(context, 25);
                            int marginBottom = CommonUtil.dpToPxCtx(context, 13);
                            int marginLeft = CommonUtil.dpToPxCtx(context, 15);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(marginLeft, marginTop,
                                    marginLeft, marginBottom);
                            text.setLayoutParams(params);
                            if (checkbox.getVisibility() == View.GONE) {
                                params.setMargins(marginLeft, marginTop,
                                        marginLeft, marginTop);
                                if (text.getLineCount() == 1) {
                                    params.gravity = Gravity.CENTER_HORIZONTAL;
                                }
                                text.setLayoutParams(params);
                            }
                        } else {
                            // With a title shown, only the text inside the view is centred, and
                            // only when it is one line and the checkbox is hidden.
                            if (text.getLineCount() == 1 && checkbox.getVisibility() == View.GONE) {
                                text.setGravity(Gravity.CENTER_HORIZONTAL);
                            }
                        }
                        // Runs after the branch above and overrides it: the view shrinks to its
                        // text and is centred in the row, and the lines inside align by
                        // messageGravity. For example, Gravity.LEFT gives a left-aligned block of
                        // lines centred as a whole.
                        if(messageGravity > Gravity.NO_GRAVITY){
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) text.getLayoutParams();
                            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            params.gravity = Gravity.CENTER_HORIZONTAL;
                            text.setLayoutParams(params);
                            text.setGravity(messageGravity);
                        }
                    }
                });
            }
            // The whole button row is hidden only when both button texts are empty.
            if (TextUtils.isEmpty(positiveText)) {
                positive.setVisibility(View.GONE);
                linearButtonLayout.setVisibility(View.GONE);
            } else {
                positive.setVisibility(View.VISIBLE);
                positive.setText(positiveText);
                linearButtonLayout.setVisibility(View.VISIBLE);
            }
            positive.setTextColor(context.getResources().getColor(positiveColor));

            // Runs after the positive check, so an empty negative text hides the row only when the
            // positive text is empty too.
            if (TextUtils.isEmpty(negativeText)) {
                negative.setVisibility(View.GONE);
                linearButtonLayout.setVisibility(TextUtils.isEmpty(positiveText) ? View.GONE : View.VISIBLE);
            } else {
                negative.setVisibility(View.VISIBLE);
                negative.setText(negativeText);
                linearButtonLayout.setVisibility(View.VISIBLE);
            }
            negative.setTextColor(context.getResources().getColor(negativeColor));

            // Listener runs before dismiss, and the dialog closes even without a listener, unless
            // auto dismiss was turned off.
            positive.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (null != positiveListener) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    if (autoDismiss) {
                        dialog.dismiss();
                    }
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (null != negativeListener) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    if (autoDismiss) {
                        dialog.dismiss();
                    }
                }
            });
            // Runs the caller's cancel listener and then dismisses, so on a cancel the caller sees
            // the cancel listener first and then the dismiss listener.
            dialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (null != cancelListener) {
                        cancelListener.onCancel(dialog);
                    }
                    dialog.dismiss();
                }
            });
            // The caller's dismiss listener is called only from here, whether the close came from
            // a button, a cancel or dismiss().
            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (null != dismissListener) {
                        dismissListener.onDismiss(dialog);
                    }
                }
            });
            // With cancelable false, a back press no longer cancels the dialog, so the cancel
            // listener is not reached that way.
            dialog.setCancelable(cancelable);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}

/*
 * Builds a confirm-style dialog with an optional title, a message, an optional checkbox, an
 * optional remote image, optional icon text and up to two buttons. Builder setters only store
 * values. create() inflates the layout, hides each part whose value is empty, and attaches
 * listeners that pass clicks, cancel and dismiss on to the stored callbacks. Button clicks and
 * cancel both end in dismiss, which in turn fires the dismiss callback. The Builder keeps the last
 * created CustomDialog and the ImageLoader it started, and its dismiss() closes the one and drops
 * the other.
 */
package com.galmeto.meshow.room;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.kkcommon.widget.CustomDialog;

public class VipPurchaseDialog extends Dialog {

    /**
     * Ignores its argument and always passes false, so an instance of this class never closes on
     * outside touches; dialogs from Builder.create are CustomDialog instances, which this override
     * does not cover.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(false);
    }

    /**
     * Passes a null context to Dialog; the Builder never instantiates this class.
     */
    protected VipPurchaseDialog() {
        super(null);
    }

    public static class Builder {
        private Context context;
        private CharSequence title, message;
        private SpannableStringBuilder spannableMessage;
        /**
         * Set by create and replaced on each further call, so isShowing and dismiss act only on
         * the latest dialog.
         */
        private CustomDialog dialog;
        private String positiveText, negativeText, checkboxText;
        private boolean cancelable = true;

        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        private DialogInterface.OnDismissListener dismissListener;
        private int positiveColor = R.color.kk_style_color;
        private int negativeColor = R.color.kk_room_text_gray;
        /**
         * checked is written back by the checkbox listener, so after the user toggles the box this
         * field holds its current state.
         */
        private boolean checked = false, showCheckbox = false;
        private String imageUrl;
        private int appendingIcon;
        private SpannableStringBuilder appendingText;
        private ImageLoader imageLoader;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * With a null context the title stays unset, and create then hides the title view.
         */
        public Builder setTitle(int titleId) {
            if (context != null) {
                title = context.getString(titleId);
            }
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Text is looked up only for a positive id; an id of 0 keeps earlier text, which may be
         * null, and create then hides this button.
         */
        public Builder setPositiveButton(int positiveTextId, DialogInterface.OnClickListener positiveListener) {
            if (context != null && positiveTextId > 0) {
                this.positiveText = context.getString(positiveTextId);
            }
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setNegativeButton(int negativeTextId,
                DialogInterface.OnClickListener negativeListener) {
            if (context != null && negativeTextId > 0) {
                this.negativeText = context.getString(negativeTextId);
            }
            this.negativeListener = negativeListener;
            return this;
        }


        /**
         * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
         */
        public Builder setCancelable(Boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public boolean isShowing() {
            return (dialog != null && dialog.isShowing());
        }

        /**
         * Before create there is no dialog and this only clears the loader reference; the loader
         * is dropped so a later create starts a new one.
         */
        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }

            if (imageLoader != null) {
                imageLoader = null;
            }
        }

        @SuppressLint("InflateParams")
        public CustomDialog create() {
            dialog = new CustomDialog(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.kk_room_buy_vip_dialog, null);
            final TextView titleTextView = (TextView) layout.findViewById(R.id.title);
            final TextView messageTextView = (TextView) layout.findViewById(R.id.text);
            Button positiveButton = (Button) layout.findViewById(R.id.positive_button);
            Button negativeButton = (Button) layout.findViewById(R.id.negative_button);
            final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkbox);
            ImageView appendingImage = (ImageView) layout.findViewById(R.id.appending_image);
            TextView appendingTextView = (TextView) layout.findViewById(R.id.appending_text);
            final LinearLayout buttonLayout = (LinearLayout) layout.findViewById(R.id.line_button_layout);
            if (showCheckbox) {
                checkBox.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(checkboxText)) {
                    checkBox.setText(checkboxText);
                }
            } else {
                checkBox.setVisibility(View.GONE);
            }
            // The listener is attached after setChecked, so restoring the stored state does not
            // call it.
            checkBox.setChecked(checked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    checked = isChecked;
                }
            });
            if (TextUtils.isEmpty(title)) {
                titleTextView.setVisibility(View.GONE);
            } else {
                titleTextView.setText(title);
            }

            // spannableMessage takes priority over message when both are set; with neither, the
            // message view keeps its layout text and no posted adjustment runs.
            if ((!TextUtils.isEmpty(message)) || (!TextUtils.isEmpty(spannableMessage))) {
                if (!TextUtils.isEmpty(spannableMessage)) {
                    messageTextView.setText(spannableMessage);
                } else {
                    messageTextView.setText(message);
                }
                // Posted so it runs after layout, when getLineCount reflects the wrapped text;
                // before layout the count can be 0.
                messageTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(title)) {
                            // Without a title the message takes over the top spacing: 15dp at the
                            // sides, 25dp on top and 13dp below, converted to pixels for the
                            // device density.
                            final int topPadding = CommonUtil.dpToPxCtx(context, 25f),
                                    bottomPadding = CommonUtil.dpToPxCtx(context, 13f),
                                    sidePadding = CommonUtil.dpToPxCtx(context, 15f);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(sidePadding, topPadding, sidePadding, bottomPadding);
                            messageTextView.setLayoutParams(lp);

                            // With no checkbox below, the bottom margin grows to match the top
                            // (25dp) and a one-line message is centred as a whole through layout
                            // gravity; the same params object is set again so the changed values
                            // take effect.
                            if (checkBox.getVisibility() == View.GONE) {
                                lp.setMargins(sidePadding, topPadding, sidePadding, topPadding);
                                // 只有一行文字且没有Checkbox时，文字居中显示
                                if (messageTextView.getLineCount() == 1) {
                                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                                }
                                messageTextView.setLayoutParams(lp);
                            }
                        } else {
                            // 只有一行文字且没有Checkbox时，文字居中显示
                            if (messageTextView.getLineCount() == 1 && checkBox.getVisibility() == View.GONE) {
                                messageTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                            }
                        }
                    }
                });
            }

            // The whole row is hidden only when both buttons are empty.
            if (TextUtils.isEmpty(positiveText)) {
                positiveButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            } else {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(positiveText);
                buttonLayout.setVisibility(View.VISIBLE);
            }
            // The colour is applied even when the button is hidden.
            positiveButton.setTextColor(context.getResources().getColor(positiveColor));

            // Example: positive text empty and negative text set; the row is hidden above and
            // shown again below, leaving only the negative button.
            if (TextUtils.isEmpty(negativeText)) {
                negativeButton.setVisibility(View.GONE);
                if (TextUtils.isEmpty(positiveText))
                    buttonLayout.setVisibility(View.GONE);
            } else {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(negativeText);
                buttonLayout.setVisibility(View.VISIBLE);
            }
            // A new ImageLoader is made on each create that has an image URL, and is kept so
            // dismiss can release it.
            if (TextUtils.isEmpty(imageUrl)) {
                appendingImage.setVisibility(View.GONE);
            } else {
                appendingImage.setVisibility(View.VISIBLE);
                imageLoader = new ImageLoader(context, 60);
                imageLoader.load(imageUrl, appendingImage);
            }

            if (TextUtils.isEmpty(appendingText)) {
                appendingTextView.setVisibility(View.GONE);
            } else {
                appendingTextView.setVisibility(View.VISIBLE);
                appendingTextView.setText(appendingText);
                // The icon is drawn to the left of the text at its intrinsic size; an id of 0
                // leaves no icon.
                if (appendingIcon > 0) {
                    appendingTextView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(appendingIcon), null, null, null);
                }
            }

            negativeButton.setTextColor(context.getResources().getColor(negativeColor));

            // The stored listener is read at click time and runs before the dialog closes; the
            // dialog is dismissed whether or not a listener is set.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();
                }
            });

            // On cancel the cancel listener runs first, then dismiss, which reaches the dismiss
            // listener below.
            dialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (cancelListener != null) {
                        cancelListener.onCancel(dialog);
                    }
                    dialog.dismiss();
                }
            });
            // Fires for each way the dialog closes: button clicks, cancel and Builder.dismiss.
            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialog);
                    }
                }
            });

            // With cancelable false, Dialog ignores the back key, so the cancel listener above
            // does not run from it.
            dialog.setCancelable(cancelable);

            dialog.setContentView(layout);

            return dialog;
        }
    }
}

/*
 * Builds a themed confirmation dialog from a layout resource, with an optional title, an optional
 * message or custom content view, and up to two buttons. The Builder only stores values, so its
 * setters may be called in any order. create() inflates the layout, hides the title and any button
 * whose text is empty, wires clicks to the stored listeners and fills the message area. A wired
 * button calls its listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, then dismisses
 * the dialog. Each call to create() builds a new dialog.
 */
package com.teldeto.tianyi.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldeto.tianyi.R;

public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * All fields start as null, and create() treats null and empty texts the same way.
     */
    public static class Builder {
        private Context context;
        private String message;
        private String title;
        private String positiveText;
        private View contentView;

        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private String negativeText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener positiveListener) {
            this.positiveText = text;
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener negativeListener) {
            this.negativeText = text;
            this.negativeListener = negativeListener;
            return this;
        }

        public ConfirmDialog create() {
            LayoutInflater inflate = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ConfirmDialog dialog = new ConfirmDialog(context, R.style.confirm_dialog);
            View layout = inflate.inflate(R.layout.view_confirm_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT));

            // title
            TextView titleView = (TextView) layout.findViewById(R.id.title);
            // An empty or null title hides the title view entirely rather than showing blank
            // space.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }

            // set the confirm button 确认按钮
            TextView positiveButton = (TextView) layout.findViewById(R.id.positive);
            if (!TextUtils.isEmpty(positiveText)) {
                positiveButton.setText(positiveText);
                // A button that has text but no listener is still shown, but no click handler is
                // attached here, so tapping it does not dismiss the dialog through this code.
                if (positiveListener != null) {
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            positiveListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                positiveButton.setVisibility(View.GONE);
            }

            // 取消按钮
            TextView negativeButton = (TextView) layout.findViewById(R.id.negative);
            if (!TextUtils.isEmpty(negativeText)) {
                negativeButton.setText(negativeText);
                if (negativeListener != null) {
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                negativeButton.setVisibility(View.GONE);
            }

            TextView messageView = (TextView)layout.findViewById(R.id.message);
            // A non-empty message takes priority, and contentView is used only when the message is
            // empty. With neither set, the message view keeps the visibility given by the layout.
            // For example, setMessage("") plus setContentView(v) shows v.
            if (!TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            } else if(null != contentView){
                messageView.setVisibility(View.GONE);
                ((LinearLayout)layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout)layout.findViewById(R.id.content)).addView(contentView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            dialog.setContentView(layout);
            return dialog;
        }
    }
}

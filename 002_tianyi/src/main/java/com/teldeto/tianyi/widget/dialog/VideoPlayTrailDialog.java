/*
 * Builds a dialog with buy and close buttons and an optional VIP entry. Each of these forwards to
 * a caller-supplied DialogInterface listener and then dismisses the dialog. The Builder only
 * stores listeners. create() inflates the layout, wires buy to BUTTON_POSITIVE and close to
 * BUTTON_NEGATIVE, and shows the VIP row only when a VIP listener was set.
 */
package com.teldeto.tianyi.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldeto.tianyi.R;

public class VideoPlayTrailDialog extends Dialog {


    public VideoPlayTrailDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder{
        private Context context;
        /**
         * The buy and close handlers call these listeners without a null check, so both must be
         * set before those buttons are tapped.
         */
        private DialogInterface.OnClickListener buyListener;
        private DialogInterface.OnClickListener closeListener;
        private DialogInterface.OnClickListener vipListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBuyListener(DialogInterface.OnClickListener listener) {
            buyListener = listener;
            return this;
        }

        public Builder setCloseListener(DialogInterface.OnClickListener listener) {
            closeListener = listener;
            return this;
        }

        public Builder setVipListener(DialogInterface.OnClickListener listener) {
            vipListener = listener;
            return this;
        }

        public VideoPlayTrailDialog create() {
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final VideoPlayTrailDialog dialog = new VideoPlayTrailDialog(context, R.style.confirm_dialog);
            View layout = inflate.inflate(R.layout.dialog_video_play_trail_finish, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT));

            Button buy = (Button)layout.findViewById(R.id.dialog_video_play_trail_buy);
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss(), so it still sees the dialog while it is
                    // showing.
                    buyListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    dialog.dismiss();
                }
            });
            ImageButton close = (ImageButton)layout.findViewById(R.id.dialog_video_play_trail_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    dialog.dismiss();
                }
            });

            LinearLayout vipll = (LinearLayout)layout.findViewById(R.id.dialog_video_play_trail_vip_ll);
            // Visibility is decided once inside create(). Setting a VIP listener afterwards does
            // not change a dialog that has already been built.
            if(vipListener == null){
                vipll.setVisibility(View.GONE);
            } else {
                vipll.setVisibility(View.VISIBLE);
                TextView vip = (TextView)layout.findViewById(R.id.dialog_video_play_trail_vip);
                vip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // BUTTON_NEUTRAL lets a shared listener tell VIP apart from buy (positive)
                        // and close (negative).
                        vipListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        dialog.dismiss();
                    }
                });
            }

            dialog.setContentView(layout);
            return dialog;
        }
    }
}

/*
 * A dialog with no title bar that shows an address and one button that dismisses it; touches
 * outside the dialog do not close it. The layout is inflated in field initializers, and setAddress
 * writes into that view.
 */
package com.teldeto.tianyi.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.teldeto.tianyi.R;

public class StudentClassHintAddressDialog extends Dialog implements View.OnClickListener {

    /**
     * Field initializers run right after Dialog's constructor, so getLayoutInflater is available
     * here, and the views exist before the constructor body wires the button.
     */
    private View contentView = getLayoutInflater().inflate(R.layout.student_class_address_hint, null);
    private TextView addressText = (TextView)contentView.findViewById(R.id.tv_address);
    private Button knowButton = (Button)contentView.findViewById(R.id.bt_know);

    public StudentClassHintAddressDialog(Context context) {
        this(context, R.style.student_class_dialog);
    }

    @SuppressLint("InflateParams")
	private StudentClassHintAddressDialog(Context context, int theme) {
        super(context, theme);
        knowButton.setOnClickListener(this);
        // requestWindowFeature has to be called before content is set, which is why it comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        super.setContentView(contentView);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // measure(0, 0) measures with unspecified size specs; the resulting height is only logged.
        contentView.measure(0, 0);
        Log.d("StudentClassHint", "measuredHeight:"+contentView.getMeasuredHeight());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_know:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Works before or after show(), because the text view exists from construction onward.
     */
    public void setAddress(String address) {
        addressText.setText(address);
    }
}

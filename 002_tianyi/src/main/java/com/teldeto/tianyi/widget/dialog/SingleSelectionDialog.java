/*
 * A bottom-anchored, full-width dialog that shows a NumberPicker over the labels of a map from
 * integer keys to strings, and reports the chosen key and label to a listener on OK. The public
 * constructor copies the map's values into displayValues in the map's iteration order and sets the
 * range to 0..size-1. onCreate then sizes the window, wires the buttons through initViews and
 * fills the picker through updatePicker. On OK, the picker index selects a label, which is mapped
 * back to its key by searching the map.
 */
package com.teldeto.tianyi.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;

import com.teldeto.tianyi.R;

import java.util.HashMap;
import java.util.Map;

public class SingleSelectionDialog extends Dialog
{
    private View contentView;

    private NumberPicker picker;
    private Button okButton;
    private Button cancelButton;

    public int minValue;
    public int maxValue;
    /**
     * The picker index shown first. It is read by updatePicker during onCreate, so it must be set
     * before the dialog is first shown for it to take effect.
     */
    public int selectedIndex;
    private Map<Integer, String> valueMap;
    private String[] displayValues;

    private OnConfirmListener listener;

    public SingleSelectionDialog(Activity context,
            Map<Integer, String> valueMap)
    {
        this(context, R.style.picture_selection_dialog);

        // A null map or one with fewer than two entries is replaced by the fixed map {0:"0",
        // 1:"1"}, and the caller's map is then ignored.
        if (valueMap == null || valueMap.size() < 2)
        {
            this.valueMap = new HashMap<Integer, String>();
            this.valueMap.put(0, "0");
            this.valueMap.put(1, "1");

            this.minValue = 0;
            this.maxValue = 1;
        }
        else
        {
            this.valueMap = valueMap;
            this.minValue = 0;
            this.maxValue = valueMap.size() - 1;
        }

        this.displayValues = new String[this.valueMap.size()];
        // Picker index i follows values() iteration order, so it need not equal key i; the key is
        // recovered on confirm.
        this.valueMap.values().toArray(this.displayValues);
    }

    private SingleSelectionDialog(Activity context, int theme)
    {
        super(context, theme);

        contentView = View.inflate(context, R.layout.view_gender_datedialog,
                null);

        this.picker = (NumberPicker) contentView.findViewById(R.id.np_gender);
        this.okButton = (Button) contentView.findViewById(R.id.bt_ok);
        this.cancelButton = (Button) contentView.findViewById(R.id.bt_cancel);
        super.setContentView(contentView);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Makes the window as wide as the default display; together with BOTTOM gravity, this
        // places the dialog as a bottom sheet.
        p.width = display.getWidth();
        getWindow().setAttributes(p);
        initViews();
        updatePicker();
    }

    public void updatePicker()
    {
        this.picker.setMaxValue(this.maxValue);
        this.picker.setMinValue(this.minValue);
        this.picker.setDisplayedValues(this.displayValues);
        // Set after the range, which would otherwise clamp it to 0.
        this.picker.setValue(this.selectedIndex);
    }

    public void initViews()
    {
        this.picker = (NumberPicker) contentView.findViewById(R.id.np_gender);
        this.okButton = (Button) contentView.findViewById(R.id.bt_ok);
        this.cancelButton = (Button) contentView.findViewById(R.id.bt_cancel);

        this.okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    // The index maps to a label, and the label maps to the first key in keySet
                    // order whose value equals it. For example, with {5:"A", 7:"B"}, picking "B"
                    // gives key 7. If labels are duplicated, the first key iterated wins.
                    String value = displayValues[picker.getValue()];
                    int key = 0;

                    if (valueMap.containsValue(value))
                    {
                        int index = 0;
                        for (int i : valueMap.keySet())
                        {
                            if (value.equals(valueMap.get(i)))
                            {
                                index = i;
                                break;
                            }
                        }

                        key = index;
                    }

                    listener.onConfirm(SingleSelectionDialog.this, key,
                            displayValues[picker.getValue()]);
                }

                // OK dismisses the dialog even when no listener is set.
                SingleSelectionDialog.this.dismiss();
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SingleSelectionDialog.this.dismiss();
            }
        });
    }

    public void setOnConfirmListener(OnConfirmListener listener)
    {
        this.listener = listener;
    }

    public interface OnConfirmListener
    {
        void onConfirm(Dialog dialog, int key, String result);
    }
}

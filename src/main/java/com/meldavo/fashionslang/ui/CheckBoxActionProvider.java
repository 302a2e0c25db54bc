/*
 * Supplies a menu action view holding a checkbox and relays its check changes to one listener as a
 * plain boolean. setChecked takes effect only after onCreateActionView has built the checkbox;
 * before that it is ignored.
 */
package com.meldavo.fashionslang.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.view.ActionProvider;

import com.meldavo.fashionslang.R;

public class CheckBoxActionProvider extends ActionProvider implements CheckBox.OnCheckedChangeListener {
    private Context context;
    private CheckBox checkbox;

    public CheckBoxActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    public interface OnClickListener {
        void onCheckedChanged(boolean isChecked);
    }
    private OnClickListener onClickListener;
    public void setOnClick(OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    @Override
    public View onCreateActionView() {
        // Inflated with a null parent, so the inflater applies no layout params from the root tag.
        View root = LayoutInflater.from(context).inflate(R.layout.checkbox_action_provider,null);
        checkbox = root.findViewById(R.id.checkbox);
        checkbox.setOnCheckedChangeListener(this);
        return root;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // CompoundButton also reports changes made by setChecked, so the listener hears
        // programmatic changes as well as taps.
        if (onClickListener != null) onClickListener.onCheckedChanged(isChecked);
    }

    public void setChecked(boolean isChecked){
        if (checkbox!=null) checkbox.setChecked(isChecked);
    }
}

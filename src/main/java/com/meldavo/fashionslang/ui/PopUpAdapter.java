/*
 * Fills a list with theme entries, showing each name and tinting a color button with the item's
 * color, and reports a tap on a row to the listener with that ThemeItem.
 */
package com.meldavo.fashionslang.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldavo.fashionslang.R;

import java.util.ArrayList;

public class PopUpAdapter extends ArrayAdapter<ThemeItem> {
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener{
        void onItemClick(ThemeItem themeItem);
    }

    public PopUpAdapter(@NonNull Context context, ArrayList<ThemeItem> arrayList, OnItemClickListener onItemClickListener) {
        // Resource id 0 is passed because getView inflates theme_item itself instead of relying on
        // ArrayAdapter's default layout.
        super(context, 0, arrayList);
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ThemeItem item = getItem(position);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view is reused as is; the click listener is set again below on each call so
        // it points at the current item.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.theme_item, parent, false);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check, so the adapter must be given a listener.
                onItemClickListener.onItemClick(item);
            }
        });

        TextView tv_name = convertView.findViewById(R.id.tv_name);
        ImageButton ib_color = convertView.findViewById(R.id.ib_color);

        tv_name.setText(item.name);
        ib_color.setColorFilter(item.color);

        return convertView;
    }
}

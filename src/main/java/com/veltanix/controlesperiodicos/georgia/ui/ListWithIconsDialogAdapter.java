/*
 * Adapter for an icon list dialog: each row uses the platform select_dialog_item layout, whose
 * text comes from the item's toString, with the item's icon drawn to the left of the text.
 */
package com.veltanix.controlesperiodicos.georgia.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ListWithIconsDialogAdapter extends ArrayAdapter<ListWithIconsDialogAdapterItem>
{
    public ListWithIconsDialogAdapter(Context context, List<ListWithIconsDialogAdapterItem> lstItems) {
        super(context, android.R.layout.select_dialog_item,
                android.R.id.text1, lstItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View result = super.getView(position, convertView, parent);
        TextView tv = (TextView) result.findViewById(android.R.id.text1);
        tv.setCompoundDrawablesWithIntrinsicBounds(this.getItem(position).icon, 0, 0, 0);
        // Add margin between image and text (support various screen densities)
        int dp5 = (int) (5 * getContext().getResources().getDisplayMetrics().density + 0.5f);
        tv.setCompoundDrawablePadding(dp5);

        return result;
    }
}

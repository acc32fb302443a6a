/*
 * Immutable list entry holding an id, the text shown through toString, and a drawable resource id
 * for its icon.
 */
package com.veltanix.controlesperiodicos.georgia.ui;

public class ListWithIconsDialogAdapterItem {
    public final int id;
    public final String text;
    public final int icon;

    public ListWithIconsDialogAdapterItem(int id, String text, Integer icon) {
        this.id = id;
        this.text = text;
        this.icon = icon;
    }

    @Override
    public String toString() {
        return text;
    }
}

/*
 * Binds a list of ShowItem rows. Each row shows the item's icon through ImageLoadHelper and a
 * toggle that is checked only when the item's title equals the selected show id read at
 * construction. Row views are recycled, with their child views cached in a ViewHolder stored as
 * the row's tag.
 */
package com.tm.mdr.flash.light.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import cn.arfa.flashlight.R;

import com.flashcall.app.lib.core.config.ConfigManager;
import com.flashcall.app.lib.core.config.ShowItem;
import com.flashcall.app.lib.core.common.ImageLoadHelper;
import com.c.a.a.a.f.Logger;

import java.util.ArrayList;

public class SelectableItemAdapter extends ArrayAdapter<ShowItem> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<ShowItem> items = new ArrayList<>();
    /**
     * Read once in the constructor. Later changes to selectedShowId do not change which toggle is
     * checked until a new adapter is built, even though getView logs the current value.
     */
    private String selectedValue;

    public SelectableItemAdapter(Context context, int layoutResourceId, ArrayList<ShowItem> objects) {
        super(context, layoutResourceId, objects);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.items = objects;
        this.selectedValue = ConfigManager.getSettings().selectedShowId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.debug("getView" + ConfigManager.getSettings().selectedShowId);
        View row = convertView;
        ViewHolder holder;
        // A fresh row is inflated and its views looked up once. Recycled rows reuse the holder
        // from the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) row.findViewById(R.id.fi);
            holder.toggle = (ToggleButton) row.findViewById(R.id.fj);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // Stores the row's title on the toggle, so the toggle carries which item it stands for.
        holder.toggle.setTag(items.get(position).title);
        // A null title is never checked. For example, with selectedValue "x", an item titled "x"
        // is checked and all others are not.
        if (items.get(position).title != null && items.get(position).title.equals(selectedValue)) {
            holder.toggle.setChecked(true);
        } else {
            // Unchecking explicitly is needed because a recycled row keeps whatever checked state
            // its previous item left.
            holder.toggle.setChecked(false);
        }
        ImageLoadHelper.loadImage(items.get(position).icon, holder.icon);
        return row;
    }

    private class ViewHolder {
        ImageView icon;
        ToggleButton toggle;
    }
}

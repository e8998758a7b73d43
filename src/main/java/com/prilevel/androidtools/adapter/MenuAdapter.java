/*
 * Supplies the rows of a list-style menu from a list of MenuItemHolder entries. getView inflates
 * the menu_item layout once per recycled row and caches its icon, title and badge views in a
 * ViewHolder stored as the view's tag. It then fills them from the item at that position. setCount
 * turns an item's count into badge text and picks a text size from the number of digits. The
 * constructor keeps the given list as is, so getCount, getItem and getItemId read that same list.
 */
package com.prilevel.androidtools.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevel.androidtools.R;
import com.prilevel.androidtools.holder.MenuItemHolder;

import java.util.List;

public class MenuAdapter extends MainMenuAdapter {
    private List<MenuItemHolder> list;
    private Context context;

    /**
     * Constructor
     */
    public MenuAdapter(final Context context, final List<MenuItemHolder> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {

        return this.list.size();
    }

    @Override
    public Object getItem(final int position) {

        return this.list.get(position);
    }

    @Override
    public long getItemId(final int position) {

        // The id comes from the holder itself, not from the position, so it stays with an item if
        // the list order changes.
        return this.list.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        MenuItemHolder item = null;
        // A position past the end leaves item null, and the row is then returned without being
        // filled.
        if (position < this.list.size()) {
            item = this.list.get(position);
        }
        final ViewHolder viewHolder;
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.menu_item, null);
            viewHolder = new ViewHolder();

            viewHolder.imageView = convertView.findViewById(R.id.imageView1);
            viewHolder.textView = convertView.findViewById(R.id.textView1);
            viewHolder.textNew = convertView.findViewById(R.id.textNew);
            // The holder is kept in the tag so that a recycled convertView skips the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (item == null) {
            return convertView;
        }
        if (item.getDrawable() != null) {
            viewHolder.imageView.setImageDrawable(item.getDrawable());
        }
        // The layout may lack the badge view, so it is checked for null. A count of zero or less
        // hides it with INVISIBLE, which keeps its space in the row.
        if (viewHolder.textNew != null) {
            if (item.getCount() > 0) {
                setCount(viewHolder.textNew, item.getCount());
                viewHolder.textNew.setVisibility(View.VISIBLE);
            } else {
                viewHolder.textNew.setVisibility(View.INVISIBLE);
            }
        }
        viewHolder.textView.setText(item.getTitleId());
        return convertView;
    }

    /**
     * Set the notifications count
     */
    private void setCount(final TextView textView, final int count) {
        // The plain number is set first and replaced for large counts. For example, 5 shows "5" at
        // the very big size, 42 shows "42" at the big size, and 150 shows "99+" at the medium
        // size.
        textView.setText(String.valueOf(count));
        if (count > 99) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.count_text_size_medium));
            textView.setText("99+");
        } else if (count > 9) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.count_text_size_big));
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.count_text_size_very_big));
        }

    }

    private static class ViewHolder {
        private ImageView imageView;
        private TextView textView;
        private TextView textNew;
    }
}

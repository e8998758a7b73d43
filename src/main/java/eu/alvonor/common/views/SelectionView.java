package eu.alvonor.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import eu.alvonor.common.databinding.KevinViewSelectionBinding;

/**
 * A row to pick something with: image, title and arrow (kevin_view_selection), inflated into this
 * view.
 */
public class SelectionView extends LinearLayout {

    public SelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        KevinViewSelectionBinding.inflate(LayoutInflater.from(context), this);
    }
}

/*
 * Configures a RecyclerView as a grid and adds divider decorations drawn from a drawable the
 * caller passes in. The column count comes from the grid_columns integer resource. It also
 * attaches a progress view as the empty view and sets the adapter. The five-argument overload
 * forwards to the six-argument one with VISIBLE, and getDivider builds each decoration.
 */
package org.zennodor.android.helper;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ItemDecoration;

import com.prilevel.androidtools.ui.RecyclerView;

import java.util.Objects;

import org.zennodor.R;

public class RecyclerViewBuilder {

  public void build(
      Context context,
      RecyclerView recyclerView,
      View viewProgress,
      int divider,
      Adapter<?> adapter) {
    // By default the progress view starts out shown.
    build(context, recyclerView, viewProgress, divider, adapter, View.VISIBLE);
  }

  public void build(
      Context context,
      RecyclerView recyclerView,
      View viewProgress,
      int divider,
      Adapter<?> adapter,
      int progressVisibility) {
    // With 1 column only the vertical divider is added. With 2 or more columns the horizontal one
    // is added too, so a two-column grid gets two decorations.
    int columns = context.getResources().getInteger(R.integer.grid_columns);

    recyclerView.setLayoutManager(new GridLayoutManager(context, columns));
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.addItemDecoration(getDivider(context, divider, DividerItemDecoration.VERTICAL));
    recyclerView.setEmptyView(viewProgress);
    recyclerView.setEmptyViewAnimId(R.anim.list_item_animation_fall_down);
    recyclerView.setAdapter(adapter);
    recyclerView.setHasFixedSize(true);

    // Keeps up to 15 spare views of view type 0 for reuse.
    recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 15);

    if (viewProgress != null) {
      viewProgress.setVisibility(progressVisibility);
    }

    if (columns > 1) {
      recyclerView.addItemDecoration(
          getDivider(context, divider, DividerItemDecoration.HORIZONTAL));
    }
  }

  private ItemDecoration getDivider(Context context, int drawable, int orientation) {
    DividerItemDecoration divider = new DividerItemDecoration(context, orientation);
    // Throws NullPointerException when the drawable resource cannot be loaded, instead of leaving
    // the decoration without a drawable.
    divider.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(context, drawable)));
    return divider;
  }
}

/*
 * Binds the selection layout's three child views, an arrow image, a main image and a title text,
 * into one object that exposes them as fields. `inflate` places the layout's views directly inside
 * a required parent, then binds that parent. As a result, the binding's root is the parent itself
 * and not a new view. `bind` looks up each child by id and builds the binding only when all three
 * are found. Otherwise it throws, naming the missing id.
 */
package eu.alvonor.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.alvonor.common.R;

public final class KevinViewSelectionBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView arrowView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView titleView;

  private KevinViewSelectionBinding(@NonNull View rootView, @NonNull ImageView arrowView,
      @NonNull ImageView imageView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.arrowView = arrowView;
    this.imageView = imageView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static KevinViewSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent must be non-null because the inflated views are added to it and the parent then
    // serves as the binding root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Inflating with a parent attaches the layout's views as children of that parent, so `bind` is
    // given the parent rather than a separate inflated root.
    inflater.inflate(R.layout.kevin_view_selection, parent);
    return bind(parent);
  }

  @NonNull
  public static KevinViewSelectionBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order. The first missing view breaks out of the block with `id` still
    // holding that view's id, which is then turned into a resource name for the message. For
    // example, if the arrow is found but the image is not, the exception names `image_view`.
    missingId: {
      id = R.id.arrow_view;
      ImageView arrowView = ViewBindings.findChildViewById(rootView, id);
      if (arrowView == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new KevinViewSelectionBinding(rootView, arrowView, imageView, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * View binding for the country list-item layout, a ConstraintLayout root with two images and a
 * text view. The inflate overloads build the item and hand its root to bind. bind resolves the
 * three ids in order and throws a NullPointerException naming the first one it cannot find.
 */
package eu.alvonor.accounts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.alvonor.accounts.R;

public final class KevinViewCountryListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrowView;

  @NonNull
  public final ImageView countryFlagImageView;

  @NonNull
  public final TextView countryTextView;

  private KevinViewCountryListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView arrowView, @NonNull ImageView countryFlagImageView,
      @NonNull TextView countryTextView) {
    this.rootView = rootView;
    this.arrowView = arrowView;
    this.countryFlagImageView = countryFlagImageView;
    this.countryTextView = countryTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KevinViewCountryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating a detached item with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KevinViewCountryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params here; false keeps the inflater from
    // attaching, so root is always the item's own view.
    View root = inflater.inflate(R.layout.kevin_view_country_list_item, parent, false);
    if (attachToParent) {
      // Adding the view by hand keeps the return value the item root, and this step needs a
      // non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KevinViewCountryListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // With only the flag image missing, arrow_view passes, id becomes country_flag_image_view, and
    // the break reports that name.
    missingId: {
      id = R.id.arrow_view;
      ImageView arrowView = ViewBindings.findChildViewById(rootView, id);
      if (arrowView == null) {
        break missingId;
      }

      id = R.id.country_flag_image_view;
      ImageView countryFlagImageView = ViewBindings.findChildViewById(rootView, id);
      if (countryFlagImageView == null) {
        break missingId;
      }

      id = R.id.country_text_view;
      TextView countryTextView = ViewBindings.findChildViewById(rootView, id);
      if (countryTextView == null) {
        break missingId;
      }

      // The cast means bind accepts only a ConstraintLayout root.
      return new KevinViewCountryListItemBinding((ConstraintLayout) rootView, arrowView,
          countryFlagImageView, countryTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

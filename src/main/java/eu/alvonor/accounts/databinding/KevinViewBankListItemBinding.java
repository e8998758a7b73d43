/*
 * View binding for the bank list-item layout, whose root is a ConstraintLayout with an image and a
 * title. inflate creates the layout, optionally attaches it to a parent, and passes the new root
 * to bind. bind checks both ids and throws a NullPointerException naming the first missing one.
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

public final class KevinViewBankListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bankImageView;

  @NonNull
  public final TextView bankTitleView;

  private KevinViewBankListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bankImageView, @NonNull TextView bankTitleView) {
    this.rootView = rootView;
    this.bankImageView = bankImageView;
    this.bankTitleView = bankTitleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KevinViewBankListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is inflated with no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KevinViewBankListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the item root itself; the parent, when given,
    // only supplies layout params, and attaching happens below.
    View root = inflater.inflate(R.layout.kevin_view_bank_list_item, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KevinViewBankListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.bank_image_view;
      ImageView bankImageView = ViewBindings.findChildViewById(rootView, id);
      if (bankImageView == null) {
        break missingId;
      }

      id = R.id.bank_title_view;
      TextView bankTitleView = ViewBindings.findChildViewById(rootView, id);
      if (bankTitleView == null) {
        break missingId;
      }

      // The cast requires the bound view to be a ConstraintLayout.
      return new KevinViewBankListItemBinding((ConstraintLayout) rootView, bankImageView,
          bankTitleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

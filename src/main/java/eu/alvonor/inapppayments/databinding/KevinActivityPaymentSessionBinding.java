/*
 * Binds the payment session screen, whose root must be a `CoordinatorLayout`, exposing its loading
 * `ProgressBar` and the `FrameLayout` used as the main container. Unlike a merge-style binding,
 * `inflate` creates a standalone root and can optionally add it to a parent. `bind` looks up both
 * children by id and throws a `NullPointerException` naming the first one that is absent.
 */
package eu.alvonor.inapppayments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.alvonor.inapppayments.R;

public final class KevinActivityPaymentSessionBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final FrameLayout mainRouterContainer;

  private KevinActivityPaymentSessionBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ProgressBar loadingView, @NonNull FrameLayout mainRouterContainer) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.mainRouterContainer = mainRouterContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KevinActivityPaymentSessionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the caller owns the returned root and
    // must add it to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KevinActivityPaymentSessionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached so that the call returns the layout's own root.
    // Attaching is then done separately below. The parent is still passed so its layout parameters
    // can be applied.
    View root = inflater.inflate(R.layout.kevin_activity_payment_session, parent, false);
    if (attachToParent) {
      // When `attachToParent` is true, the parent must be non-null, because `addView` is called on
      // it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KevinActivityPaymentSessionBinding bind(@NonNull View rootView) {
    int id;
    // Each missing child breaks out with `id` set to that child's id. The loading view is checked
    // first, so if both children are absent the message names `loading_view`.
    missingId: {
      id = R.id.loading_view;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.main_router_container;
      FrameLayout mainRouterContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainRouterContainer == null) {
        break missingId;
      }

      // The root is cast unchecked. Calling `bind` on a view that is not a `CoordinatorLayout`
      // throws a `ClassCastException` after both children have been found.
      return new KevinActivityPaymentSessionBinding((CoordinatorLayout) rootView, loadingView,
          mainRouterContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

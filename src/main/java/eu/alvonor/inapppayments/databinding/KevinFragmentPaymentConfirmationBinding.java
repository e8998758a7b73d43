/*
 * Binds the payment confirmation layout: a toolbar, a `WebView` for the confirmation page, and a
 * progress bar. `inflate` adds the layout's views straight into a required parent and then binds
 * that parent, so the parent serves as the binding root. `bind` needs all three children to be
 * present and otherwise throws, naming the first missing id.
 */
package eu.alvonor.inapppayments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.alvonor.inapppayments.R;

public final class KevinFragmentPaymentConfirmationBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Toolbar actionBar;

  @NonNull
  public final WebView confirmationWebView;

  @NonNull
  public final ProgressBar progressView;

  private KevinFragmentPaymentConfirmationBinding(@NonNull View rootView,
      @NonNull Toolbar actionBar, @NonNull WebView confirmationWebView,
      @NonNull ProgressBar progressView) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.confirmationWebView = confirmationWebView;
    this.progressView = progressView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static KevinFragmentPaymentConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because the layout's views become its children and the parent is what
    // gets bound.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaching during inflation adds the views to `parent` and returns the parent, which is why
    // the next line binds `parent`.
    inflater.inflate(R.layout.kevin_fragment_payment_confirmation, parent);
    return bind(parent);
  }

  @NonNull
  public static KevinFragmentPaymentConfirmationBinding bind(@NonNull View rootView) {
    int id;
    // Children are checked in the order toolbar, web view, progress bar. On the first miss, `id`
    // keeps that child's id for the exception message, so a layout missing only the web view
    // reports `confirmation_web_view`.
    missingId: {
      id = R.id.action_bar;
      Toolbar actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.confirmation_web_view;
      WebView confirmationWebView = ViewBindings.findChildViewById(rootView, id);
      if (confirmationWebView == null) {
        break missingId;
      }

      id = R.id.progress_view;
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      // Unlike the session binding, the root is kept as a plain `View`, so any parent type is
      // accepted here.
      return new KevinFragmentPaymentConfirmationBinding(rootView, actionBar, confirmationWebView,
          progressView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

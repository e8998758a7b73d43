/*
 * View binding for the account-linking fragment layout, exposing its progress bar, web view and
 * toolbar. inflate adds the layout's content straight into the given parent and then binds against
 * that parent, so getRoot returns the parent itself. bind checks the three ids in order and
 * throws, naming the first one missing.
 */
package eu.alvonor.accounts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.alvonor.accounts.R;

public final class KevinFragmentAccountLinkingBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ProgressBar accountLinkProgressView;

  @NonNull
  public final WebView accountLinkWebView;

  @NonNull
  public final Toolbar actionBar;

  private KevinFragmentAccountLinkingBinding(@NonNull View rootView,
      @NonNull ProgressBar accountLinkProgressView, @NonNull WebView accountLinkWebView,
      @NonNull Toolbar actionBar) {
    this.rootView = rootView;
    this.accountLinkProgressView = accountLinkProgressView;
    this.accountLinkWebView = accountLinkWebView;
    this.actionBar = actionBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static KevinFragmentAccountLinkingBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at runtime, so a null parent is rejected explicitly
    // before inflating into it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent, which is why bind then
    // searches parent for the ids.
    inflater.inflate(R.layout.kevin_fragment_account_linking, parent);
    return bind(parent);
  }

  @NonNull
  public static KevinFragmentAccountLinkingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.account_link_progress_view;
      ProgressBar accountLinkProgressView = ViewBindings.findChildViewById(rootView, id);
      if (accountLinkProgressView == null) {
        break missingId;
      }

      id = R.id.account_link_web_view;
      WebView accountLinkWebView = ViewBindings.findChildViewById(rootView, id);
      if (accountLinkWebView == null) {
        break missingId;
      }

      id = R.id.action_bar;
      Toolbar actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      // No cast is applied here, so any View may serve as the root.
      return new KevinFragmentAccountLinkingBinding(rootView, accountLinkProgressView,
          accountLinkWebView, actionBar);
    }
    // id still holds the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

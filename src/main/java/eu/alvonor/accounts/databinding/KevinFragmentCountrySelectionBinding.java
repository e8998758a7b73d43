/*
 * View binding for the country-selection fragment layout with four required child views. inflate
 * attaches the layout's content to the given parent and binds against that parent, which becomes
 * the root. bind looks the ids up in a fixed order and throws a NullPointerException naming the
 * first one missing.
 */
package eu.alvonor.accounts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.alvonor.accounts.R;

public final class KevinFragmentCountrySelectionBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView countriesRecyclerView;

  @NonNull
  public final TextView countriesTitleView;

  /**
   * Held as a plain View, so any view class with this id satisfies the lookup.
   */
  @NonNull
  public final View kevinWindowHandle;

  @NonNull
  public final ProgressBar progressView;

  private KevinFragmentCountrySelectionBinding(@NonNull View rootView,
      @NonNull RecyclerView countriesRecyclerView, @NonNull TextView countriesTitleView,
      @NonNull View kevinWindowHandle, @NonNull ProgressBar progressView) {
    this.rootView = rootView;
    this.countriesRecyclerView = countriesRecyclerView;
    this.countriesTitleView = countriesTitleView;
    this.kevinWindowHandle = kevinWindowHandle;
    this.progressView = progressView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static KevinFragmentCountrySelectionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Null is rejected explicitly because @NonNull is not enforced at runtime.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaching to parent here is why bind searches parent, not a separately inflated view.
    inflater.inflate(R.layout.kevin_fragment_country_selection, parent);
    return bind(parent);
  }

  @NonNull
  public static KevinFragmentCountrySelectionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.countries_recycler_view;
      RecyclerView countriesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (countriesRecyclerView == null) {
        break missingId;
      }

      id = R.id.countries_title_view;
      TextView countriesTitleView = ViewBindings.findChildViewById(rootView, id);
      if (countriesTitleView == null) {
        break missingId;
      }

      id = R.id.kevin_window_handle;
      // The lookup is typed View, so only a missing id can fail this step.
      View kevinWindowHandle = ViewBindings.findChildViewById(rootView, id);
      if (kevinWindowHandle == null) {
        break missingId;
      }

      id = R.id.progress_view;
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      // rootView is stored uncast, so getRoot returns whatever view was bound.
      return new KevinFragmentCountrySelectionBinding(rootView, countriesRecyclerView,
          countriesTitleView, kevinWindowHandle, progressView);
    }
    // id still holds the failing lookup; when only the progress bar is absent, for example, the
    // message gives the full progress_view resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * View binding for the bank-selection fragment layout, holding thirteen required views in public
 * final fields. inflate adds the layout's content into the given parent and binds against that
 * parent, so the parent becomes the root. bind resolves each id in a fixed order and throws a
 * NullPointerException naming the first id it cannot find, so a partly built binding is never
 * returned.
 */
package eu.alvonor.accounts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.alvonor.accounts.R;
import eu.alvonor.common.views.SelectionView;

public final class KevinFragmentBankSelectionBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Toolbar actionBar;

  @NonNull
  public final TextView bankSelectionLabel;

  @NonNull
  public final RecyclerView banksRecyclerView;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final TextView countrySelectionLabel;

  @NonNull
  public final SelectionView countrySelectionView;

  /**
   * A ConstraintLayout Group, which sets the visibility of the views it references rather than
   * drawing content of its own.
   */
  @NonNull
  public final Group emptyStateGroup;

  @NonNull
  public final ImageView emptyStateIcon;

  @NonNull
  public final TextView emptyStateSubtitle;

  @NonNull
  public final TextView emptyStateTitle;

  @NonNull
  public final ProgressBar progressView;

  @NonNull
  public final TextView termsText;

  private KevinFragmentBankSelectionBinding(@NonNull View rootView, @NonNull Toolbar actionBar,
      @NonNull TextView bankSelectionLabel, @NonNull RecyclerView banksRecyclerView,
      @NonNull LinearLayout bottomContainer, @NonNull Button continueButton,
      @NonNull TextView countrySelectionLabel, @NonNull SelectionView countrySelectionView,
      @NonNull Group emptyStateGroup, @NonNull ImageView emptyStateIcon,
      @NonNull TextView emptyStateSubtitle, @NonNull TextView emptyStateTitle,
      @NonNull ProgressBar progressView, @NonNull TextView termsText) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.bankSelectionLabel = bankSelectionLabel;
    this.banksRecyclerView = banksRecyclerView;
    this.bottomContainer = bottomContainer;
    this.continueButton = continueButton;
    this.countrySelectionLabel = countrySelectionLabel;
    this.countrySelectionView = countrySelectionView;
    this.emptyStateGroup = emptyStateGroup;
    this.emptyStateIcon = emptyStateIcon;
    this.emptyStateSubtitle = emptyStateSubtitle;
    this.emptyStateTitle = emptyStateTitle;
    this.progressView = progressView;
    this.termsText = termsText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static KevinFragmentBankSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not checked at runtime, so a null parent is turned into an
    // explicit exception named after the parameter.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This inflate overload attaches the content to parent, which is why bind is given parent
    // rather than a new root view.
    inflater.inflate(R.layout.kevin_fragment_bank_selection, parent);
    return bind(parent);
  }

  @NonNull
  public static KevinFragmentBankSelectionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step sets id before its lookup, so when a lookup returns null the break leaves id
    // pointing at exactly that view. For example, if the continue button is absent, the message
    // names the continue_button resource and the later ids are never checked.
    missingId: {
      id = R.id.action_bar;
      Toolbar actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.bank_selection_label;
      TextView bankSelectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (bankSelectionLabel == null) {
        break missingId;
      }

      id = R.id.banks_recycler_view;
      RecyclerView banksRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (banksRecyclerView == null) {
        break missingId;
      }

      id = R.id.bottom_container;
      LinearLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.continue_button;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.country_selection_label;
      TextView countrySelectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (countrySelectionLabel == null) {
        break missingId;
      }

      // findChildViewById is generic, so the result is cast to the declared type on assignment; a
      // view with this id of another class throws ClassCastException instead of reaching the null
      // check.
      id = R.id.country_selection_view;
      SelectionView countrySelectionView = ViewBindings.findChildViewById(rootView, id);
      if (countrySelectionView == null) {
        break missingId;
      }

      id = R.id.empty_state_group;
      Group emptyStateGroup = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateGroup == null) {
        break missingId;
      }

      id = R.id.empty_state_icon;
      ImageView emptyStateIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateIcon == null) {
        break missingId;
      }

      id = R.id.empty_state_subtitle;
      TextView emptyStateSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateSubtitle == null) {
        break missingId;
      }

      id = R.id.empty_state_title;
      TextView emptyStateTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateTitle == null) {
        break missingId;
      }

      // progress_view is also looked up by the country-selection binding, so both layouts use the
      // same id name.
      id = R.id.progress_view;
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      // terms_text is the last lookup, so it is reached only when all earlier views were found.
      id = R.id.terms_text;
      TextView termsText = ViewBindings.findChildViewById(rootView, id);
      if (termsText == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, which matches the lookup order above.
      return new KevinFragmentBankSelectionBinding(rootView, actionBar, bankSelectionLabel,
          banksRecyclerView, bottomContainer, continueButton, countrySelectionLabel,
          countrySelectionView, emptyStateGroup, emptyStateIcon, emptyStateSubtitle,
          emptyStateTitle, progressView, termsText);
    }
    // getResourceName expands the numeric id into its package:type/name form for a readable
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

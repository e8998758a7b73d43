/*
 * View binding for the account-linking activity layout, whose root is a CoordinatorLayout holding
 * a ProgressBar and a FrameLayout. Both inflate overloads build the layout and pass its root to
 * bind. bind resolves each child by id in a fixed order and throws a NullPointerException naming
 * the first id it cannot find, so a binding is created only when every view is present.
 */
package eu.alvonor.accounts.databinding;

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

import eu.alvonor.accounts.R;

public final class KevinActivityAccountLinkingBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final ProgressBar loadingView;

    @NonNull
    public final FrameLayout mainRouterContainer;

    private KevinActivityAccountLinkingBinding(@NonNull CoordinatorLayout rootView,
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
    public static KevinActivityAccountLinkingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static KevinActivityAccountLinkingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root gets layout params from it, and attaching is done
        // separately below, so the returned root is the inflated view, never the parent.
        View root = inflater.inflate(R.layout.kevin_activity_account_linking, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static KevinActivityAccountLinkingBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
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

            // bind casts the root to CoordinatorLayout, so it must be given the root of this
            // layout.
            return new KevinActivityAccountLinkingBinding((CoordinatorLayout) rootView, loadingView,
                    mainRouterContainer);
        }
        // The id left by the break is turned into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

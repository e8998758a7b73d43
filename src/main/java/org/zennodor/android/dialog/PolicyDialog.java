/*
 * Shows a web page loaded from the policy URL constant inside a dialog titled with the app name
 * and version name. The WebView gets a client that decides per request whether a link loads inside
 * the view, and a close button wired to the params click listener.
 */
package org.zennodor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.zennodor.BuildConfigHelper;
import org.zennodor.R;
import org.zennodor.constants.MainConstants;

public class PolicyDialog extends MainDialog {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The title is built before the params check, so it is computed even when the dialog stays
		// empty.
		String title = getString(R.string.app_name) + " v" +
						BuildConfigHelper.getInstance().getVersionName();
		AlertDialog.Builder builder = createDialog();

		if (getDialogParams() != null) {
			builder.setView(getWebView(getContext()));
			builder.setTitle(title);
			builder.setPositiveButton(R.string.close, getDialogParams().getOnClickListener());
		}

		return builder.create();
	}


	private WebView getWebView(final Context context)
	{
		WebView webView = new WebView(context);

		// Draws in software and on a transparent background so the page blends into the dialog.
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.loadUrl(MainConstants.POLICY_URL);
		// With a client set, links that the client does not block open inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.setBackgroundColor(Color.TRANSPARENT);

		return webView;
	}


	/**
	 * Returning true stops the WebView from loading the request; returning false lets it load in
	 * place.
	 */
	private static class WebViewClient extends android.webkit.WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(
						WebView view, WebResourceRequest request)
		{
			String path = request.getUrl()
							.getPath();

			// A load is blocked only when the URL path contains both the domain constant and the
			// driver policy path; both tests look at the path, not the host.
			return path != null && path.contains(
							MainConstants.DOMAIN) && path.contains("public/privacy-policy/driver");
		}
	}

}

/*
 * Requests a password for a username and phone with a GET request. Both values are sent in the
 * query string of the get-password path.
 */
package org.zennodor.http.request;

import android.content.Context;
import android.net.Uri;

import com.prilevel.androidtools.interfaces.HttpRequest;

public class GetPasswordRequest extends Request {

    private final String username;
    private final String phone;

    public GetPasswordRequest(Context context, String username, String phone) {
        super(context);

        this.username = username;
        this.phone = phone;
    }

    @Override
    public HttpRequest.METHOD getMethod() {
        return HttpRequest.METHOD.GET;
    }

    @Override
    protected String getEndpoint() {
        // The query is assembled by hand, so Uri.encode is what escapes characters such as & or
        // spaces that would otherwise split the parameters.
        return "/get-password" + String.format("?username=%s&phone=%s", Uri.encode(username), Uri.encode(phone));
    }
}

/*
 * Describes one HTTP call for HttpHelper: its method, URL, headers and optional request body.
 */
package com.prilevel.androidtools.interfaces;

import okhttp3.Headers;
import okhttp3.RequestBody;

public interface HttpRequest {

    enum METHOD {GET, POST, PUT, DELETE}

    RequestBody getRequest();

    METHOD getMethod();

    Headers getHeaders();

    String getUrl();
}

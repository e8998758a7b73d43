/*
 * Checks the app's OAuth token handling on the device against the test server, whose token expiry
 * the tests control. It covers a refused call that triggers a refresh and a retry, a retry that is
 * refused again, getToken refreshing only an expired stored token, and a single OAuth2Client doing
 * a refresh and then a password grant.
 */
package com.prilevel.androidtools.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.prilevel.androidtools.controller.OAuthController;
import com.prilevel.androidtools.controller.PreferencesController;
import com.prilevel.androidtools.oauth2.OAuth2Client;
import com.prilevel.androidtools.oauth2.Token;

import org.junit.Test;
import org.zennodor.DeviceTest;
import org.zennodor.android.activity.MainActivity;
import org.zennodor.http.answer.UserinfoAnswer;
import org.zennodor.http.oauth.OAuthAccessTokenRequest;
import org.zennodor.http.request.UserinfoRequest;

public class HttpHelperTest extends DeviceTest {

    /**
     * Reads the token saved in preferences afresh on each call, so it sees any refresh done since
     * the last read.
     */
    private Token stored() {
        return new PreferencesController(app).getOAuthToken();
    }

    @Test
    public void expiredBearerIsRefreshedAndTheCallRetried() {
        signIn("driver2", "pass2", 3);
        Token before = stored();
        assertFalse(before.isExpired());
        // Only the server's copy expires, so the app still holds a token it takes as valid; the
        // launched screen's first refused call must cause the refresh.
        server.expireTokens();
        launch(MainActivity.class);
        assertNotEquals(before.getAccessToken(), stored().getAccessToken());
    }

    @Test
    public void secondRefusalAfterTheRefreshReachesTheAnswer() {
        // With a lifetime of 0, every token issued, including the refreshed one, is already
        // expired, so the retried call is refused again and get returns null.
        server.setTokenLifetime(0);
        signIn("driver2", "pass2", 3);
        Token before = stored();
        assertTrue(before.isExpired());
        JsonObject userinfo = HttpHelper.getInstance().get(app, new UserinfoRequest(app), new UserinfoAnswer(app));
        assertNull(userinfo);
        assertNotEquals(before.getAccessToken(), stored().getAccessToken());
    }

    @Test
    public void storedTokenIsRefreshedOnlyWhenExpired() {
        // none saved yet: nothing to refresh
        assertNull(OAuthController.getInstance().getToken(app));
        server.setTokenLifetime(0);
        signIn("driver2", "pass2", 3);
        Token expired = stored();
        // A non-zero lifetime from here on means the token getToken gets by refreshing is valid.
        server.setTokenLifetime(3600);
        Token fresh = OAuthController.getInstance().getToken(app);
        assertNotEquals(expired.getAccessToken(), fresh.getAccessToken());
        assertEquals(fresh.getAccessToken(), stored().getAccessToken());
        assertFalse(stored().isExpired());
        // The second getToken returns the same token, since a stored token that is not expired is
        // not refreshed.
        assertEquals(fresh.getAccessToken(), OAuthController.getInstance().getToken(app).getAccessToken());
        assertNotNull(HttpHelper.getInstance().get(app, new UserinfoRequest(app), new UserinfoAnswer(app)));
    }

    @Test
    public void oneTokenClientRefreshesAndThenSignsInWithThePassword() throws Exception {
        signIn("driver2", "pass2", 3);
        OAuthAccessTokenRequest request = new OAuthAccessTokenRequest("driver2", "pass2");
        OAuth2Client client = OAuth2Client.builder().clientId(request.getClientId()).clientSecret(request.getClientSecret())
                .url(request.getUrl()).username("driver2").password("pass2").build();
        // The same client first refreshes with the stored refresh token and then signs in again
        // with the username and password given to its builder.
        assertTrue(client.refreshAccessToken(stored().getRefreshToken()).isSuccessful());
        assertTrue(client.requestAccessToken().isSuccessful());
    }
}

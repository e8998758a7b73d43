/*
 * Carries a username and password for a password grant and builds the token URL from the
 * GET_ACCESS_TOKEN path through Functions; the client id and secret come from the OAuthRequest
 * parent.
 */
package org.zennodor.http.oauth;

import com.prilevel.androidtools.interfaces.oauth.OAuthAuthorize;

import org.zennodor.Functions;
import org.zennodor.constants.MainConstants;

/**
 * Password grant: sends the driver's username and password to the access-token path.
 */
public class OAuthAccessTokenRequest extends OAuthRequest implements OAuthAuthorize
{
	private String username;
	private String password;

	public OAuthAccessTokenRequest(String username, String password)
	{
		this.username = username;
		this.password = password;
	}

	@Override
	public String getUsername()
	{
		return username;
	}

	@Override
	public String getPassword()
	{
		return password;
	}

	@Override
	public String getUrl()
	{
		// Built anew on each call rather than stored, so it follows whatever Functions returns at
		// that moment.
		return Functions.getInstance().getUrl(MainConstants.GET_ACCESS_TOKEN);
	}
}

/*
 * Refresh-token request: it holds the Token to renew and targets the /oauth2/token path, resolved
 * to a full URL by Functions. The client id, secret, headers and null defaults come from
 * OAuthRequest.
 */
package org.zennodor.http.oauth;

import com.prilevel.androidtools.interfaces.oauth.OAuthToken;
import com.prilevel.androidtools.oauth2.Token;

import org.zennodor.Functions;

public class OAuthRefreshTokenRequest extends OAuthRequest implements OAuthToken
{
	private Token token;

	public OAuthRefreshTokenRequest(Token token)
	{
		this.token = token;
	}

	@Override
	public Token getToken()
	{
		return token;
	}

	@Override
	public String getUrl()
	{
		return Functions.getInstance().getUrl("/oauth2/token");
	}
}

/*
 * Shared base for OAuth requests: the client id and secret come from BuildConfigHelper, and grant
 * type, parameters and scope return null unless a subclass overrides them.
 */
package org.zennodor.http.oauth;

import java.util.HashMap;
import java.util.Map;

import org.zennodor.BuildConfigHelper;

abstract class OAuthRequest implements com.prilevel.androidtools.interfaces.oauth.OAuthRequest
{
	@Override
	public String getClientId()
	{
		return BuildConfigHelper.getInstance().getOauthClientId();
	}

	@Override
	public String getClientSecret()
	{
		return BuildConfigHelper.getInstance().getOauthClientSecret();
	}

	/**
	 * Each call returns a new empty HashMap, so headers a caller adds do not carry over to later
	 * calls.
	 */
	@Override
	public Map<String, String> getHeaders()
	{
		return new HashMap<>();
	}

	@Override
	public String getGrantType()
	{
		return null;
	}

	@Override
	public Map<String, String> getParameters()
	{
		return null;
	}

	@Override
	public String getScope()
	{
		return null;
	}
}

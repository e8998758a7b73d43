/*
 * Declares the build and connection settings the app reads: version, debug flag, HTTPS and socket
 * hosts and ports, OAuth client credentials, policy domain and API key. One implementation is held
 * in a static slot. `getInstance` returns null until `setInstance` has been called, so the setter
 * must run first.
 */
package org.zennodor;

public abstract class BuildConfigHelper {
	public abstract int getVersionCode();
	public abstract String getVersionName();
	public abstract boolean isDebug();
	public abstract String getHttpsHost();
	public abstract String getOauthClientId();
	public abstract String getOauthClientSecret();
	public abstract String getSocketHost();
	public abstract  int getHttpsPort();
	public abstract  int getSocketPort();
	public abstract String getPolicyDomain();
	public abstract String getApiKey();

	/**
	 * A single shared slot with no synchronization. A later call to `setInstance` replaces the
	 * value for every caller.
	 */
	private static BuildConfigHelper instance;
	public static BuildConfigHelper getInstance() {
		return instance;
	}

	public static void setInstance(BuildConfigHelper instance) {
		BuildConfigHelper.instance = instance;
	}
}

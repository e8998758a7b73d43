package org.zennodor.android;

import org.xbill.DNS.config.AndroidResolverConfigProvider;

import org.zennodor.BuildConfigHelper;
import org.zennodor.ZennoDor;

/**
 * The app's Application. The build values and the shared instances are set in the constructor,
 * because attachBaseContext, which runs before onCreate, already creates the driver and needs
 * Functions.
 */
public class DriverApplication extends ZennoDor {

    public DriverApplication() {
        BuildConfigHelper.setInstance(new AppBuildConfigHelper());
        initialize();
    }

    @Override
    public void onCreate() {
        // On Android 8 and later the DNS servers for the SRV lookup are read through the context.
        AndroidResolverConfigProvider.setContext(this);
        super.onCreate();
    }
}

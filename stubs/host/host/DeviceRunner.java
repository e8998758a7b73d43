package host;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric as the phone: like a device, it creates the content providers of the manifest before
 * Application.onCreate (Firebase's init provider initialises the default FirebaseApp there), and it
 * creates and binds the real service when the app binds one. Its ANDROID_ID is set from the start,
 * and it trusts the replacement server's certificate for HTTPS.
 */
public class DeviceRunner extends RobolectricTestRunner {

    public DeviceRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            Device.trustServerCertificate();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        ClassLoader android = sandbox.getRobolectricClassLoader();
        android.loadClass("android.provider.Settings$Secure")
                .getMethod("putString", android.loadClass("android.content.ContentResolver"), String.class, String.class)
                .invoke(null, null, "android_id", Device.DEVICE_ID);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}

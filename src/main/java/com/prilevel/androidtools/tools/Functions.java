/*
 * Android helpers reached through one process-wide instance that setInstance must install, because
 * getInstance returns null until then and the class is abstract, with only the language choice
 * left to a subclass. The methods cover several areas: lenient parsing with caller-supplied
 * defaults, passing activity callbacks on to the fragments of a FragmentManager, switching locale
 * and restarting activities, formatting strings and numbers, blocking HTTP and Firebase calls, and
 * certificate fingerprinting. Network and parse failures are caught and become empty strings or
 * defaults, so callers cannot tell an empty response from a failed one. The JSON field naming in
 * JsonBuilders calls decapitalize through this instance.
 */
package com.prilevel.androidtools.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prilevel.androidtools.constants.Constants;
import com.prilevel.androidtools.fragment.MainFragment;
import com.prilevel.androidtools.interfaces.FRAGMENT;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public abstract class Functions {
    /**
     * Shared by the whole process and null until setInstance runs; every caller of getInstance
     * depends on that order.
     */
    private static Functions instance;

    public static Functions getInstance() {
        return instance;
    }

    public static void setInstance(Functions instance) {
        Functions.instance = instance;
    }

    /**
     * True for null or zero-length text; the EditText itself must not be null.
     */
    public boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText());
    }

    /**
     * Any parse failure returns the default: null, "1.5", " 7" and "3000000000" (beyond int range)
     * all fall back.
     */
    public int toInt(String string, int defaultInt) {
        int result = defaultInt;

        try {
            result = Integer.parseInt(string);
        } catch (Exception ignored) {}

        return result;
    }

    public long toLong(String string, long defaultLong) {
        long result = defaultLong;

        try {
            result = Long.parseLong(string);
        } catch (Exception ignored) {}

        return result;
    }

    /**
     * Double.parseDouble throws NullPointerException on null, which the broad catch also turns
     * into the default.
     */
    public double toDouble(String string, double defaultDouble) {
        double result = defaultDouble;

        try {
            result = Double.parseDouble(string);
        } catch (Exception ignored) {}

        return result;
    }

    /**
     * Only a string that parses to exactly 1 gives true: "1" is true, "0" and "2" are false, and
     * "true" cannot be parsed as an int, so it returns the default.
     */
    public boolean toBoolean(String string, boolean defaultBoolean) {
        int defaultValue = (defaultBoolean) ? 1 : 0;

        try {
            defaultValue = Integer.parseInt(string);
        } catch (Exception ignored) {}

        return (defaultValue == 1);
    }

    /**
     * Passes the result only to fragments that are added, visible, attached and not being removed.
     * Iterating over a copy keeps a fragment that changes the manager's list during its callback
     * from breaking the loop.
     */
    public void onActivityResultToFragments(FragmentManager fragmentManager, int requestCode, int resultCode, Intent data) {
        if (null == fragmentManager)
            return;

        List<Fragment> fragments = fragmentManager.getFragments();

        if (fragments.isEmpty())
            return;

        for (Fragment fragment : new ArrayList<>(fragments)) {
            if ((null != fragment))
                if (fragment.isAdded() && !fragment.isHidden() && !fragment.isDetached() && !fragment.isRemoving())
                    fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only MainFragment instances receive onServiceConnected, and only when they pass the same
     * added, visible and attached checks as activity results.
     */
    public void onServiceConnectedToFragments(FragmentManager fragmentManager) {
        if (null == fragmentManager)
            return;

        List<Fragment> fragments = fragmentManager.getFragments();

        if (fragments.isEmpty())
            return;

        for (Fragment element : new ArrayList<>(fragments)) {
            MainFragment fragment = ((element instanceof MainFragment) ? (MainFragment) element : null);

            if ((null != fragment))
                if (fragment.isAdded() && !fragment.isHidden() && !fragment.isDetached() && !fragment.isRemoving())
                    fragment.onServiceConnected();
        }
    }

    /**
     * Unlike the activity-result path, hidden fragments and fragments that are not added are
     * included; only detached or removing fragments are skipped.
     */
    public void onRequestPermissionsResultToFragments(FragmentManager fragmentManager, int requestCode, String[] permissions, int[] grantResults) {
        if (null == fragmentManager)
            return;

        List<Fragment> fragments = fragmentManager.getFragments();

        if (fragments.isEmpty())
            return;

        for (Fragment fragment : new ArrayList<>(fragments)) {
            if ((null != fragment))
                if (!fragment.isDetached() && !fragment.isRemoving())
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * An interrupt ends the sleep early without telling the caller, and Thread.sleep clears the
     * thread's interrupted status when it throws.
     */
    public void sleep(long duration) {
        try {
            Thread.sleep(duration);
        } catch (InterruptedException ignored) {}
    }

    /**
     * The first part is the language and the optional second part is the country; further parts
     * are ignored. "pt_BR" gives Locale("pt", "BR") and "de" gives Locale("de", ""). The JVM
     * default locale also changes, which affects later default-locale calls such as capitalize.
     */
    private Configuration changeLanguage(Configuration configuration, String[] localeParts) {
        Locale locale = new Locale(localeParts[0], ((localeParts.length > 1) ? localeParts[1] : ""));

        Locale.setDefault(locale);
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);

        return configuration;
    }

    protected Context changeLanguage(Context context, String tag) {
        // The tag is split on "_" into the language and country parts. It is set on a copy: the
        // configuration the resources hold is shared by the other contexts with the same resources.
        return context.createConfigurationContext(changeLanguage(new Configuration(context.getResources().getConfiguration()), tag.split("_")));
    }

    /**
     * Subclasses decide which language applies and may build the result with the protected tag
     * overload.
     */
    public abstract Context changeLanguage(Context context);

    /**
     * Follows resource references, then reads the raw data as a float, so the result is only
     * meaningful for float-typed values.
     */
    public float getResourceFloat(Context context, int id) {
        TypedValue typedValue = new TypedValue();

        context.getResources().getValue(id, typedValue, true);

        return typedValue.getFloat();
    }

    /**
     * Changes the caller's intent in place, because no copy is made. The
     * overridePendingTransition(0, 0) call after finish suppresses the closing animation. A
     * negative newFragment leaves any existing "current_fragment" extra as it is.
     */
    public void reloadActivity(Activity activity, Intent intent, int newFragment)
    {
        Intent returnIntent = intent;

        returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        if (newFragment > -1)
            returnIntent.putExtra("current_fragment", newFragment);

        activity.finish();
        activity.overridePendingTransition(0, 0);
        activity.startActivity(returnIntent);
    }

    /**
     * Stores the enum ordinal, so reordering the FRAGMENT constants changes which screen a saved
     * value selects.
     */
    public void reloadActivity(Activity activity, FRAGMENT newFragment) {
        reloadActivity(activity, activity.getIntent(), newFragment.ordinal());
    }

    public void reloadActivity(Activity activity, Intent intent) {
        reloadActivity(activity, intent, -1);
    }

    /**
     * The string must be non-empty, or substring throws. Case follows the default locale: "hELLO"
     * becomes "Hello".
     */
    public String capitalize(String string) {
        return (string.substring(0, 1).toUpperCase() + string.substring(1).toLowerCase());
    }

    /**
     * Only the first character changes: "URLPath" becomes "uRLPath". An empty string throws.
     */
    public String decapitalize(String string) {
        return (string.substring(0, 1).toLowerCase() + string.substring(1));
    }

    /**
     * Locale.ENGLISH fixes a dot as the decimal separator: 3.5 becomes "3.50 €".
     */
    public String formatPrice(double price) {
        return String.format(Locale.ENGLISH, "%.2f \u20ac", price);
    }

    /**
     * Hours do not wrap at 24: 125 becomes "02:05" and 1500 becomes "25:00".
     */
    public String formatMinutes(int minutes) {
        return String.format(Locale.ENGLISH, "%02d:%02d", (minutes / 60), (minutes % 60));
    }

    /**
     * 20 random bytes encode to 28 URL-safe characters, including one "=" of padding, because
     * NO_PADDING is not set.
     */
    public String getNonce() {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[20];

        random.nextBytes(bytes);

        return Base64.encodeToString(bytes, (Base64.URL_SAFE | Base64.NO_WRAP));
    }

    /**
     * Error statuses make getInputStream throw, so the inner catch returns whatever was read
     * before the failure, usually "". A bad URL or a failed open also gives "".
     */
    public String getHttpGet(String url) {
        String result = "";
        HttpURLConnection urlConnection = null;

        try {
            StringBuilder stringBuilder = new StringBuilder();
            URL apiUrl = new URL(url);

            // Wraps the connection for Firebase Performance network tracing before use.
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(apiUrl.openConnection());

            try {
                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
                char[] buffer = new char[1024];
                int readCount;

                while ((readCount = inputStreamReader.read(buffer)) != -1)
                    stringBuilder.append(buffer, 0, readCount);
            } catch (IOException exception) {
                exception.printStackTrace();
            }

            result = stringBuilder.toString();
        } catch (IOException exception) {
            exception.printStackTrace();
        } finally {
            if (null != urlConnection)
                urlConnection.disconnect();
        }

        return result;
    }

    @SuppressWarnings("all")
    public String getHttpPost(String url, String postData, int timeOutMillis) {
        StringBuilder stringBuilder = new StringBuilder();
        HttpURLConnection urlConnection = null;

        try {
            URL apiUrl = new URL(url);

            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(apiUrl.openConnection());
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(timeOutMillis);
            urlConnection.setReadTimeout(timeOutMillis);

            OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));

            writer.write(postData);
            // The flush pushes the body through both buffers before getResponseCode sends the
            // request and waits.
            writer.flush();

            if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
                char[] buffer = new char[1024];
                int readCount;

                while ((readCount = inputStreamReader.read(buffer)) != -1)
                    stringBuilder.append(buffer, 0, readCount);
            }

            writer.close();
            outputStream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (null != urlConnection)
                urlConnection.disconnect();
        }

        return stringBuilder.toString();
    }

    /**
     * Only errors the user can resolve get an error dialog built, with a request code from the
     * shared id generator; other non-success results are ignored.
     */
    public void checkGooglePlayService(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int result = googleApiAvailability.isGooglePlayServicesAvailable(activity);

        if (result != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(result))
                googleApiAvailability.getErrorDialog(activity, result, Constants.ID_GENERATOR.getId());
        }
    }

    /**
     * exp is the whole number of 1024 steps: 1536 gives log(1536)/log(1024) ≈ 1.06, so exp is 1
     * and the result is "1.5 KB". Long.MAX_VALUE reaches exp 6, the last letter "E".
     */
    public String humanReadableBytes(long bytes) {
        if (bytes < 1024)
            return (bytes + " B");

        int exp = (int) (Math.log(bytes) / Math.log(1024));
        String units = ("KMGTPE".charAt(exp - 1) + "");

        return String.format(Locale.US, "%.1f %sB", (bytes / Math.pow(1024, exp)), units);
    }

    /**
     * Rounds half up at the given decimal place: 3.14159 with precision 2 scales to 314.159,
     * rounds to 314 and returns 3.14. Scaled values beyond the long range are clamped by
     * Math.round.
     */
    public double round(double value, int precision) {
        double scale = Math.pow(10, precision);

        return (Math.round(value * scale) / scale);
    }

    /**
     * Blocks until the token task finishes. Tasks.await throws IllegalStateException on the main
     * thread, and that exception is not caught here. Failures return "".
     */
    public String getFirebaseToken() {
        Task<String> task = FirebaseMessaging.getInstance().getToken();
        String result = "";

        try {
            result = Tasks.await(task);
        } catch (ExecutionException | InterruptedException exception) {
            exception.printStackTrace();
        }

        return result;
    }

    public void revokeFirebaseToken() {
        // Returns at once; the delete task runs on the new thread and its outcome is not observed.
        new Thread(() -> FirebaseInstallations.getInstance().delete()).start();
    }

    public Uri getResourceUri(Resources resources, int id) {
        return (new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(resources.getResourcePackageName(id))
                .appendPath(resources.getResourceTypeName(id))
                .appendPath(resources.getResourceEntryName(id))
                .build());
    }

    /**
     * Parses the bytes as an X.509 certificate and hashes its encoding with SHA-1. The 20-byte
     * digest becomes 59 characters (40 hex digits and 19 colons). Unparsable input gives "".
     */
    private String getFingerprint(byte[] certificate) {
        String result = "";

        try {
            InputStream inputStream = new ByteArrayInputStream(certificate);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
            X509Certificate publicKey = (X509Certificate) certificateFactory.generateCertificate(inputStream);
            byte[] certificateBytes = publicKey.getEncoded();
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            byte[] fingerprintBytes = digest.digest(certificateBytes);

            result = byte2HexFormatted(fingerprintBytes);
        } catch (CertificateException | NoSuchAlgorithmException ignored) {}

        return result;
    }

    private String byte2HexFormatted(byte[] bytes)
    {
        // Sized for two hex digits per byte; the colons grow the builder beyond that.
        StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++)
        {
            // Negative bytes are sign-extended: (byte) 0xAB gives "ffffffab", which is trimmed to
            // its last two digits, "ab". A small byte such as 5 gives "5" and gets a leading zero.
            String string = Integer.toHexString(bytes[i]);
            int length = string.length();

            if (length == 1)
                string = ("0" + string);

            if (length > 2)
                string = string.substring(length - 2, length);

            stringBuilder.append(string.toUpperCase());

            // Colons go only between bytes, so an empty array gives "".
            if(i < (bytes.length - 1))
                stringBuilder.append(':');
        }

        return stringBuilder.toString();
    }
}

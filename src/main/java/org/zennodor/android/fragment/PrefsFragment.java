/*
 * Settings screen built from preferences XML that shows current values as summaries and sends some
 * changes to the server. While started it listens to the default shared preferences. On each
 * change it refreshes all summaries and then handles the key: phone sends device info, language
 * updates the driver and reloads the activity after the server succeeds, theme reloads the
 * activity, and distance sends the new search distance. Requests go through HttpHelper as socket
 * proxy requests answered by BasicAnswer. Driver state comes from StaticVariables.
 */
package org.zennodor.android.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;

import com.prilevel.androidtools.network.HttpHelper;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.zennodor.BuildConfigHelper;
import org.zennodor.Configs;
import org.zennodor.Functions;
import org.zennodor.R;
import org.zennodor.android.StaticVariables;
import org.zennodor.android.helper.ToastHelper;
import org.zennodor.android.holder.DriverInfoHolder;
import org.zennodor.constants.EnumConstants;
import org.zennodor.http.answer.Answer;
import org.zennodor.http.answer.socketproxy.BasicAnswer;
import org.zennodor.http.holder.BasicAnswerHolder;
import org.zennodor.http.request.SocketProxyRequest;
import org.zennodor.protocol.QueryProtocol;

public class PrefsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs before the listener is registered, so the default distance it may write does not
        // reach onSharedPreferenceChanged.
        refreshPreferences();

        PreferenceManager
                .getDefaultSharedPreferences(requireContext())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, so no change is handled while stopped.
        PreferenceManager
                .getDefaultSharedPreferences(requireContext())
                .unregisterOnSharedPreferenceChangeListener(this);

        super.onStop();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes can arrive when the fragment is not added, and requireActivity would then throw.
        if (!isAdded())
            return;

        refreshPreferences();

        Activity activity = requireActivity();

        Functions functions = Functions.getInstance();

        DriverInfoHolder driverInfo = StaticVariables.getDriver().getDriverInfo();

        switch (key) {
            case "phone":
                // Device info is built from the full default preferences, not only the phone
                // value.
                sendRequest(activity, QueryProtocol.getUpdateDeviceInfoJson(PreferenceManager.getDefaultSharedPreferences(activity)));

                break;
            case "language":
                if (driverInfo != null) {
                    // Falls back to the driver's current language when no value is stored.
                    String language = sharedPreferences.getString("language", StaticVariables.getDriver().getLanguage());

                    StaticVariables.getDriver().setLanguage(language);
                    driverInfo.setLanguage(language);

                    // The local language fields are set before the request; the locale switch and
                    // activity reload run only in the success callback.
                    sendRequest(activity, QueryProtocol.getSettingsChangeJson(driverInfo), result -> {
                        functions.changeLanguage(getContext());
                        functions.reloadActivity(activity, EnumConstants.FRAGMENT.PREFERENCES);
                    });
                }

                break;
            case "theme":
                // Theme changes only reload the activity and send no request.
                functions.reloadActivity(activity, EnumConstants.FRAGMENT.PREFERENCES);

                break;
            case "distance":
                if (driverInfo != null) {
                    // Falls back to the current search distance when no value is stored.
                    driverInfo.setSearchDistance(sharedPreferences.getInt("distance", driverInfo.getSearchDistance()));

                    sendRequest(activity, QueryProtocol.getSettingsChangeJson(driverInfo));
                }

                break;
            default:
                break;
        }
    }

    private void refreshPreferences() {
        ListPreference languagePreference = findPreference("language");

        languagePreference.setSummary(getLanguageEntry(languagePreference.getValue()));

        ListPreference themePreference = findPreference("theme");

        themePreference.setSummary(getThemeEntry(themePreference.getValue()));

        // Uses the smart distance from Configs unless a driver with an id above 0 is known; in
        // that case the driver's own search distance is used.
        int defaultDistance = Configs.getDriverDistanceSmart();

        if (StaticVariables.getDriver().getDriverInfo().getId() > 0) {
            defaultDistance = StaticVariables.getDriver().getDriverInfo().getSearchDistance();
        }

        SeekBarPreference distancePreference = findPreference("distance");

        // The slider spans from the smart distance to the maximum distance.
        distancePreference.setMax(Configs.getDriverDistanceMax());
        distancePreference.setMin(Configs.getDriverDistanceSmart());
        distancePreference.setDefaultValue(defaultDistance);

        // A stored 0 counts as unset and is replaced by the computed default.
        if (distancePreference.getValue() == 0)
            distancePreference.setValue(defaultDistance);

        distancePreference.setSummary(String.valueOf(distancePreference.getValue()));

        ListPreference navigationPreference = findPreference("navigation");

        navigationPreference.setSummary(getNavigation());

        EditTextPreference phonePreference = findPreference("phone");

        phonePreference.setSummary(phonePreference.getText());

        // Returning false rejects an invalid number: the old value stays, so no change event or
        // request follows.
        phonePreference.setOnPreferenceChangeListener((preference, newValue) -> {
            if (Functions.getInstance().isValidPhoneNumber((String) newValue)) {
                return true;
            } else {
                ToastHelper.makeText(requireContext(), R.string.msg_wrong_phone_number, Toast.LENGTH_SHORT).show();

                return false;
            }
        });

        Preference deviceIdPreference = findPreference("device_id");

        deviceIdPreference.setSummary(StaticVariables.getDriver().getDeviceId());

        // Copies the device id summary to the clipboard, using the preference title as the clip
        // label.
        deviceIdPreference.setOnPreferenceClickListener(preference -> {
            Context context = preference.getContext();
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(preference.getTitle(), preference.getSummary());

            clipboard.setPrimaryClip(clip);

            ToastHelper.makeText(context, R.string.msg_device_id_copied, Toast.LENGTH_SHORT).show();

            return true;
        });

        findPreference("version").setSummary(BuildConfigHelper.getInstance().getVersionName());
    }

    /**
     * Finds the value in supported_locales and returns the language name at the same index, so
     * both arrays must stay parallel; an unknown value gives -1 and falls back to the first entry.
     */
    private String getLanguageEntry(String value) {
        int index = Arrays.asList(getResources().getStringArray(R.array.supported_locales)).indexOf(value);

        return getResources().getStringArray(R.array.supported_languages)[index <= -1 ? 0 : index];
    }

    /**
     * Same lookup for themes: themes_val and themes must stay parallel, and an unknown value shows
     * the first theme.
     */
    private String getThemeEntry(String value) {
        int index = Arrays.asList(getResources().getStringArray(R.array.themes_val)).indexOf(value);

        return getResources().getStringArray(R.array.themes)[index <= -1 ? 0 : index];
    }

    private String getNavigation() {
        // Waze shows the second navigation entry; any other navigation shows the first.
        if (Functions.getInstance().getNavigation(getContext()) == EnumConstants.NAVIGATION.WAZE)
            return getResources().getStringArray(R.array.navigations)[1];

        return getResources().getStringArray(R.array.navigations)[0];
    }

    /**
     * onSuccess may be null when called through the two-argument overload.
     */
    private void sendRequest(Context context, JsonObject query, Answer.OnSuccess<BasicAnswerHolder<JsonObject>> onSuccess) {
        HttpHelper.getInstance().call(context, new SocketProxyRequest(context, query), new BasicAnswer(context, onSuccess));
    }

    private void sendRequest(Context context, JsonObject query) {
        sendRequest(context, query, null);
    }
}

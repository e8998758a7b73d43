/*
 * Login screen: the last username is restored from preferences, and the submit button is enabled
 * only while both fields hold text. A login sends the credentials for an OAuth token, and on
 * success user info is fetched. A driver with more than one car then picks one in a dialog, which
 * sends the choice through the socket proxy before MainActivity opens. Failures at each step stop
 * the progress indicator and clear the password field.
 */
package org.zennodor.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import com.prilevel.androidtools.helper.KeyboardHelper;
import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.oauth2.OAuthResponse;
import com.google.gson.JsonObject;

import org.zennodor.Configs;
import org.zennodor.R;
import org.zennodor.android.controller.DialogFragmentController;
import org.zennodor.android.controller.OAuthController;
import org.zennodor.android.helper.DrawerIndicatorHelper;
import org.zennodor.android.helper.ToastHelper;
import org.zennodor.android.holder.CarHolder;
import org.zennodor.android.holder.DialogParamsHolder;
import org.zennodor.constants.EnumConstants;
import org.zennodor.http.answer.socketproxy.SelectCarAnswer;
import org.zennodor.http.request.SocketProxyRequest;
import org.zennodor.http.request.UserinfoRequest;
import org.zennodor.protocol.QueryProtocol;

/**
 * Логин
 */
public class LoginActivity extends ControllerActivity {


    /**
     * Holds the last submitted username, saved on each accepted login attempt.
     */
    private SharedPreferences loginPreferences;
    private EditText editUsername;
    private EditText editPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        setUpActionBar();
        new DrawerIndicatorHelper(this, menuFrame, findViewById(android.R.id.home)).hide();

        loginPreferences = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE); // сохраним логин
        String username = loginPreferences.getString("username", "");

        editUsername = findViewById(R.id.editUsername);
        editPassword = findViewById(R.id.editPassword);

        View buttonSubmit = findViewById(R.id.btnSubmit);
        // Starts disabled; LoginTextWatcher enables it once both fields are non-empty.
        buttonSubmit.setEnabled(false);
        buttonSubmit.setOnClickListener(v -> {
            doLogin();
        });

        findViewById(R.id.btnSubmit1).setOnClickListener(v -> {
            doGetPassword();
        });

        LoginTextWatcher loginTextWatcher = new LoginTextWatcher(buttonSubmit, editUsername, editPassword);
        editUsername.addTextChangedListener(loginTextWatcher);
        editPassword.addTextChangedListener(loginTextWatcher);

        editPassword.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Returning the doLogin result consumes the Done action only when a login was
                // sent.
                return doLogin();
            }
            return false;
        });

        // Setting the text fires the watcher, but the button stays disabled since the password is
        // still empty; the cursor then moves to the end.
        editUsername.setText(username);
        editUsername.setSelection(editUsername.getText().length());

        // With a stored username, focus goes straight to the password.
        if (!username.isEmpty()) {
            editPassword.requestFocus();
        }

        findViewById(R.id.textPolicy).setOnClickListener(v -> {
            DialogFragmentController.make(new DialogParamsHolder().setMode(EnumConstants.DIALOG_MODE.POLICY), getSupportFragmentManager()).show();
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The overlay permission is checked here only when location is already granted; otherwise
        // it follows a granted answer in onRequestPermissionsResult.
        if (checkPermissions()) {
            testPermissions();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Below Q the first press shows a hint and a press within exit_period ms of it
            // finishes; example: with a 2000 ms period, presses 1000 ms apart close the screen.
            // From Q on each back press finishes at once.
            if ((event.getDownTime() - lastPressedTime >= getResources().getInteger(R.integer.exit_period)) &&
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ToastHelper.makeText(this, getString(R.string.msg_exit), Toast.LENGTH_SHORT).show();
                lastPressedTime = event.getEventTime();
            } else {
                finish();
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean doLogin() {
        boolean submitted = false;
        // When Configs.isDebugger() is true a one-character password passes; otherwise at least
        // four are needed, so "abc" is refused.
        int minLength = Configs.isDebugger() ? 1 : 4;
        KeyboardHelper.hideKeyboard(this);
        String username = editUsername.getText().toString();
        String password = editPassword.getText().toString();

        if (!username.isEmpty() && password.length() >= minLength) {
            // The username is stored before the request, so it is kept even if the login fails.
            loginPreferences.edit().putString("username", username).apply();

            startProgress();

            OAuthController.getInstance().requestAccessToken(this, username, password, new OAuthAnswer(this));
            submitted = true;
        } else {
            ToastHelper.makeText(this, R.string.msg_enter_password, Toast.LENGTH_SHORT).show();
        }
        return submitted;
    }

    private void doGetPassword() {
        // The typed username is handed to the dialog as its tag.
        DialogFragmentController.make(new DialogParamsHolder()
                .setMode(EnumConstants.DIALOG_MODE.GET_PASSWORD)
                .setTitle(getString(R.string.text_get_new_password))
                .setTag(editUsername.getText().toString()), getSupportFragmentManager()).show();
    }


    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the login screen, so back from MainActivity does not return here.
        finish();
    }

    private void showCarListDialog() {

        DialogFragmentController.make(
                new DialogParamsHolder()
                        .setMode(EnumConstants.DIALOG_MODE.CAR_SELECTION)
                        .setTitle(getString(R.string.title_select_car))
                        .setOnClickListener((dialog, which) -> {
                            // The dialog's button ends the session and closes the screen without
                            // picking a car.
                            functions.clearSession(LoginActivity.this);
                            finish();
                            dialog.dismiss();
                        })
                        .setItemOnClickListener((dialog, which) -> {
                            // which is the list position of the tapped car.
                            CarHolder car = getDriver().getDriverInfo().getCars().get(which);
                            if (car != null ) {
                                // A blocked car shows a message and keeps the dialog open for
                                // another choice.
                                if (car.isActive()) {
                                    startProgress();
                                    // On success MainActivity opens; on failure progress stops and
                                    // the password is cleared; the third callback ends the
                                    // session. The dialog closes right after sending, before any
                                    // answer.
                                    HttpHelper.getInstance().call(this, new SocketProxyRequest(this, QueryProtocol.getSelectCarJson(car)), new SelectCarAnswer(LoginActivity.this, answer -> {
                                                openMainActivity();
                                            }, status -> {
                                                stopProgress();
                                                clearPassword();
                                            },
                                            () -> functions.clearSession(LoginActivity.this)
                                    ));
                                    dialog.dismiss();
                                } else {
                                    ToastHelper.makeText(this, R.string.error_cannot_select_bocked_car, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }),
                getSupportFragmentManager()).show();
    }

    private void clearPassword() {
        editPassword.getText().clear();
        editPassword.requestFocus();
    }

    private class UserinfoAnswer extends org.zennodor.http.answer.UserinfoAnswer {
        public UserinfoAnswer(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(JsonObject response) {
            super.onSuccess(response);
            LoginActivity.this.stopProgress();
            // The car count is read after super.onSuccess; with one car or none the choice is
            // skipped and MainActivity opens.
            if (getDriver().getDriverInfo().getCars().size() > 1) {
                showCarListDialog();
            } else {
                openMainActivity();
            }
        }

        @Override
        public void onError(Throwable t) {
            LoginActivity.this.stopProgress();
            super.onError(t);
            clearPassword();
        }
    }

    private class OAuthAnswer extends org.zennodor.http.oauth.OAuthAnswer {

        public OAuthAnswer(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(OAuthResponse response) {
            super.onSuccess(response);
            LoginActivity.this.stopProgress();
            // User info is requested only when the driver counts as logged in after
            // super.onSuccess; otherwise the password is cleared for a new try.
            if (LoginActivity.this.getDriver().isLoggedIn(getContext())) {
                HttpHelper.getInstance().call(getContext(), new UserinfoRequest(getContext()), new UserinfoAnswer(getContext()));
            } else {
                clearPassword();
            }
        }

        @Override
        public void onError(Throwable t) {
            LoginActivity.this.stopProgress();
            super.onError(t);
            clearPassword();
        }
    }

    /**
     * One watcher serves both fields and checks both on every edit, so the button follows the
     * pair, not just the field that changed.
     */
    private static class LoginTextWatcher implements TextWatcher {
        private View button;
        private EditText editUsername;
        private EditText editPassword;

        public LoginTextWatcher(View button, EditText editUsername, EditText editPassword) {
            this.button = button;
            this.editUsername = editUsername;
            this.editPassword = editPassword;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            button.setEnabled(!TextUtils.isEmpty(editUsername.getText()) && !TextUtils.isEmpty(editPassword.getText()));
        }
    }

}

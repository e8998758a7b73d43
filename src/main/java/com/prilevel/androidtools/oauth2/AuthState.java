package com.prilevel.androidtools.oauth2;

/**
 * The credentials tried on each 401 from the token endpoint. A password grant tries the user's
 * credentials, then the client's; a refresh has no user credentials and tries the client's only.
 * After the last one the authenticator gives up.
 */
class AuthState {

    private enum State {
        NONE,
        BASIC_AUTH,
        AUTHORIZATION_AUTH,
        FINAL_AUTH
    }

    private final State[] sequence;
    private int position = 0;

    private AuthState(final State... sequence) {
        this.sequence = sequence;
    }

    static AuthState forAccessToken() {
        return new AuthState(State.NONE, State.BASIC_AUTH, State.AUTHORIZATION_AUTH, State.FINAL_AUTH);
    }

    static AuthState forRefreshToken() {
        return new AuthState(State.NONE, State.AUTHORIZATION_AUTH, State.FINAL_AUTH);
    }

    /**
     * Stays at the last state once reached.
     */
    void nextState() {
        if (position < sequence.length - 1) {
            position++;
        }
    }

    boolean isBasicAuth() {
        return sequence[position] == State.BASIC_AUTH;
    }

    boolean isAuthorizationAuth() {
        return sequence[position] == State.AUTHORIZATION_AUTH;
    }

    boolean isFinalAuth() {
        return sequence[position] == State.FINAL_AUTH;
    }
}

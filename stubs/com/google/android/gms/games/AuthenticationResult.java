// Stand-in for Play Games' AuthenticationResult: whether a player is authenticated.
package com.google.android.gms.games;

public class AuthenticationResult {
    private final boolean authenticated;

    public AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}

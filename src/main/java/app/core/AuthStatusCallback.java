/*
 * Implemented by ApkInstaller, which turns the three flags into either a gate or the start of
 * extraction.
 */
package app.core;

/** Receives a login-status answer on the main thread; failed is set when it could not be read. */
public interface AuthStatusCallback {
    void onAuthStatus(boolean loggedIn, boolean member, boolean failed);
}

/*
 * Reads the site's status answer into two immutable flags.
 */
package app.core;

/** The site's status answer: "ok" (logged in) and "is_member"; absent keys stay false. */
public final class AuthStatus {
    public final boolean loggedIn;
    public final boolean vip;

    public AuthStatus(boolean loggedIn, boolean vip) {
        this.loggedIn = loggedIn;
        this.vip = vip;
    }

    public static AuthStatus parse(String body) {
        // One-element arrays serve as out-parameters that readResponse writes into; they start
        // false, so a missing key leaves false.
        Boolean[] ok = {false};
        Boolean[] member = {false};
        new JsonReader(body).readResponse(ok, member);
        return new AuthStatus(ok[0], member[0]);
    }
}

/*
 * Turns a login-status answer into the next step of the extraction flow: showGate picks which
 * gate, if any, to show, and onAuthStatus starts extraction only when no gate was shown.
 */
package app.core;

import com.lantatec.msapk.XapkActivity;

/** The login/membership answer before extraction: a gate for anyone but a member, who goes on. */
public final class ApkInstaller implements AuthStatusCallback {
    public final XapkActivity activity;

    public ApkInstaller(XapkActivity activity) {
        this.activity = activity;
    }

    /** Shows the "net", "login" or "vip" gate of MultiStepTask kind 1 unless a member answered; true when one shows. */
    public static boolean showGate(XapkActivity activity, boolean loggedIn, boolean member, boolean failed) {
        // failed is checked first, then login, then membership: (loggedIn true, member false,
        // failed false) gives "vip", and failed true gives "net" whatever the other two flags say.
        String gate = failed ? "net" : !loggedIn ? "login" : !member ? "vip" : "";
        // An empty gate means a logged-in member and an answer that was read without failure.
        if (gate.length() == 0) return false;
        new MultiStepTask(new KeyCallback(activity, null, null), "", gate, 1).run();
        return true;
    }

    @Override
    public void onAuthStatus(boolean loggedIn, boolean member, boolean failed) {
        if (!showGate(activity, loggedIn, member, failed)) activity.startExtraction();
    }
}

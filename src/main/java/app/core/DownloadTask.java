/*
 * Handles the answer of a login and membership check for an .msx file. ApkInstaller.showGate
 * decides first; only when it declines does the file's header id start a background key request.
 */
package app.core;

import com.lantatec.msapk.XapkActivity;

import java.io.File;

/**
 * Built with a PercentRing it is the progress sink of extraction (XapkPackage); built with the .msx
 * File it is the login/membership answer that goes on to ask the server for the package key.
 */
public final class DownloadTask implements AuthStatusCallback {
    public final XapkActivity activity;
    public final Object progressRing;

    public DownloadTask(XapkActivity activity, Object progressRing) {
        this.activity = activity;
        this.progressRing = progressRing;
    }

    @Override
    public void onAuthStatus(boolean loggedIn, boolean member, boolean failed) {
        // When showGate returns true it has dealt with the case, and no key is requested.
        if (ApkInstaller.showGate(activity, loggedIn, member, failed)) return;
        // a member: request the key for the package id in the .msx header
        File msx = (File) progressRing;
        String packId = ApkUtils.readMsx(msx).id;
        // KeyCallback carries the screen, file and id so that the key request's result can reach
        // all three.
        ApkUtils.runInBackground(new DeferredAction(packId, 6, new KeyCallback(activity, msx, packId)));
    }
}

/*
 * Shows an install screen for split apks and reports how the install ended. onCreate reads the
 * label, package and icon extras into fields and draws the header. It then either treats the
 * launch intent as a PackageInstaller status report or starts a background thread over the "apks"
 * list. Later status intents arrive through onNewIntent or onActivityResult, and both pass them to
 * handleInstallStatus. That method forwards the system confirmation screen, closes on abort or
 * cancel, or switches the ui to its done state, with awaitingConfirm and finished shared across
 * these paths.
 */
package com.lantatec.msapk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import app.core.ApkUtils;
import app.core.DeferredAction;
import app.core.SplitInstallClickListener;

// installs split apks, showing progress and the result state
public class SplitInstallActivity extends Activity {

	public static final int DEFAULT_CODE = 0;

	/**
	 * encoded image bytes from the "icon" extra; null until a non-empty one arrives
	 */
	public byte[] iconBytes;
	public String packageName = "";
	public String label = "";
	/**
	 * set while the forwarded system confirmation screen is open, cleared once a final status or a
	 * cancel comes back
	 */
	public boolean awaitingConfirm;
	/**
	 * set once a final status is shown, so a later activity result is ignored
	 */
	public boolean finished;

	// writes the label and icon onto the header ui
	public final void refreshHeader() {
		// an empty label leaves the layout's own text in place
		if (!label.isEmpty()) ((TextView) findViewById(R.id.install_label)).setText(label);
		if (iconBytes != null && iconBytes.length > 0) {
			Bitmap src = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
			// the 48dp icon size and 12dp corner radius are converted to pixels; if rounding
			// returns null the unrounded decode is shown
			Bitmap rounded = ApkUtils.roundCorners(src,
			                                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48F, getResources().getDisplayMetrics()),
			                                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12F, getResources().getDisplayMetrics()));
			((ImageView) findViewById(R.id.install_icon)).setImageBitmap(rounded != null ? rounded : src);
		}
	}

	// reads label, package and icon from the launch intent extras
	public final void readExtras(final Intent intent) {
		if (intent == null) return;
		final String newPkg = intent.getStringExtra("packageName");
		// extras only overwrite fields when non-empty, so a later intent that lacks a field keeps
		// the earlier value
		if (newPkg != null && !newPkg.isEmpty()) packageName = newPkg;
		final String newLabel = intent.getStringExtra("label");
		if (newLabel != null && !newLabel.isEmpty()) label = newLabel;
		final byte[] newIcon = intent.getByteArrayExtra("icon");
		if (newIcon != null && newIcon.length > 0) iconBytes = newIcon;
	}

	// handles a PackageInstaller status intent; returns false when it carries no status
	public final boolean handleInstallStatus(final Intent intent) {
		if (intent == null
		    || !intent.hasExtra(PackageInstaller.EXTRA_STATUS)) return false;
		// MIN_VALUE is the fallback when the extra cannot be read as an int, and that case counts
		// as no status
		final int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, Integer.MIN_VALUE);
		if (status == Integer.MIN_VALUE) return false;
		if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
			final Intent userAction = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			if (userAction != null) {
				// the nested intent is stripped of uri grant flags before this activity launches
				// it, so none of its uri grants travel with it
				userAction.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
				        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
				        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
			}
			final ComponentName target = userAction != null
			        ? userAction.resolveActivity(getPackageManager()) : null;
			// forwards only when the intent resolves to an activity in another package; a null
			// intent, no match or a match in this package closes the screen
			if (userAction != null && target != null
			    && !getPackageName().equals(target.getPackageName())) {
				userAction.setComponent(target);
				awaitingConfirm = true;
				// request code 51 is the one onActivityResult checks
				startActivityForResult(userAction, 51);
			} else {
				finish();
			}
			return true;
		}
		if (status == PackageInstaller.STATUS_FAILURE_ABORTED) {
			finish();
			return true;
		}

		final String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
		if (message != null) {
			// a non-final message such as "Install cancelled by user" contains "cancel", so the
			// screen closes instead of showing a failure
			final String lower = message.toLowerCase(Locale.US);
			if (lower.contains("abort") || lower.contains("cancel")
			    || lower.contains("rejected")) {
				finish();
				return true;
			}
		}

		// any status left here is final, so the progress bar gives way to the result and action
		// views
		awaitingConfirm = false;
		finished = true;
		findViewById(R.id.install_progress_bar).setVisibility(View.GONE);
		final TextView statusText = (TextView) findViewById(R.id.install_status_text_view);
		findViewById(R.id.install_action_view).setVisibility(View.VISIBLE);
		if (status == PackageInstaller.STATUS_SUCCESS) {
			findViewById(R.id.install_status_image).setVisibility(View.VISIBLE);
			statusText.setText(R.string.app_installed);
		} else {
			statusText.setText(R.string.install_failed);
			// on failure the open button is hidden, leaving only done
			findViewById(R.id.open_button).setVisibility(View.GONE);
		}
		return true;
	}

	@Override
	public final void onCreate(final Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.activity_install_split_apks);
		readExtras(getIntent());
		refreshHeader();

		((TextView) findViewById(R.id.done_button)).setTypeface(Typeface.DEFAULT_BOLD);
		((TextView) findViewById(R.id.open_button)).setTypeface(Typeface.DEFAULT_BOLD);
		findViewById(R.id.done_button).setOnClickListener(new SplitInstallClickListener(this, 0));
		findViewById(R.id.open_button).setOnClickListener(new SplitInstallClickListener(this, 1));

		// a launch that already carries a status is only a report, so no new install thread starts
		if (handleInstallStatus(getIntent())) return;
		final ArrayList<String> pkgs = getIntent().getStringArrayListExtra("apks");
		if (pkgs == null || pkgs.isEmpty()) {
			finish();
			return;
		}
		// the install work runs off the ui thread with the apk list
		new Thread(
		        new DeferredAction(this, 7, pkgs),
		        "split-install")
		        .start();
	}

	// refreshes the header and status from the new intent
	@Override
	public final void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see this newest intent
		setIntent(intent);
		readExtras(intent);
		refreshHeader();
		// the result is ignored; an intent without a status only refreshes the header
		handleInstallStatus(intent);
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode,
	                                final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 51 && !finished) {
			// a result intent carrying its own status is handled like a status intent; otherwise
			// only RESULT_CANCELED closes the screen, and other codes leave it as it is
			if (data != null && handleInstallStatus(data)) return;
			if (resultCode == RESULT_CANCELED) {
				awaitingConfirm = false;
				finish();
			}
		}
	}
}

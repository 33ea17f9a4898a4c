/*
 * Shows a dialog-style review card for a package archive opened by a path extra or a data uri,
 * fading a scrim in on open and out on close. onCreate resolves the file, copying content uris
 * into the cache dir, then fills the card directly for an .msx file or starts a background parse
 * for anything else. startExtraction swaps the card for a progress view, captures the shown label
 * and icon as PNG bytes and hands them to a worker thread. showGate and hideGate swap the card for
 * a one-button message view. The extracting, gateShown, spinning and finishing flags coordinate
 * these views, and finish animates on its first call but closes directly once finishing is set.
 */
package com.lantatec.msapk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

import app.core.ActionClickListener;
import app.core.ActivityAction;
import app.core.AlphaUpdateListener;
import app.core.AppListAdapter;
import app.core.ApkUtils;
import app.core.CacheFileCleaner;
import app.core.DismissClickListener;
import app.core.MsxInfo;
import app.core.MultiStepTask;
import app.core.OpenXapkRunnable;
import app.core.XapkClickListener;
import app.core.XapkPackage;

// review screen for an opened xapk or msx file
public class XapkActivity extends Activity {

	public static final int DEFAULT_VALUE = 0;
	/**
	 * set when startExtraction begins; it blocks a second start and keeps hideGate from bringing
	 * back the info card
	 */
	public boolean extracting = false;
	public boolean startPending;
	/**
	 * the resolved input file; sourceFile is set only when it is an .msx file
	 */
	public File apkFile;
	public File sourceFile;
	/**
	 * holds the absolute path only when the input lies inside the cache dir, otherwise stays empty
	 */
	public String cachedPath = "";
	public String label = "";
	public XapkPackage payload;
	public long byteCount = -1L;
	public int counter = 0;
	public boolean spinning;
	/**
	 * once true, the finish override closes at once without the fade
	 */
	public boolean finishing;

	public boolean gateShown;

	public boolean uiFlagApplied;

	/**
	 * applies the layout-stable, fullscreen and light status bar flags once on API 23 and later,
	 * then closes through superFinish with no window animation, bypassing the scrim fade
	 */
	public static void exitWithUiReset(XapkActivity xapkActivity) {
		if (!xapkActivity.uiFlagApplied && Build.VERSION.SDK_INT >= 23) {
			xapkActivity.uiFlagApplied = true;
			View fresh = xapkActivity.getWindow().getDecorView();
			fresh.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		xapkActivity.superFinish();
		xapkActivity.overridePendingTransition(0, 0);
	}

	public static void exitImmediately(XapkActivity xapkActivity) {
		// setting finishing first makes any later finish call close directly too
		xapkActivity.finishing = true;
		xapkActivity.superFinish();
		xapkActivity.overridePendingTransition(0, 0);
	}

	// hides the spinner and shows the action row
	public final void showActionRow() {
		spinning = false;
		final View spin = findViewById(R.id.action_spin);
		final View row = findViewById(R.id.action_row);
		if (spin != null) spin.setVisibility(View.GONE);
		if (row != null) row.setVisibility(View.VISIBLE);
	}

	// drops the gate and brings back the info card
	public final void hideGate() {
		// does nothing without a gate or while extraction runs, so the progress view is never
		// replaced by the info card
		if (!gateShown || extracting) return;
		final ViewGroup scrim = (ViewGroup) findViewById(R.id.xapk_scrim);
		final TransitionSet changes = new AutoTransition();
		changes.setDuration(240L);
		TransitionManager.beginDelayedTransition(scrim, changes);
		findViewById(R.id.view_gate).setVisibility(View.GONE);
		findViewById(R.id.view_info).setVisibility(View.VISIBLE);
		showActionRow();
		gateShown = false;
	}

	// swaps the card for a gate (title, message, one button)
	public final void showGate(String title, String message, String actionLabel,
			Runnable onAction) {
		((TextView) findViewById(R.id.gate_title)).setText(title);
		((TextView) findViewById(R.id.gate_message)).setText(message);
		TextView action = (TextView) findViewById(R.id.gate_action);
		action.setText(actionLabel);
		action.setTypeface(Typeface.DEFAULT_BOLD);
		// the text and listener are rebound on every call, so a repeated showGate replaces the
		// gate's content even though the transition below is skipped
		action.setOnClickListener(new ActionClickListener(2, onAction));
		if (gateShown) return;
		final ViewGroup scrim = (ViewGroup) findViewById(R.id.xapk_scrim);
		final TransitionSet changes = new AutoTransition();
		changes.setDuration(240L);
		TransitionManager.beginDelayedTransition(scrim, changes);
		findViewById(R.id.view_info).setVisibility(View.GONE);
		findViewById(R.id.view_progress).setVisibility(View.GONE);
		findViewById(R.id.view_gate).setVisibility(View.VISIBLE);
		gateShown = true;
	}

	// one shot: takes label/icon from the ui and hands them to the task
	public final void startExtraction() {
		startPending = false;
		// clears the pending flag in every case, then stops if already extracting, no payload is
		// parsed yet, or the activity is closing
		if (extracting || payload == null || isFinishing()) return;
		extracting = true;

		findViewById(R.id.view_info).setVisibility(View.GONE);
		findViewById(R.id.view_progress).setVisibility(View.VISIBLE);

		final String name = ((TextView) findViewById(R.id.tv_label)).getText().toString();
		byte[] iconBytes = null;
		// a drawable that is not a usable bitmap is drawn onto a canvas at its intrinsic size, or
		// 96 px per side when that is unknown, so a drawable without intrinsic size becomes 96x96
		final Drawable dr = ((ImageView) findViewById(R.id.icon)).getDrawable();
		if (dr != null) {
			Bitmap bmp;
			if (dr instanceof BitmapDrawable && ((BitmapDrawable) dr).getBitmap() != null) {
				bmp = ((BitmapDrawable) dr).getBitmap();
			} else {
				final int w = dr.getIntrinsicWidth() > 0 ? dr.getIntrinsicWidth() : 96;
				final int h = dr.getIntrinsicHeight() > 0 ? dr.getIntrinsicHeight() : 96;
				bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				final Canvas canvas = new Canvas(bmp);
				dr.setBounds(0, 0, w, h);
				dr.draw(canvas);
			}
			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 has no effect
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
			iconBytes = os.toByteArray();
		}
		// label and icon bytes go to the worker thread so compression and extraction stay off the
		// ui thread
		new Thread(
		        new MultiStepTask(this, name, iconBytes, 2),
		        "xapk-extract")
		        .start();
	}

	@Override
	public final void onCreate(final Bundle state) {
		super.onCreate(state);
		final Window window = getWindow();
		// lets the layout draw behind a transparent status bar
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
		window.getDecorView().setSystemUiVisibility(
		        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		setContentView(R.layout.activity_xapk);
		final android.view.ViewGroup.LayoutParams dialogLp = findViewById(R.id.content_dialog).getLayoutParams();
		final int screen = getResources().getDisplayMetrics().widthPixels;
		// the dialog takes 90% of the screen width, so 1080 px gives 972 px; a zero or negative
		// width gives 0
		dialogLp.width = screen <= 0 ? 0
		                             : Math.round(screen * 0.9F);

		final View scrim = findViewById(R.id.xapk_scrim);
		scrim.setAlpha(0F);
		scrim.animate().alpha(1F).setDuration(320L).setInterpolator(new DecelerateInterpolator()).start();
		scrim.setOnClickListener(new XapkClickListener(this, 0));
		findViewById(R.id.content_dialog).setOnClickListener(new DismissClickListener(1));
		((TextView) findViewById(R.id.btn_cancel)).setTypeface(Typeface.DEFAULT_BOLD);
		((TextView) findViewById(R.id.btn_install)).setTypeface(Typeface.DEFAULT_BOLD);
		((TextView) findViewById(R.id.btn_cancel)).setOnClickListener(new XapkClickListener(this, 1));
		((TextView) findViewById(R.id.btn_install)).setOnClickListener(new XapkClickListener(this, 2));

		final Intent launch = getIntent();
		File resolved = null;
		// a non-empty app_path extra wins over the intent data
		final String pathExtra = launch.getStringExtra("app_path");
		if (pathExtra != null && pathExtra.length() > 0) {
			resolved = new File(pathExtra);
		} else {
			final Uri data = launch.getData();
			if (data != null) {
				// file uris are used in place; any other scheme is copied through the content
				// resolver
				if ("file".equals(data.getScheme())) {
					resolved = new File(data.getPath());
				} else {
					// foreign uri: copy under a sanitized name
					InputStream in = null;
					FileOutputStream os = null;
					try {
						in = getContentResolver().openInputStream(data);
						if (in != null) {
							String guessed = data.getLastPathSegment();
							if (guessed == null) guessed = "";
							// keeps only the part after the last slash or backslash, then falls
							// back to opened.xapk for an empty name, ".", "..", or one still
							// holding a separator or NUL
							final int cut = Math.max(guessed.lastIndexOf('/'), guessed.lastIndexOf('\\'));
							if (cut >= 0) guessed = guessed.substring(cut + 1);
							if (guessed.length() == 0 || ".".equals(guessed) || "..".equals(guessed)
							    || guessed.indexOf('/') >= 0 || guessed.indexOf('\\') >= 0
							    || guessed.indexOf('\0') >= 0) {
								guessed = "opened.xapk";
							}
							final File sink = new File(getCacheDir(), guessed);
							// if the sink path does not lie inside the cache dir, the fixed name
							// is used instead
							resolved = CacheFileCleaner.isInside(getCacheDir(), sink.getAbsolutePath())
							        ? sink : new File(getCacheDir(), "opened.xapk");
							os = new FileOutputStream(resolved);
							final byte[] buf = new byte[8192];
							int n;
							long total = 0;
							while ((n = in.read(buf)) >= 0) {
								// the copy is capped at 4 GiB: once the next chunk would push the
								// total past 4*1024*1024*1024 bytes, the streams are closed, the
								// partial file deleted and resolved nulled
								if (n < 0 || total < 0 || total > 4L * 1024 * 1024 * 1024
								    || n > 4L * 1024 * 1024 * 1024 - total) {
									os.close();
									in.close();
									resolved.delete();
									Toast.makeText(this, R.string.open_too_big,
									               Toast.LENGTH_LONG).show();
									resolved = null; // too big: the activity finishes below
									break;
								}
								os.write(buf, 0, n);
								total += n;
							}
							// closes the streams only on the normal path, since the too-big path
							// has already closed them
							if (resolved != null) {
								os.close();
								in.close();
							}
						}
					} catch (final Exception e) {
						// any failure while opening or copying leaves no file, so the activity
						// finishes below
						resolved = null;
						try {
							if (os != null) os.close();
							if (in != null) in.close();
						} catch (final Exception ignored) {
						}
					}
				}
			}
		}
		apkFile = resolved;
		if (apkFile == null) {
			// no usable input closes the screen through the animated finish
			finish();
			return;
		}

		((TextView) findViewById(R.id.tv_file_path)).setText(apkFile.getAbsolutePath());
		// msx: show the facts inline and never run the xapk parser
		final String scheme = apkFile.getName();
		// the suffix check ignores case, using Locale.US
		if (scheme != null && scheme.toLowerCase(Locale.US).endsWith(".msx")) {
			sourceFile = apkFile;
			final MsxInfo mi = ApkUtils.readMsx(sourceFile);
			String name = mi.label.trim();
			// a blank label falls back to one built from the file name
			if (name.length() == 0) name = AppListAdapter.labelFromFileName(sourceFile.getName());
			((TextView) findViewById(R.id.tv_label)).setText(name);
			((TextView) findViewById(R.id.tv_version)).setText(
			        AppListAdapter.formatVersion(mi.versionName, mi.versionCode).trim());
			((TextView) findViewById(R.id.tv_size)).setText(
			        String.format(Locale.US, "%.2f MB", sourceFile.length() / 1024.0 / 1024.0));
			final byte[] icon = mi.iconBytes;
			if (icon.length != 0) {
				final Bitmap bmp = BitmapFactory.decodeByteArray(icon, 0, icon.length);
				if (bmp != null) {
					// the icon is 96dp with a corner radius of a quarter of its size, so at
					// density 2 it is 192 px with a 48 px radius
					final int sz = Math.round(96F * getResources().getDisplayMetrics().density);
					final Bitmap rounded = ApkUtils.roundCorners(bmp, sz, sz * 14F / 56F);
					// if decoding or rounding fails, the layout's default icon stays
					if (rounded != null) ((ImageView) findViewById(R.id.icon)).setImageBitmap(rounded);
				}
			}
			return;
		}
		// the path is kept only for files inside the cache dir
		if (CacheFileCleaner.isInside(getCacheDir(), apkFile.getAbsolutePath())) {
			cachedPath = apkFile.getAbsolutePath();
		}
		// the non-msx file is parsed on a background thread
		new Thread(new OpenXapkRunnable(this, null, 1), "xapk-open").start();
	}
	@Override
	public final void finish() {
		// a repeat call, or one after the exit helpers set finishing, closes at once with no
		// transition
		if (finishing) {
			super.finish();
			overridePendingTransition(0, 0);
			return;
		}
		finishing = true;
		// animate the scrim out then close
		final View scrim = findViewById(R.id.xapk_scrim);
		// without the scrim view there is nothing to fade, so the activity closes at once
		if (scrim == null) {
			super.finish();
			overridePendingTransition(0, 0);
			return;
		}
		// fades the scrim out over 320 ms and leaves the close to the end action; finishing is
		// already true, so a repeat finish call closes directly
		scrim.animate().alpha(0F).setDuration(320L)
		        .setInterpolator(new DecelerateInterpolator())
		        .setUpdateListener(new AlphaUpdateListener(this, scrim))
		        .withEndAction(new ActivityAction(this, 7))
		        .start();
	}

	/**
	 * gives the static exit helpers a way to call Activity.finish without the animated override
	 */
	private void superFinish() {
		super.finish();
	}
}

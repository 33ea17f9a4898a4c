/*
 * Runnable whose kind picks one of three jobs, with target, value and extra holding that job's
 * inputs, cast to the types it expects. Kind 0 starts an emoji font load. It hands the given
 * executor to the loader under its lock and starts loading with a callback, or on failure reports
 * to ApkUtils and shuts the executor down. Kind 1 turns a key-check result code into an
 * XapkActivity reaction: a gate dialog, a toast or a background decrypt thread. Any other kind
 * unpacks an XAPK payload and opens SplitInstallActivity, removing cached files if that fails.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.Toast;

import com.lantatec.msapk.PercentRing;
import com.lantatec.msapk.R;
import com.lantatec.msapk.SplitInstallActivity;
import com.lantatec.msapk.XapkActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public final class MultiStepTask implements Runnable {
	public final int kind;
	public final Object target;
	public final Object value;
	public final Object extra;

	public MultiStepTask(Object target, Object value, Object extra, int kind) {
		this.kind = kind;
		this.target = target;
		this.value = value;
		this.extra = extra;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				EmojiInitializer emojiInitializer = (EmojiInitializer) target;
				ApkUtils apkUtils = (ApkUtils) value;
				ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) extra;
				try {
					EmojiFontSource fontSource = ActivityHelper.getFontProvider((Context) emojiInitializer.context);
					if (fontSource == null) {
						throw new RuntimeException("EmojiCompat font provider not available on this device.");
					}
					EmojiLoader emojiLoader = (EmojiLoader) fontSource.loader;
					// The executor is written under the loader's lock and before load is called,
					// so the load started next can find it set.
					synchronized (emojiLoader.lock) {
						emojiLoader.executor = threadPoolExecutor;
					}
					((FontLoader) fontSource.loader).load(new LoadCallback(apkUtils, threadPoolExecutor));
					return;
				} catch (Throwable throwable) {
					apkUtils.onLoadFailed(throwable);
					threadPoolExecutor.shutdown();
					return;
				}
			case 1:
				KeyCallback keyCallback = (KeyCallback) target;
				final XapkActivity activity = keyCallback.activity;
				// A finishing activity only resets the start flag and restores the action row,
				// ignoring the result code.
				if (activity.isFinishing()) {
					activity.startPending = false;
					activity.showActionRow();
				} else {
					// A null or empty code counts as ok, each known code maps to itself, and any
					// other non-empty code, say abc, becomes nokey.
					String code = (String) extra;
					final String kind;
					if ("net".equals(code)) {
						kind = "net";
					} else if ("login".equals(code)) {
						kind = "login";
					} else if ("vip".equals(code)) {
						kind = "vip";
					} else if ("device".equals(code)) {
						kind = "device";
					} else if ("busy".equals(code)) {
						kind = "busy";
					} else if ("expired".equals(code)) {
						kind = "expired";
					} else if (code != null && code.length() > 0) {
						kind = "nokey";
					} else {
						kind = "ok";
					}

					// The net, login, vip and device cases each reset startPending, restore the
					// action row and show a gate whose button runs ActivityAction of kind 2, 1, 3
					// and 2 respectively.
					if ("net".equals(kind)) {
						activity.startPending = false;
						activity.showActionRow();
						activity.showGate("暂时无法确认",
								"暂时无法确认会员状态，请稍后再试。", "知道了",
								new ActivityAction(activity, 2));
					} else if ("login".equals(kind)) {
						activity.startPending = false;
						activity.showActionRow();
						activity.showGate("未登录",
								"您还未登录，请先登录。", "去登录",
								new ActivityAction(activity, 1));
					} else if ("vip".equals(kind)) {
						activity.startPending = false;
						activity.showActionRow();
						activity.showGate("会员权限",
								"您还不是会员，请先订阅会员后开始安装。", "去订阅",
								new ActivityAction(activity, 3));
					} else if ("device".equals(kind)) {
						activity.startPending = false;
						activity.showActionRow();
						activity.showGate("换了手机",
								"这个账号已绑定另一台手机。请在绑定的手机上安装，或让站长解绑后再试。",
								"知道了",
								new ActivityAction(activity, 2));
					} else {
						boolean busy = "busy".equals(kind);
						int msgId;
						if ("nokey".equals(kind)) {
							activity.startPending = false;
							activity.showActionRow();
							msgId = R.string.msx_no_key;
						} else if ("expired".equals(kind)) {
							activity.startPending = false;
							activity.showActionRow();
							msgId = R.string.pack_expired;
						} else if (busy) {
							activity.startPending = false;
							activity.showActionRow();
							msgId = R.string.pack_busy;
						} else {
							// ok: decrypt the package on a background thread
							File input = keyCallback.cacheFile;
							String keyHint = (String) value;
							String tag = keyCallback.packageHint;
							DecryptTask decryptTask = new DecryptTask(activity, tag, input,
									keyHint);
							// On this path startPending stays set and the action row is not
							// restored here.
							new Thread(decryptTask, "msx-decrypt").start();
							return;
						}
						// Reached only by nokey, expired and busy, each of which picked its string
						// resource above.
						Toast.makeText(activity, msgId, Toast.LENGTH_LONG).show();
					}
				}
				return;
			default:
				XapkActivity xapkActivity = (XapkActivity) target;
				try {
					PercentRing progressRing = xapkActivity.findViewById(R.id.progress_ring);
					long requiredBytes = xapkActivity.payload.computeSize();
					// avail starts as {0, -1} and is shared by copyObbs and extractApks
					// together with the required byte count.
					long[] avail = {0, -1};
					DownloadTask downloadTask = new DownloadTask(xapkActivity, progressRing);
					// OBB files are copied only when external storage gives a directory; APK
					// extraction into the cache runs either way.
					File external = Environment.getExternalStorageDirectory();
					if (external != null) {
						xapkActivity.payload.copyObbs(external, avail, requiredBytes, downloadTask);
					}
					List<File> collectApks = xapkActivity.payload.extractApks(xapkActivity.getCacheDir(), avail, requiredBytes, downloadTask);
					// If the activity closed during the copy, no install screen is opened and the
					// extracted files stay in place.
					if (xapkActivity.isFinishing()) {
						return;
					}

					String installPackageName;
					ArrayList<String> arrayList = new ArrayList<>();
					for (File file : collectApks) {
						arrayList.add(file.getAbsolutePath());
					}
					String packageName = xapkActivity.payload.packageName;
					// With no package name in the payload, the first extracted APK's archive info
					// supplies one; if it cannot be parsed, or no APK was extracted, the original
					// name is kept.
					if ((packageName == null || packageName.length() == 0) && !collectApks.isEmpty()) {
						PackageInfo info = xapkActivity.getPackageManager().getPackageArchiveInfo(collectApks.get(0).getAbsolutePath(), 0);
						installPackageName = info != null ? info.packageName : packageName;
					} else {
						installPackageName = packageName;
					}

					Intent intent = new Intent(xapkActivity, SplitInstallActivity.class);
					intent.putStringArrayListExtra("apks", arrayList);
					// Each string extra falls back to an empty string, so the receiver never reads
					// null for these three keys.
					intent.putExtra("temp_src", xapkActivity.cachedPath != null ? xapkActivity.cachedPath : "");
					intent.putExtra("packageName", installPackageName != null ? installPackageName : "");
					intent.putExtra("label", (String) value != null ? (String) value : "");
					if (extra != null) {
						// The icon is added only when extra is non-null, so the receiver may find
						// no icon key at all.
						intent.putExtra("icon", (byte[]) extra);
					}
					xapkActivity.startActivity(intent);
					xapkActivity.runOnUiThread(new ActivityAction(xapkActivity, 4));
				} catch (Exception error) {
					// remove the extracted work directory and the cached source
					File cacheDir = xapkActivity.getCacheDir();
					File sourceFile = xapkActivity.payload.file;
					if (cacheDir != null && sourceFile != null) {
						// The name is rebuilt from the source path's hash, so the same file gives
						// the same name; for example a hash of -12345 gives xapk-12345.
						String dirName = "xapk-" + Math.abs(sourceFile.getAbsolutePath().hashCode());
						File workDir = new File(cacheDir, dirName);
						File[] files = workDir.listFiles();
						if (files != null) {
							for (File child : files) {
								if (child.isFile()) {
									child.delete();
								}
							}
						}
						// Only plain files were removed above, so this delete succeeds only if no
						// subdirectory remains.
						workDir.delete();
					}
					CacheFileCleaner.deleteInDir(xapkActivity.getCacheDir(), xapkActivity.cachedPath);
					xapkActivity.runOnUiThread(new ActivityAction(xapkActivity, 0));
				}
		}
	}
}

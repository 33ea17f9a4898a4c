/*
 * Describes one installable package and unpacks it. parse decides which form the file takes: a
 * name ending in .apk is treated as a lone APK with bundle false, and anything else is opened as a
 * zip and described from manifest.json if that entry exists, or from its .apk and .obb entry names
 * otherwise. Instances keep only entry names, so each instance method reopens the file. Copies
 * stream through copyStream, which feeds reportProgress with a shared long[] of bytes done and the
 * last percent.
 */
package app.core;

import com.lantatec.msapk.PercentRing;
import com.lantatec.msapk.XapkActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class XapkPackage {
   /**
    * Zip entry names for a bundle; for a lone APK, a single absolute file path.
    */
   public final List apkEntries;
   public final long totalSize;
   public final File file;
   public final List obbEntries;
   public final String packageName;
   public final String name;
   public final String versionName;
   public final String versionCode;
   /**
    * False when file is itself the APK; every instance method then skips opening the zip.
    */
   public final boolean bundle;

   public XapkPackage(File file, String packageName, String name, String versionName, String versionCode, long totalSize, List apkEntries, List obbEntries, boolean bundle) {
      this.file = file;
      this.packageName = packageName;
      this.name = name;
      this.versionName = versionName;
      this.versionCode = versionCode;
      this.totalSize = totalSize;
      this.apkEntries = apkEntries;
      this.obbEntries = obbEntries;
      this.bundle = bundle;
   }

   /**
    * Copies input to target in buffer-sized chunks until read returns -1, adding each chunk's size
    * to progress[0] and reporting the new running total. Both streams are closed on normal return
    * and on exception. Opening target creates or truncates the file.
    */
   public static void copyStream(InputStream input, File target, byte[] buffer, long[] progress, long total, DownloadTask task) throws IOException {
      FileOutputStream output = new FileOutputStream(target);
      try {
         while (true) {
            int read = input.read(buffer);
            if (read < 0) {
               return;
            }

            output.write(buffer, 0, read);
            reportProgress(progress, progress[0] += (long)read, total, task);
         }
      } finally {
         output.close();
         input.close();
      }
   }

   /**
    * Describes a zip that has no manifest: every .apk and .obb entry is listed, the name is the
    * file name, the size is the file length, and the package name comes from the first obb's
    * parent folder.
    */
   public static XapkPackage fromApkZip(File file, ZipFile zip) {
      ArrayList apks = findEntries(zip, ".apk");
      ArrayList obbs = findEntries(zip, ".obb");
      String packageName;
      if (!obbs.isEmpty()) {
         String firstObb = (String)obbs.get(0);
         int lastSlash = firstObb.lastIndexOf(47);
         int previousSlash = firstObb.lastIndexOf(47, lastSlash - 1);
         // the obb's parent folder is named after the package
         if (previousSlash >= 0 && lastSlash > previousSlash) {
            packageName = firstObb.substring(previousSlash + 1, lastSlash);
         } else {
            packageName = "";
         }
      } else {
         packageName = "";
      }

      return new XapkPackage(file, packageName, file.getName(), "", "", file.length(), apks, obbs, true);
   }

   /**
    * Takes APK and OBB entry names from split_apks[].file and expansions[].file, skipping objects
    * whose file is empty or missing. Missing top-level keys fall back to empty strings, the file
    * name, or the file length. A non-object array element or malformed JSON throws JSONException.
    */
   public static XapkPackage fromManifest(File file, ZipFile zip, ZipEntry entry) throws IOException, JSONException {
      InputStream input = zip.getInputStream(entry);
      byte[] buffer = new byte[4096];
      // collected as bytes and decoded once, so characters split between reads stay intact
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      while (true) {
         int read = input.read(buffer);
         if (read < 0) {
            break;
         }

         bytes.write(buffer, 0, read);
      }

      input.close();
      String text = bytes.toString("UTF-8");
      JSONObject manifest = new JSONObject(text);
      ArrayList apks = new ArrayList();
      JSONArray splits = manifest.optJSONArray("split_apks");
      if (splits != null) {
         for (int index = 0; index < splits.length(); index++) {
            String path = splits.getJSONObject(index).optString("file", "");
            if (path.length() > 0) {
               apks.add(path);
            }
         }
      }

      ArrayList obbs = new ArrayList();
      JSONArray expansions = manifest.optJSONArray("expansions");
      if (expansions != null) {
         for (int index = 0; index < expansions.length(); index++) {
            String path = expansions.getJSONObject(index).optString("file", "");
            if (path.length() > 0) {
               obbs.add(path);
            }
         }
      }

      // Only the APK list falls back to scanning entry names; an empty expansions list stays
      // empty.
      if (apks.isEmpty()) {
         apks.addAll(findEntries(zip, ".apk"));
      }

      return new XapkPackage(file, manifest.optString("package_name", ""), manifest.optString("name", file.getName()),
              manifest.optString("version_name", ""), manifest.optString("version_code", ""),
              manifest.optLong("total_size", file.length()), apks, obbs, true);
   }

   /**
    * True only for a non-empty name that contains no slash or backslash and is not . or ..; for
    * example, a/b.apk fails and b.apk passes.
    */
   public static boolean isSafeFileName(String fileName) {
      return fileName != null && fileName.length() > 0 && fileName.indexOf(47) < 0 && fileName.indexOf(92) < 0
              && !fileName.equals(".") && !fileName.equals("..");
   }

   /**
    * Collects entry names, in zip order, whose lowercased form ends with suffix, skipping any name
    * that contains ../. Lowercasing uses the default locale.
    */
   public static ArrayList findEntries(ZipFile zip, String suffix) {
      ArrayList result = new ArrayList();
      Enumeration<? extends ZipEntry> entries = zip.entries();
      while (entries.hasMoreElements()) {
         String entryName = entries.nextElement().getName();
         if (entryName.toLowerCase().endsWith(suffix) && !entryName.contains("../")) {
            result.add(entryName);
         }
      }

      return result;
   }

   /**
    * The zip is closed before returning on either branch, and any IOException or JSONException
    * propagates to the caller.
    */
   public static XapkPackage parse(File file) throws IOException, JSONException {
      String lowerName = file.getName().toLowerCase();
      if (lowerName.endsWith(".apk") && !lowerName.endsWith(".xapk") && !lowerName.endsWith(".apks")) {
         return new XapkPackage(file, "", file.getName(), "", "", file.length(),
                 Collections.singletonList(file.getAbsolutePath()), Collections.emptyList(), false);
      }

      ZipFile zip = new ZipFile(file);
      try {
         ZipEntry manifestEntry = zip.getEntry("manifest.json");
         if (manifestEntry != null) {
            return fromManifest(file, zip, manifestEntry);
         }

         return fromApkZip(file, zip);
      } finally {
         zip.close();
      }
   }

   /**
    * Computes done/total as a whole percent capped at 100 and posts it to the UI thread only when
    * it differs from progress[1]; for example, done 512 and total 2048 gives 25. A one-element
    * array reports on every call, and a total of 0 or less reports nothing.
    */
   public static void reportProgress(long[] progress, long done, long total, DownloadTask task) {
      if (total <= 0L) {
         return;
      }

      int percent = (int)Math.min(100L, done * 100L / total);
      // progress[1] holds the last reported percentage
      if (progress.length > 1 && progress[1] == percent) {
         return;
      }

      if (progress.length > 1) {
         progress[1] = percent;
      }

      int defaultValue = XapkActivity.DEFAULT_VALUE;
      XapkActivity activity = task.activity;
      activity.runOnUiThread(new BackgroundTask(activity, (PercentRing)task.progressRing, percent));
   }

   /**
    * A lone APK is not copied: progress jumps to 100 and the original file is returned. For a
    * bundle, each listed APK entry is written into a cache folder named from the hash of the
    * source path, so repeated runs on the same file reuse that folder and overwrite files with the
    * same name. Listed entries that are missing from the zip are skipped.
    */
   public final List extractApks(File cacheDir, long[] progress, long total, DownloadTask task) throws IOException {
      boolean isBundle = this.bundle;
      File source = this.file;
      if (!isBundle) {
         reportProgress(progress, total, total, task);
         return Collections.singletonList(source);
      }

      File targetDir = new File(cacheDir, "xapk-" + Math.abs(source.getAbsolutePath().hashCode()));
      if (!targetDir.exists() && !targetDir.mkdirs()) {
         throw new IllegalStateException("cache");
      }

      ArrayList extracted = new ArrayList();
      ZipFile zip = new ZipFile(source);
      try {
         byte[] buffer = new byte[8192];
         for (String entryPath : (List<String>)this.apkEntries) {
            ZipEntry entry = zip.getEntry(entryPath);
            if (entry == null) {
               continue;
            }

            // Only the last path segment is kept, so entries from different folders with the same
            // name end up in one file. A name that fails isSafeFileName or does not end in .apk
            // stops extraction with IllegalStateException.
            String fileName = new File(entryPath).getName();
            if (!isSafeFileName(fileName) || !fileName.toLowerCase(Locale.US).endsWith(".apk")) {
               throw new IllegalStateException("apk");
            }

            File target = new File(targetDir, fileName);
            copyStream(zip.getInputStream(entry), target, buffer, progress, total, task);
            extracted.add(target);
         }
      } finally {
         zip.close();
      }

      return extracted;
   }

   /**
    * Does nothing unless this is a bundle with OBB entries and a non-empty package name. The name
    * must have two or more dot-separated parts, each starting with a letter: com.example passes,
    * while example or 1a.b throws.
    */
   public final void copyObbs(File storageRoot, long[] progress, long total, DownloadTask task) throws IOException {
      if (this.bundle) {
         List obbs = this.obbEntries;
         if (!obbs.isEmpty()) {
            String pkg = this.packageName;
            if (pkg != null && pkg.length() != 0) {
               if (!pkg.matches("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+")) {
                  throw new IllegalStateException("package");
               }

               ZipFile zip = new ZipFile(this.file);
               try {
                  byte[] buffer = new byte[8192];
                  for (String entryPath : (List<String>)obbs) {
                     ZipEntry entry = zip.getEntry(entryPath);
                     if (entry == null) {
                        continue;
                     }

                     String fileName = new File(entryPath).getName();
                     if (!isSafeFileName(fileName)) {
                        throw new IllegalStateException("obb");
                     }

                     File target = new File(storageRoot, "Android/obb/" + pkg + "/" + fileName);
                     File parentFile = target.getParentFile();
                     if (parentFile != null && !parentFile.exists()) {
                        parentFile.mkdirs();
                     }

                     // When this is called with the same array and total that extractApks used,
                     // the percent continues from where extraction stopped.
                     copyStream(zip.getInputStream(entry), target, buffer, progress, total, task);
                  }
               } finally {
                  zip.close();
               }
            }
         }
      }
   }

   /**
    * Returns null for a lone APK, or when icon.png is absent, in which case the zip is closed
    * first. Otherwise the open zip is passed to IconStream together with the entry stream and is
    * not closed here.
    */
   public final IconStream openIconStream() throws IOException {
      if (!this.bundle) {
         return null;
      }

      ZipFile zip = new ZipFile(this.file);
      ZipEntry iconEntry = zip.getEntry("icon.png");
      if (iconEntry == null) {
         zip.close();
         return null;
      }

      return new IconStream(zip, zip.getInputStream(iconEntry));
   }

   /**
    * A lone APK's size is its file length. A bundle's size is the sum of the uncompressed sizes of
    * the listed APK and OBB entries found in the zip, with unknown sizes (-1) counting as 0. Any
    * exception gives 0, and the result is raised to at least 1, so it is never zero when used as a
    * total.
    */
   public final long computeSize() {
      boolean isBundle = this.bundle;
      File source = this.file;
      if (!isBundle) {
         return Math.max(1L, source.length());
      }

      long size = 0L;
      try {
         ZipFile zip = new ZipFile(source);
         long sum;
         try {
            Iterator iterator = this.apkEntries.iterator();
            sum = 0L;
            while (iterator.hasNext()) {
               ZipEntry entry = zip.getEntry((String)iterator.next());
               if (entry != null) {
                  sum += Math.max(entry.getSize(), 0L);
               }
            }

            for (String entryPath : (List<String>)this.obbEntries) {
               ZipEntry entry = zip.getEntry(entryPath);
               if (entry != null) {
                  sum += Math.max(entry.getSize(), 0L);
               }
            }
         } finally {
            zip.close();
         }

         size = sum;
      } catch (Exception e) {
         // an unreadable archive counts as size 0
      }

      return Math.max(1L, size);
   }
}

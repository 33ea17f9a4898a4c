/*
 * Models the clear header of an .msx package and parses its outer frame. readHeader validates the
 * magic and the length, then returns the raw JSON bytes for the caller to decode into an MsxInfo.
 * The stream is left at the IV, which the payload decryption reads next.
 */
package app.core;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

/*
 * The .msx format (the app's own encrypted package), all integers big-endian:
 *   "MSX1"                 4 bytes, ASCII magic
 *   header length          4 bytes
 *   header                 UTF-8 JSON {"id", "label", "version_name", "version_code", "icon": base64 PNG}
 *   IV                     12 bytes
 *   payload                AES-256-GCM (128-bit tag) ciphertext of the inner .xapk or .apk, to the end
 * The key is the base64 text of the 32 AES key bytes; the server hands it out per package id.
 */

/** The clear header of an .msx file; empty strings and an empty icon when unreadable. */
public final class MsxInfo {
    public final String id;
    public final String label;
    public final String versionName;
    public final String versionCode;
    public final byte[] iconBytes;

    public MsxInfo(String id, String label, String versionName, String versionCode, byte[] iconBytes) {
        this.id = id;
        this.label = label;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.iconBytes = iconBytes;
    }

    /** Checks the magic and reads the JSON header of a file of the given length, leaving in at the IV. */
    public static byte[] readHeader(DataInputStream in, long fileLength) throws IOException {
        byte[] magic = new byte[4];
        in.readFully(magic);
        // readInt reads the four length bytes big-endian, as the format requires. For example,
        // bytes 00 00 01 00 give 256. A file shorter than eight bytes throws EOFException before
        // this check.
        int length = in.readInt();
        // Rejecting a negative length, or one larger than the whole file, stops the next line from
        // allocating an array beyond the file's size.
        if (!Arrays.equals(magic, "MSX1".getBytes("US-ASCII")) || length < 0 || length > fileLength) {
            throw new IOException("not an msx file");
        }
        byte[] header = new byte[length];
        // readFully throws EOFException if the file ends before length bytes have been read.
        in.readFully(header);
        return header;
    }
}

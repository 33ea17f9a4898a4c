/*
 * Lets a caller read one zip entry through a single stream and release the whole ZipFile by
 * closing that stream.
 */
package app.core;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

/** Reads one zip entry; closing it closes the entry stream and then the zip. */
public final class IconStream extends FilterInputStream {
    public final ZipFile zip;

    public IconStream(ZipFile zip, InputStream entry) {
        super(entry);
        this.zip = zip;
    }

    @Override
    public void close() throws IOException {
        try {
            // The finally closes the zip even when closing the entry stream throws; that exception
            // still propagates to the caller.
            super.close();
        } finally {
            zip.close();
        }
    }
}

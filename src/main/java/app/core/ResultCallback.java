/*
 * A callback with one method, for a result code plus optional serializable data.
 */
package app.core;

import java.io.Serializable;

public interface ResultCallback {
    /** A loader's result code, with its data or null. */
    void onResult(int code, Serializable data);
}

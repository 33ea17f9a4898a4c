/*
 * Adds nothing to the platform Activity; subclasses get its behaviour unchanged.
 */
package app.core;

import android.app.Activity;

public class BaseActivity extends Activity {
}

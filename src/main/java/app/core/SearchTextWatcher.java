/*
 * Runs the adapter's filter with the whole new text on every change, not only on the edited part,
 * and leaves the before and after hooks empty.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

import com.lantatec.msapk.MainActivity;

/** Filters the Install list as the search text changes. */
public final class SearchTextWatcher implements TextWatcher {
    public final MainActivity activity;

    public SearchTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This runs once per keystroke, so typing five characters filters the list five times.
        activity.appAdapter.filter(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

/*
 * Links one XapkActivity and its scrim view so that each animation frame copies the scrim's
 * current alpha onto the card with id content_dialog.
 */
package app.core;

import android.animation.ValueAnimator;
import android.view.View;

import com.lantatec.msapk.R;
import com.lantatec.msapk.XapkActivity;

/** During the closing fade the dialog card takes the scrim's alpha at each frame. */
public final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final XapkActivity activity;
    public final View scrim;

    public AlphaUpdateListener(XapkActivity activity, View scrim) {
        this.activity = activity;
        this.scrim = scrim;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The card is looked up on every frame and takes whatever alpha the scrim has at that
        // moment, so one animation fading the scrim drives both views.
        activity.findViewById(R.id.content_dialog).setAlpha(scrim.getAlpha());
    }
}

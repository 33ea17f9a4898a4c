package app.core;

import android.graphics.drawable.Animatable;

/**
 * An animated vector drawable seen as an Animatable: start and stop run its animation.
 */
public interface AnimatedVectorHelper extends Animatable {
}

/*
 * Reads image and tint settings from an ImageView's XML attributes and reapplies tint to its
 * drawable. loadFromAttributes runs while the view is built. It may load a source drawable by
 * resource id, then stores any tint list and tint mode on the view through ImageTints.
 * applySupportTint is the repeat step. On API 21, if the view carries a tint list or mode, it
 * copies them into the reused tmpTint and applies that. Otherwise it applies imageTint when that
 * is non-null. The view is fixed at construction.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class ImageViewTintHelper {
	public TintSpec imageTint;
	public final ImageView imageView;
	public int level = 0;
	public TintSpec tmpTint;

	public ImageViewTintHelper(ImageView view) {
		imageView = view;
	}

	public final void applySupportTint() {
		ImageView imageView = this.imageView;
		Drawable drawable = imageView.getDrawable();
		if (drawable != null) {
			DrawableSupport.prepareDrawable(drawable);
		}
		if (drawable != null) {
			// The two tests together reduce to SDK_INT being exactly 21.
			if (Build.VERSION.SDK_INT <= 21 && Build.VERSION.SDK_INT == 21) {
				if (tmpTint == null) {
					tmpTint = new TintSpec();
				}
				TintSpec tintInfo = tmpTint;
				// The scratch spec is reset on each call so a tint from an earlier call cannot
				// carry over after the view's tint has been cleared.
				tintInfo.tintList = null;
				tintInfo.hasTintList = false;
				tintInfo.tintMode = null;
				tintInfo.hasTintMode = false;
				ColorStateList imageTintList = ImageTints.getSupportImageTintList(imageView);
				if (imageTintList != null) {
					tintInfo.hasTintList = true;
					tintInfo.tintList = imageTintList;
				}
				PorterDuff.Mode imageTintMode = ImageTints.getSupportImageTintMode(imageView);
				if (imageTintMode != null) {
					tintInfo.hasTintMode = true;
					tintInfo.tintMode = imageTintMode;
				}
				if (tintInfo.hasTintList || tintInfo.hasTintMode) {
					TintApplier.applyTint(drawable, tintInfo, imageView.getDrawableState());
					// Returning here means imageTint is skipped whenever the view's own tint was
					// applied.
					return;
				}
			}
			TintSpec tintInfo2 = imageTint;
			if (tintInfo2 != null) {
				TintApplier.applyTint(drawable, tintInfo2, imageView.getDrawableState());
			}
		}
	}

	public final void loadFromAttributes(AttributeSet set, int defStyleAttr) {
		ImageView imageView = this.imageView;
		Context context = imageView.getContext();
		int[] attrs = Styleable.attrs;
		StyledAttributes obtain = StyledAttributes.obtain(context, set, attrs,
				defStyleAttr, 0);
		ViewAttributes.saveAttributeData(imageView, imageView.getContext(), attrs,
				set, (TypedArray) obtain.wrapped, defStyleAttr);
		try {
			Drawable drawable = imageView.getDrawable();
			TypedArray typedArray = (TypedArray) obtain.wrapped;
			// A drawable is loaded from the attributes only when the view has none yet, so a
			// drawable set in code keeps priority; -1 is the default meaning no resource was
			// given.
			if (drawable == null) {
				int resourceId = typedArray.getResourceId(1, -1);
				if (resourceId != -1) {
					drawable = ActivityHelper.getDrawable(imageView.getContext(), resourceId);
					if (drawable != null) {
						imageView.setImageDrawable(drawable);
					}
				}
			}
			if (drawable != null) {
				DrawableSupport.prepareDrawable(drawable);
			}
			if (typedArray.hasValue(2)) {
				ColorStateList colorStateList = obtain.getColorStateList(2);
				int i2 = Build.VERSION.SDK_INT;
				ImageTints.setSupportImageTintList(imageView, colorStateList);
				// On API 21 the drawable is refreshed to the view's state when stateful and set on
				// the view again after the tint list changes.
				if (i2 == 21) {
					Drawable drawable2 = imageView.getDrawable();
					if (drawable2 != null && ImageTints.getSupportImageTintList(imageView) != null) {
						if (drawable2.isStateful()) {
							drawable2.setState(imageView.getDrawableState());
						}
						imageView.setImageDrawable(drawable2);
					}
				}
			}
			if (typedArray.hasValue(3)) {
				// The -1 default is not reached in practice, since hasValue has already confirmed
				// an int is present.
				PorterDuff.Mode tintMode = DrawableSupport.parseTintMode(typedArray.getInt(3, -1), null);
				int i3 = Build.VERSION.SDK_INT;
				ImageTints.setSupportImageTintMode(imageView, tintMode);
				if (i3 == 21) {
					Drawable drawable3 = imageView.getDrawable();
					if (drawable3 != null && ImageTints.getSupportImageTintList(imageView) != null) {
						if (drawable3.isStateful()) {
							drawable3.setState(imageView.getDrawableState());
						}
						imageView.setImageDrawable(drawable3);
					}
				}
			}
		} finally {
			// Runs on every exit from the try block, including an exception, so the styled
			// attributes are released.
			obtain.recycle();
		}
	}
}

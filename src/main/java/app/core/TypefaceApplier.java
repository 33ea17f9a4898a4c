/*
 * Applies a loaded Typeface to a TextView that is held weakly, using shared state in a
 * TextStyleHelper.
 */
package app.core;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class TypefaceApplier {
    public final TextStyleHelper holder;
    public final int fontWeight;
    public final int style;
    public final WeakReference<TextView> viewRef;

    public TypefaceApplier(TextStyleHelper holder, int fontWeight, int style,
                    WeakReference<TextView> viewRef) {
        this.holder = holder;
        this.fontWeight = fontWeight;
        this.style = style;
        this.viewRef = viewRef;
    }

    public final void scheduleApply() {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new DeferredTask(6, this));
    }

    public final void applyTypeface(Typeface typeface) {
        // For example, style 3 has the ITALIC bit 2 set, so on API 28 and above a weight of 700
        // gives a weight-700 italic face. A weight of -1 keeps the face as loaded.
        if (Build.VERSION.SDK_INT >= 28 && fontWeight != -1) {
            boolean italic = (style & Typeface.ITALIC) != 0;
            typeface = Api28Impl.create(typeface, fontWeight, italic);
        }

        // Once fontPending is cleared, typefaces that arrive late are ignored.
        if (!holder.fontPending) return;
        holder.typeface = typeface;

        TextView textView = viewRef.get();
        if (textView == null) return;

        // An attached view gets the face through a posted task, while a detached view has it set
        // directly. Both paths use holder.style, not this object's style.
        if (textView.isAttachedToWindow()) {
            textView.post(new PermissionRequestTask(textView, typeface, holder.style));
        } else {
            textView.setTypeface(typeface, holder.style);
        }
    }
}

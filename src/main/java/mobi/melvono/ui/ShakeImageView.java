/*
 * Wobbles the image by animating its rotation in an endless loop. enableShake must come first, or
 * startShake does nothing; stopShake ends the loop and sets the image upright.
 */
package mobi.melvono.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that shakes between startShake() and stopShake(), once enableShake() has picked it.
 */
public class ShakeImageView extends ImageView {

    private boolean shakeEnabled;

    private ObjectAnimator shake;

    public ShakeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableShake() {
        shakeEnabled = true;
    }

    public void startShake() {
        // The shake field doubles as the running flag, so repeated starts never stack animators.
        if (!shakeEnabled || shake != null) {
            return;
        }
        // The last two of the seven keyframe steps stay at 0, giving a rest at the end of each
        // 1500 ms cycle.
        shake = ObjectAnimator.ofFloat(this, "rotation", 0f, -12f, 12f, -12f, 12f, 0f, 0f, 0f);
        shake.setDuration(1500);
        shake.setRepeatCount(ValueAnimator.INFINITE);
        shake.start();
    }

    public void stopShake() {
        if (shake != null) {
            shake.cancel();
            shake = null;
            // Cancelling leaves the view at whatever angle it reached, so the rotation is reset.
            setRotation(0f);
        }
    }
}

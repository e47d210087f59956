/*
 * Wires a Source to a Binding on a view. bind shows the value once, then ties the source's start
 * and stop to the view's window attachment through an attach-state listener. Every change signal
 * reads the source again and applies the binding again.
 */
package internal.monetization.common.binding;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Binds a view to a live source: the view shows the source's value at once and is updated on each
 * change while it is attached to a window. The source is stopped when the view detaches, so a
 * binding needs no unbind.
 */
public class ViewBinder {

    /**
     * A live value from the device.
     */
    public interface Source<T> {
        T get();

        /**
         * Starts telling the listener of changes.
         */
        void start(Runnable onChange);

        void stop();
    }

    /**
     * Shows a value on a view.
     */
    public interface Binding<V, T> {
        void apply(V view, T value);
    }

    public static <V extends View, T> void bind(final V view, final Source<T> source, final Binding<? super V, T> binding) {
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                binding.apply(view, source.get());
            }
        };
        // Showing the value at once gives the view a value even if it is never attached.
        update.run();
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                source.start(update);
                // Updating right after start picks up any change made while the view was detached,
                // when no signal was delivered.
                update.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                source.stop();
            }
        });
        // The listener hears only later attaches, so a view that is already attached when bound
        // has its source started here.
        if (ViewCompat.isAttachedToWindow(view)) {
            source.start(update);
        }
    }
}

/*
 * Shows a Date from the time source as text, through the SimpleDateFormat given. One format object
 * is shared by every view this binding is applied to.
 */
package internal.monetization.common.binding;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bindings of the time source.
 */
public class TimeBinding {

    /**
     * Sets the text to the time in the given format.
     */
    public static class DateText<V extends TextView> implements ViewBinder.Binding<V, Date> {
        private final SimpleDateFormat format;

        public DateText(SimpleDateFormat format) {
            this.format = format;
        }

        @Override
        public void apply(V view, Date value) {
            // SimpleDateFormat keeps state while it formats, so a shared instance should be
            // applied from one thread only, as the main-thread sources do.
            view.setText(format.format(value));
        }
    }
}

package internal.monetization.action.callback;

/**
 * Told each time a display schedule is due.
 */
public interface DisplayTimeListener {
    /**
     * @param dtKey the schedule's key
     */
    void onTrigger(String dtKey);
}

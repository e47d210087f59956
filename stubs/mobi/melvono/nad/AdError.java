/*
 * Stand-in for the ad network's load error: a message.
 */
package mobi.melvono.nad;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

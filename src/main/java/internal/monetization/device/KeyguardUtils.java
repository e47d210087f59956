/*
 * Asks the KeyguardManager system service whether unlocking the device needs a credential.
 */
package internal.monetization.device;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardUtils {

    /**
     * True when the keyguard is secured by a PIN, pattern, password or SIM lock.
     */
    public static boolean isSecured(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure();
    }
}

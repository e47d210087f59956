/*
 * Decides whether ads are blocked by country. The SIM's ISO code comes first, and the default
 * locale's country is used when the SIM code is empty or there is no telephony service. The
 * upper-cased result is stored for getBlockInfo and then looked up in the set.
 */
package internal.monetization.device;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

/**
 * Blocks the SDK's ads in the countries of BLOCKED_COUNTRIES, judged by the SIM's country, or the
 * device's locale without a SIM. The SDK names no such country, so the set is empty.
 */
public class LocationBlocker {

    private static final Set<String> BLOCKED_COUNTRIES = Collections.emptySet();

    private static volatile String blockInfo;

    public static boolean isBlocked(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephonyManager != null ? telephonyManager.getSimCountryIso() : null;
        if (TextUtils.isEmpty(country)) {
            // The locale's country can itself be empty, and it is then stored and matched as it
            // is.
            country = Locale.getDefault().getCountry();
        }
        // Upper-casing with Locale.US keeps the code in one form on every device locale, e.g. "de"
        // becomes "DE".
        blockInfo = country.toUpperCase(Locale.US);
        return BLOCKED_COUNTRIES.contains(blockInfo);
    }

    /**
     * The country the last isBlocked call judged.
     */
    public static String getBlockInfo() {
        return blockInfo;
    }
}

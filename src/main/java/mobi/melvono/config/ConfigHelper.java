/*
 * Reads the ad and guide show limits from a ProtectEyeConfig, falling back to one shared default
 * instance when the config passed is null, so callers never need their own null check.
 */
package mobi.melvono.config;

/**
 * Reads the protect-eye config; a null config reads as the defaults.
 */
public class ConfigHelper {

    private static final ProtectEyeConfig DEFAULTS = new ProtectEyeConfig();

    private static ProtectEyeConfig of(ProtectEyeConfig config) {
        return config != null ? config : DEFAULTS;
    }

    public static int getAdMinShowCount(ProtectEyeConfig config) {
        return of(config).adMinShowCount;
    }

    public static int getGuideMaxShowCount(ProtectEyeConfig config) {
        return of(config).guideMaxShowCount;
    }
}

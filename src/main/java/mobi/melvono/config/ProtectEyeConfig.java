package mobi.melvono.config;

/**
 * The protect-eye panels' config, with the SDK's defaults. ConfigHelper reads it.
 */
public class ProtectEyeConfig {

    /**
     * Panel shows counted before the panels load an ad (0: from the first show).
     */
    final int adMinShowCount = 0;

    /**
     * The feature guide shows while its show count is at most this.
     */
    final int guideMaxShowCount = 3;
}

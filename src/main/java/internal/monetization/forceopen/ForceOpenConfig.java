/*
 * Immutable value with one placement's force-open timing, identified by its ad type and placement.
 * The two durations are only stored; deciding when a forced show is due happens in whatever reads
 * them.
 */
package internal.monetization.forceopen;

/**
 * When a placement's show is forced: after delay ms without any show, then every forceDelay ms.
 * A delay of 0 or less never forces.
 */
public class ForceOpenConfig {

    private final String adType;
    private final String placement;
    private final long delay;
    private final long forceDelay;

    public ForceOpenConfig(String adType, String placement, long delay, long forceDelay) {
        this.adType = adType;
        this.placement = placement;
        this.delay = delay;
        this.forceDelay = forceDelay;
    }

    public String getAdType() {
        return adType;
    }

    public String getPlacement() {
        return placement;
    }

    public long getDelay() {
        return delay;
    }

    public long getForceDelay() {
        return forceDelay;
    }
}

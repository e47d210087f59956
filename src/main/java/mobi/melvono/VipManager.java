/*
 * Decides whether ads may show, through one shared instance. canShowAd returns the negation of vip
 * regardless of its arguments, and since nothing here ever sets vip, it returns true for every
 * placement.
 */
package mobi.melvono;

/**
 * Whether the user bought VIP, which removes the SDK's ads. This code holds no VIP purchase, so
 * no user is VIP.
 */
public class VipManager {

    private static final VipManager INSTANCE = new VipManager();

    /**
     * True after a VIP purchase; none exists in this code, so it stays false.
     */
    private boolean vip;

    public static VipManager getInstance() {
        return INSTANCE;
    }

    /**
     * False for a VIP user, on every placement.
     */
    public boolean canShowAd(String placement, Object extra) {
        return !vip;
    }
}

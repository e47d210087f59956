package mobi.melvono;

import internal.monetization.CoreService;

/**
 * The SDK's core service as the manifest declares it.
 */
public class MonService extends CoreService {
}

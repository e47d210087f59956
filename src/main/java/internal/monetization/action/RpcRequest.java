/*
 * Bundles an RPC's parameter map with its hash code, flag and origin into one object. The object
 * is built only through create(), which sets each field once; ProviderManager reads the hash code
 * and origin for its log line.
 */
package internal.monetization.action;

import java.util.HashMap;

/**
 * An RPC for the ProviderManager: the caller's param map with the hash code, flag and origin the
 * intent carried.
 */
public class RpcRequest {

    private HashMap<String, Object> params;
    private String actionHashCode;
    private int flag;
    private String origin;

    public static RpcRequest create(HashMap<String, Object> params, String actionHashCode, int flag, String origin) {
        RpcRequest request = new RpcRequest();
        request.params = params;
        request.actionHashCode = actionHashCode;
        request.flag = flag;
        request.origin = origin;
        return request;
    }

    public String getActionHashCode() {
        return actionHashCode;
    }

    public String getOrigin() {
        return origin;
    }
}

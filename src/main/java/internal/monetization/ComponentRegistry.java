/*
 * Process-wide singleton that fans register, unregister and RPC calls out to three handler
 * managers. initHandlers() must run first; until then the managers are null and every call is
 * skipped without error. Register and unregister pass the same command list to the receiver,
 * broadcast and provider managers, in that order, while RPCs go only to the provider manager.
 */
package internal.monetization;

import android.content.Context;

import internal.monetization.action.ActionCommand;
import internal.monetization.action.RpcRequest;
import internal.monetization.action.handler.BroadcastManager;
import internal.monetization.action.handler.ProviderManager;
import internal.monetization.action.handler.ReceiverManager;

import java.util.List;

/**
 * Component registry.
 */
public class ComponentRegistry {

    private BroadcastManager broadcasts;
    private ReceiverManager receivers;
    private ProviderManager rpcHandlers;

    public static ComponentRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance() call, and class
     * initialization makes that creation thread-safe.
     */
    private static final class SingletonHolder {
        private static final ComponentRegistry INSTANCE = new ComponentRegistry();
    }

    /**
     * called when the core service is created
     */
    public void initHandlers() {
        // Each manager is created only if missing, so a repeated call, for instance from a
        // recreated service, keeps the existing managers.
        if (receivers == null) {
            receivers = new ReceiverManager();
        }
        if (broadcasts == null) {
            broadcasts = new BroadcastManager();
        }
        if (rpcHandlers == null) {
            rpcHandlers = new ProviderManager();
        }
    }

    /**
     * The null checks let this be called before initHandlers() without failing; nothing is
     * registered then.
     */
    public void registerAll(Context context, List<ActionCommand> regCommands) {
        if (receivers != null) {
            receivers.register(context, regCommands);
        }
        if (broadcasts != null) {
            broadcasts.register(context, regCommands);
        }
        if (rpcHandlers != null) {
            rpcHandlers.register(context, regCommands);
        }
    }

    public void unregisterAll(Context context, List<ActionCommand> unregCommands) {
        if (receivers != null) {
            receivers.unregister(context, unregCommands);
        }
        if (broadcasts != null) {
            broadcasts.unregister(context, unregCommands);
        }
        if (rpcHandlers != null) {
            rpcHandlers.unregister(context, unregCommands);
        }
    }

    public void dispatchRpc(final Context context, final RpcRequest rpcRequest) {
        if (rpcHandlers != null) {
            rpcHandlers.handleRpc(context, rpcRequest);
        }
    }

}

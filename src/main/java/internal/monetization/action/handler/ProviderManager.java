/*
 * Answers every RPC with a snapshot of the commands registered on this manager, whatever the
 * request holds. It logs the request's hash code and origin and the number of commands returned.
 */
package internal.monetization.action.handler;

import android.common.log.LogTag;
import android.common.log.Logger;
import android.content.Context;

import internal.monetization.action.ActionCommand;
import internal.monetization.action.RpcRequest;

import java.util.List;

/**
 * The core service's provider commands; answers RPCs from them.
 */
@LogTag(tag = "ProviderManager")
public class ProviderManager extends CommandManager {

    /**
     * @return the commands registered here
     */
    public List<ActionCommand> handleRpc(Context context, RpcRequest request) {
        List<ActionCommand> answer = getCommands();
        Logger.logFormat("rpc %s from %s answered with %d commands", request.getActionHashCode(),
                request.getOrigin(), answer.size());
        return answer;
    }
}

/*
 * Android service that acts on intents by their action string. Register and unregister pass the
 * command list from the "extra_param" map to ComponentRegistry, rpc wraps the extras into an
 * RpcRequest, and init applies a LocalConfig. Any other action goes to the shared
 * IntentDispatcher, whose handlers include a cleaner-start handler added in onCreate and removed
 * in onDestroy. onCreate sets up the registry's managers before any intent arrives. The static
 * start helpers send intents to a service class and swallow startup failures.
 */
package internal.monetization;

import android.common.log.LogTag;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import internal.monetization.action.ActionCommand;
import internal.monetization.action.IntentDispatcher;
import internal.monetization.action.RpcRequest;
import internal.monetization.action.StartCleanerHandler;
import internal.monetization.config.ConfigApplier;

import java.util.HashMap;
import java.util.List;

import mobi.melvono.LocalConfig;

/**
 * Handles register, unregister, RPC and init actions sent to this service. <br>
 */

@LogTag(tag = "CoreService")
public class CoreService extends Service {

    private IntentDispatcher intentDispatcher;

    private final IntentDispatcher.Handler startCleanerHandler = new StartCleanerHandler();

    private boolean started = false;

    @Override
    public IBinder onBind(final Intent intent) {
        // Returning null makes the service unbindable, so clients reach it only through
        // startService intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The managers must exist before the first onStartCommand, or registerAll and dispatchRpc
        // silently do nothing.
        initComponents();
        intentDispatcher = IntentDispatcher.getInstance();
        IntentDispatcher.attach(intentDispatcher, this);
        intentDispatcher.addHandler(startCleanerHandler);
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onCreate in reverse: the handler is removed before the dispatcher is
        // detached.
        intentDispatcher.removeHandler(startCleanerHandler);
        IntentDispatcher.detach(intentDispatcher, this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored, and dispatchIntent's result does not change the returned
        // value.
        if (intent != null) {
            if (dispatchIntent(intent)) {
                // nothing to do here
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Pairs with handleInitAction, which reads the LocalConfig back from the same serializable
     * extra. Any Throwable is caught, so callers never see start failures; only the exception's
     * cause is logged, and that cause may be null.
     */
    public static void startCoreService (Context context, Class<?> serviceClass, LocalConfig localConfig) {
        try {
            Intent intent = new Intent(context, serviceClass);
            intent.setAction("init_action");
            intent.putExtra("extra_local_config", localConfig);
            context.startService(intent);
        } catch (Throwable e) {
            android.common.log.Logger.logError("start Service failed , exception:" + e.getCause());
        }
    }

    public static void startServiceSafely(Context ctx, Intent intent) {
        try {
            ctx.startService(intent);
        } catch (Throwable t) {
            android.common.log.Logger.logError("start safe Service failed , exception:" + t.getCause());
        }
    }

    private void initComponents() {
        ComponentRegistry.getInstance().initHandlers();
    }

    /**
     * Returns false only when no built-in action matches and the dispatcher declines the intent.
     * The handle methods' own results are ignored, so a register intent that is rejected still
     * counts as handled.
     */
    private boolean dispatchIntent(Intent intent) {
        boolean handled = true;
        String action = intent.getAction();

        if ("register_action".equals(action)) {
            handleRegisterAction(intent);
        } else if ("unregister_action".equals(action)) {
            handleUnregisterAction(intent);
        } else if ("rpc_action".equals(action)) {
            handleRpcAction(intent);
        } else if ("init_action".equals(action)) {
            handleInitAction(intent);
        } else if (!IntentDispatcher.dispatch(intentDispatcher, this, intent)) {
            android.common.log.Logger.log("dispenseIntent OTHER");
            handled = false;
        }

        return handled;
    }

    private boolean handleInitAction(Intent intent) {
        // A missing extra yields null here, and that null is passed on to ConfigApplier as is.
        LocalConfig localConfig = (LocalConfig) intent.getSerializableExtra("extra_local_config");

        ConfigApplier.apply(getApplicationContext(), localConfig);

        return false;
    }

    @SuppressWarnings("unchecked")
    private boolean handleRegisterAction(final Intent intent) {
        boolean isDone = false;

        String actionHashCode = intent.getStringExtra("extra_reg_action_hashcode");
        int flag = intent.getIntExtra("extra_reg_flag", 0);
        String origin = intent.getStringExtra("extra_origin");

        android.common.log.Logger.logFormat("doRegisterAction flag=%d actionHashCode=%s origin=%s", flag, actionHashCode, origin);

        // Registration needs a nonzero flag and a non-empty hash code; an intent without
        // extra_reg_flag reads the default 0 and is skipped.
        if (flag != 0 && !TextUtils.isEmpty(actionHashCode)) {
            HashMap<String, Object> extraParams = (HashMap<String, Object>) intent.getSerializableExtra("extra_param");

            List<ActionCommand> regCommands = (List<ActionCommand>) extraParams.get("extra_reg_commands");

            ComponentRegistry.getInstance().registerAll(this, regCommands);

            isDone = true;
        }

        return isDone;
    }

    @SuppressWarnings("unchecked")
    private boolean handleUnregisterAction(final Intent intent) {
        String actionHashCode = intent.getStringExtra("extra_reg_action_hashcode");
        int flag = intent.getIntExtra("extra_reg_flag", 0);
        String origin = intent.getStringExtra("extra_origin");

        android.common.log.Logger.logFormat("doUnRegisterAction flag=%d actionHashCode=%s origin=%s", flag, actionHashCode, origin);

        // Unlike register, unregister checks neither the flag nor the hash code; they are only
        // logged.
        HashMap<String, Object> extraParams = (HashMap<String, Object>) intent.getSerializableExtra("extra_param");
        List<ActionCommand> regCommands = (List<ActionCommand>) extraParams.get("extra_reg_commands");

        ComponentRegistry.getInstance().unregisterAll(this, regCommands);

        return false;
    }

    @SuppressWarnings("unchecked")
    private boolean handleRpcAction(final Intent intent) {
        String actionHashCode = intent.getStringExtra("extra_reg_action_hashcode");
        int flag = intent.getIntExtra("extra_reg_flag", 0);
        String origin = intent.getStringExtra("extra_origin");

        android.common.log.Logger.logFormat("doRpcAction flag=%d actionHashCode=%s origin=%s", flag, actionHashCode, origin);

        HashMap<String, Object> extraParams = (HashMap<String, Object>) intent.getSerializableExtra("extra_param");

        // The hash code, flag and origin are logged and also carried inside the request for the
        // RPC handler.
        RpcRequest rpcRequest = RpcRequest.create(extraParams, actionHashCode, flag, origin);

        // Uses the application context rather than the service itself.
        ComponentRegistry.getInstance().dispatchRpc(getApplicationContext(), rpcRequest);

        return false;
    }

}

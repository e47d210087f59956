/*
 * Robolectric tests of MonService as the SDK's entry point and of the state it changes. App start
 * queues an init_action intent; running it applies the config, and exactly one second later the
 * module configs load into eight registered modules. register_action and unregister_action intents
 * change the command lists of the three CommandManagers held in ComponentRegistry, and rpc_action
 * is answered from what is registered. Any other action goes to IntentDispatcher handlers, or is
 * logged if none takes it. AdStats forwards events to the callback given to SdkInitializer until
 * it is cleared. The tests read and reset SDK statics through ReflectionHelpers, because the
 * singletons carry state from one test to the next.
 */
package internal.monetization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import internal.monetization.action.ActionCommand;
import internal.monetization.action.IntentDispatcher;
import internal.monetization.action.RpcRequest;
import internal.monetization.action.handler.CommandManager;
import internal.monetization.action.handler.ProviderManager;
import internal.monetization.analytics.AnalyticsModuleHandler;
import internal.monetization.config.ConfigApplier;
import internal.monetization.network.ConnectivityModuleHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.melvono.LocalConfig;
import mobi.melvono.MonService;
import mobi.melvono.MonSdk;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The intent carries the flag and hash code as extras, the origin "test", and a map holding
     * the commands, copied into an ArrayList, under extra_reg_commands.
     */
    private static Intent action(String action, int flag, String hash, List<ActionCommand> commands) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("extra_reg_commands", new ArrayList<>(commands));
        return new Intent(action).putExtra("extra_reg_flag", flag).putExtra("extra_reg_action_hashcode", hash)
                .putExtra("extra_origin", "test").putExtra("extra_param", params);
    }

    /**
     * Reads a private CommandManager field of the ComponentRegistry singleton by name.
     */
    private static CommandManager manager(String field) {
        return ReflectionHelpers.getField(ComponentRegistry.getInstance(), field);
    }

    /**
     * The counts always come in the order receivers, broadcasts, rpcHandlers, so lists from two
     * calls can be compared with equals.
     */
    private static List<Integer> registeredCounts() {
        List<Integer> counts = new ArrayList<>();
        for (String field : new String[] {"receivers", "broadcasts", "rpcHandlers"}) {
            counts.add(manager(field).getCommands().size());
        }
        return counts;
    }

    /**
     * Adds n to every count; for example [3, 0, 1] plus 2 gives [5, 2, 3].
     */
    private static List<Integer> plus(List<Integer> counts, int n) {
        List<Integer> sum = new ArrayList<>();
        for (int count : counts) {
            sum.add(count + n);
        }
        return sum;
    }

    @Test
    public void appStartStartsTheServiceAndLoadsTheModuleConfigsOneSecondLater() {
        // MainApp.onCreate has run; undo what earlier tests left in the SDK's statics.
        ReflectionHelpers.setStaticField(ConnectivityModuleHandler.class, "config", null);
        ReflectionHelpers.setStaticField(AnalyticsModuleHandler.class, "config", null);
        ReflectionHelpers.setStaticField(ConfigApplier.class, "config", null);

        // The application's start queued this intent but did not run it; the test starts the
        // service with it by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("init_action", started.getAction());
        assertEquals(MonService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MonService.class, started).create().startCommand(0, 1);
        // Monitor mode reads 0 right after init.
        assertEquals(0, ConfigApplier.getConfig().getMonitorMode());

        // At 999 ms the module configs are still null; one more millisecond, 1000 in all, loads
        // them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(ConnectivityModuleHandler.getConfig());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Map<String, ModuleHandler> modules = ReflectionHelpers.getStaticField(ModuleRegistry.class, "modules");
        assertEquals(8, modules.size());
        assertNotNull(ConnectivityModuleHandler.getConfig());
        assertNotNull(AnalyticsModuleHandler.getConfig());
    }

    @Test
    public void registerNeedsAFlagAndAHashCodeAndUnregisterDropsTheCommands() {
        MonService service = Robolectric.setupService(MonService.class);
        List<ActionCommand> commands = Arrays.asList(new ActionCommand(), new ActionCommand());
        List<Integer> before = registeredCounts();

        // A flag of 0 and then an empty hash code are both rejected, so the counts stay unchanged.
        service.onStartCommand(action("register_action", 0, "h", commands), 0, 1);
        service.onStartCommand(action("register_action", 1, "", commands), 0, 2);
        assertEquals(before, registeredCounts());

        // With flag 1 and hash "h", both commands are added to every manager, giving +2 each.
        service.onStartCommand(action("register_action", 1, "h", commands), 0, 3);
        assertEquals(plus(before, 2), registeredCounts());

        // Unregistering needs neither flag nor hash; sending the same one-command list twice drops
        // one command each time, from +2 to +1 to the starting counts.
        service.onStartCommand(action("unregister_action", 0, null, commands.subList(0, 1)), 0, 4);
        assertEquals(plus(before, 1), registeredCounts());
        service.onStartCommand(action("unregister_action", 0, null, commands.subList(0, 1)), 0, 5);
        assertEquals(before, registeredCounts());
    }

    @Test
    public void rpcIsAnsweredByTheProviderManagerFromWhatIsRegistered() {
        final List<Object> answers = new ArrayList<>();
        // rpcHandlers is replaced before the service starts with a ProviderManager that records
        // the origin, hash and answer size of each RPC.
        ReflectionHelpers.setField(ComponentRegistry.getInstance(), "rpcHandlers", new ProviderManager() {
            @Override
            public List<ActionCommand> handleRpc(Context context, RpcRequest request) {
                List<ActionCommand> answer = super.handleRpc(context, request);
                answers.add(request.getOrigin() + " " + request.getActionHashCode() + " " + answer.size());
                return answer;
            }
        });
        MonService service = Robolectric.setupService(MonService.class);
        List<ActionCommand> commands = Arrays.asList(new ActionCommand(), new ActionCommand());

        service.onStartCommand(action("register_action", 1, "h", commands), 0, 1);
        service.onStartCommand(action("rpc_action", 1, "h", commands), 0, 2);
        service.onStartCommand(action("unregister_action", 0, null, commands), 0, 3);
        service.onStartCommand(action("rpc_action", 1, "h", commands), 0, 4);

        // The first RPC, after registering two commands, answers 2; the second, after all were
        // unregistered, answers 0.
        assertEquals(Arrays.asList("test h 2", "test h 0"), answers);
    }

    @Test
    public void otherActionsGoToTheIntentDispatcher() {
        final List<String> taken = new ArrayList<>();
        IntentDispatcher.Handler handler = new IntentDispatcher.Handler() {
            @Override
            public boolean handle(Context context, Intent intent) {
                // add returns true, so this handler always claims the intent.
                return taken.add(intent.getAction());
            }
        };
        MonService service = Robolectric.setupService(MonService.class);
        // The handler is added to the dispatcher singleton and removed in finally, so it cannot
        // catch intents in other tests.
        IntentDispatcher.getInstance().addHandler(handler);
        try {
            service.onStartCommand(new Intent("other_action"), 0, 1);
        } finally {
            IntentDispatcher.getInstance().removeHandler(handler);
        }
        assertEquals(Arrays.asList("other_action"), taken);
        // A handled intent leaves no log under CoreService.
        assertTrue(ShadowLog.getLogsForTag("CoreService").isEmpty());

        // Nobody takes it: the service logs it under its LogTag.
        service.onStartCommand(new Intent("other_action"), 0, 2);
        assertEquals("dispenseIntent OTHER", ShadowLog.getLogsForTag("CoreService").get(0).msg);
    }

    @Test
    public void adStatsEventsReachTheCallback() {
        final List<String> events = new ArrayList<>();
        SdkInitializer.initialize(app, new LocalConfig(1, 2), new MonSdk.EventCallback() {
            @Override
            public void onEvent(String event, Map<String, String> params) {
                // The params go through a TreeMap so their order in the string is fixed by key.
                events.add(event + " " + new java.util.TreeMap<>(params));
            }
        });
        Map<String, String> extra = new HashMap<>();
        extra.put("id", "s1");

        // trackAdEvent adds the event name and placement to the given extra, giving {event=start,
        // id=s1, placement=10002}.
        AdStats.trackAdEvent("start", "10002", extra);
        // With null in the first and third places, record sends only the reason.
        AdStats.record(null, "count_limit", null);
        AdStats.trackJumpToApp(true);

        assertEquals(Arrays.asList("trackAdEvent {event=start, id=s1, placement=10002}",
                "record {reason=count_limit}", "trackJumpToApp {jumped=true}"), events);
        // init(null) drops the callback: trackClose adds no event and something is logged under
        // AdStats instead.
        AdStats.init(null);
        AdStats.trackClose("close_by_click");
        assertEquals(3, events.size());
        assertFalse(ShadowLog.getLogsForTag("AdStats").isEmpty());
    }
}

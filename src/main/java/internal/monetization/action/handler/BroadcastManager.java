package internal.monetization.action.handler;

/**
 * The core service's broadcast commands.
 */
public class BroadcastManager extends CommandManager {
}

package internal.monetization.action.handler;

/**
 * The core service's receiver commands.
 */
public class ReceiverManager extends CommandManager {
}

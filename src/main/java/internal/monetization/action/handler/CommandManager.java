/*
 * Holds a list of registered commands behind the object's lock. register appends and unregister
 * removes. getCommands hands out a copy, so callers can iterate it without holding the lock while
 * others register.
 */
package internal.monetization.action.handler;

import android.content.Context;

import internal.monetization.action.ActionCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the commands registered with it and drops them on unregister.
 */
public class CommandManager {

    private final List<ActionCommand> commands = new ArrayList<ActionCommand>();

    /**
     * A null list registers nothing.
     */
    public synchronized void register(Context context, List<ActionCommand> regCommands) {
        if (regCommands != null) {
            commands.addAll(regCommands);
        }
    }

    /**
     * Drops one registered command for each command given.
     */
    public synchronized void unregister(Context context, List<ActionCommand> unregCommands) {
        if (unregCommands != null) {
            for (ActionCommand command : unregCommands) {
                // List.remove drops only the first equal entry, so a command registered twice
                // stays in the list once after one unregister. A command that is not in the list
                // is ignored.
                commands.remove(command);
            }
        }
    }

    /**
     * A copy of the registered commands.
     */
    public synchronized List<ActionCommand> getCommands() {
        return new ArrayList<ActionCommand>(commands);
    }
}

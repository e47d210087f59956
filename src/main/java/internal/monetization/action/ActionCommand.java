/*
 * Equality goes by runtime class only, so a subclass instance equals only instances of the same
 * subclass, and hashCode agrees with that.
 */
package internal.monetization.action;

import java.io.Serializable;

/**
 * A command registered with the core service's managers. It travels in intent extras, so it is
 * Serializable. It holds no state, so any two commands are equal: a command read back from an
 * intent drops one registered before.
 */
public class ActionCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}

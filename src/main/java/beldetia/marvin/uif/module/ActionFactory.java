package beldetia.marvin.uif.module;

import javax.swing.Action;

/**
 * Creates a set of actions at once; each is registered under its action command.
 */
public interface ActionFactory {

    Action[] createActions();
}

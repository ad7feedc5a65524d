/*
 * Where a user action was triggered from, or NONE if unknown.
 */
package beldetia.marvin.collecting.data;

public enum ActionSource {
    MENU,
    SHORTCUT,
    TOOLBAR,
    CONTEXT_MENU,
    NONE
}

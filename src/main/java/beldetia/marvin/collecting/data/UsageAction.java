package beldetia.marvin.collecting.data;

/**
 * All user action types, that are to be collected
 */
public enum UsageAction {

    /**
     * Records misuse of the API, such as finishing an action that was never started.
     */
    ERROR,
    NEW_WINDOW,
    WINDOW_CLOSED,
    UNDO,
    REDO,
    OPEN_FILE,
    OPEN_IMAGE,
    INSERT_FILE,
    OPEN_RECENT,
    PASTE,
    IMPORT_NAME,
    EDIT_SOURCE_IMPORT,
    DRAG_N_DROP,
    CUT,
    COPY,
    SAVE,
    SAVE_AS,
    EXPORT_IMAGE,
    COPY_AS_MRV,
    COPY_AS_OLE,
    COPY_AS_SMILES,
    COPY_AS

}

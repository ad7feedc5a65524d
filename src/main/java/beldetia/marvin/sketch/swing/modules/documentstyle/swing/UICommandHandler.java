package beldetia.marvin.sketch.swing.modules.documentstyle.swing;

import beldetia.marvin.sketch.swing.modules.documentstyle.DocumentStyle;

/**
 * Handles the commands of the document style dialog's buttons.
 */
public interface UICommandHandler {

    /**
     * The user accepted the style.
     *
     * @param style the style edited in the dialog
     * @param eraseAtomSets whether the atom set colors of the document are to be removed
     */
    void accept(DocumentStyle style, boolean eraseAtomSets);

    /**
     * The user asked to store the style under its name.
     */
    void save(DocumentStyle style);

    /**
     * The user asked for the default style.
     */
    void restoreDefault();

    /**
     * The user closed the dialog without accepting.
     */
    void cancel();
}

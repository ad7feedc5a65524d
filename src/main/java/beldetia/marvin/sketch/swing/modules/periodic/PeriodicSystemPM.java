package beldetia.marvin.sketch.swing.modules.periodic;

/**
 * The model behind the element buttons of the periodic system.
 */
public interface PeriodicSystemPM {

    /**
     * Called when the button of an element is pressed.
     */
    void atomActionPerformed(int atomNumber);
}

package beldetia.marvin.sketch.swing.modules.propertyeditor.editors;

/**
 * A cell editor that can tell whether the value being edited is valid.
 */
public interface PropertyValidationSupport {

    boolean isValid();
}

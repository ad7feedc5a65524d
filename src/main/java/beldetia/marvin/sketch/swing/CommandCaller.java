package beldetia.marvin.sketch.swing;

/**
 * A component from which sketch commands are started. Nothing is called through this type;
 * the sketcher panel is one.
 */
public interface CommandCaller {
}

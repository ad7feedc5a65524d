package beldetia.marvin.sketch.swing;

/**
 * A component from which sketch commands are started. The first commit calls nothing through
 * this type; the sketcher panel is one.
 */
public interface CommandCaller {
}

/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): the names and
 * bit fields of the display option word, as the option actions and settings read them.
 */
package beldetia.marvin.paint;

/**
 * Display option constants. The display option word holds: implicit H level (bits 0-1),
 * navigation mode (bits 3-5), colour scheme (bits 6-7), atom symbols (0x400), chirality support
 * (bits 14-15), E/Z labels (0x10000), rendering style (bits 17-19, see RenderingStyle) and carbon
 * visibility (bits 28-29).
 */
public interface DispOptConsts {

    /** Implicit hydrogen levels, in the order of their values. */
    String[] IMPLICITH_LEVELS = {"off", "hetero", "heteroterm", "all"};
    int IMPLICITH_MASK = 0x3;
    int IMPLICITH_OFFSET = 0;

    /** Navigation (mouse) modes, in the order of their values. */
    String[] MM_MODES = {"none", "rotZ", "rot3d", "translate", "zoom"};

    /** Colour schemes, in the order of their values. */
    String[] COLOR_SCHEMES = {"mono", "cpk", "shapely", "group"};
    int COLOR_SCHEME_MASK = 0xc0;
    int COLOR_SCHEME_OFFSET = 6;

    /** Atom symbols are shown. */
    int ATOM_SYMBOLS_VISIBLE = 0x400;

    /** Chirality (R/S) support levels, in the order of their values. */
    String[] RS_OPTIONS = {"off", "selected", "all", "absolute"};
    int CHIRALITY_MASK = 0xc000;
    int CHIRALITY_OFFSET = 14;

    /** Carbon label visibility styles, in the order of their values. */
    String[] CARBON_VIS_STYLES = {"off", "on", "chain"};
    int CARBON_VIS_MASK = 0x30000000;
    int CARBON_VIS_OFFSET = 28;
}

package beldetia.marvin.sketch.swing.modules.periodic;

/**
 * Turns input text into a single pseudo atom (atomic number 136) labelled with the text.
 */
public class PseudoBuilder extends AbstractCustomPropertyBuilder {

    @Override
    protected int getAtomType() {
        return 136;
    }
}

package beldetia.marvin.sketch.swing.modules.periodic;

/**
 * Turns input text into a single alias atom: an atom of no element (atomic number 0) showing the
 * text as its alias.
 */
public class AliasBuilder extends AbstractCustomPropertyBuilder {

    @Override
    protected int getAtomType() {
        return 0;
    }
}

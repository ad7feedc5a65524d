package beldetia.standardizer.actions;

import beldetia.struc.MolAtom;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;

/**
 * The class contains different kind of static utility methods used by the standardizer
 * action implementations.
 */

public class StandardizerUtility {

    private static final String DEFAULT_ABBREVGROUP_FILE = "/beldetia/util/abbrevgroup/default.abbrevgroup";
    
    /**
     * Returns true if the atom is a 'Real Atom', i.e. its atomic number is not
     * one of the special atom types listed below.
     * @param atom atom
     * @return true if the atom is a 'Real Atom'
     */
    public static boolean isRealAtom(MolAtom atom) {
        // Starts true so any atomic number outside the listed cases, including ordinary elements,
        // counts as a real atom.
        boolean result = true;
        switch (atom.getAtno()) {
            // special (non-real) atom type numbers
            case 130:
            case 137:
            case 138:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Gives back true, when the atom has a 'special' type.
     * @param atom atom
     * @return true, when the atom has a 'special' type
     */
    public static boolean isSpecialAtom(MolAtom atom) {
        boolean result = false;
        switch (atom.getAtno()) {
            // special atom type numbers
            case 130:
            case 131:
            case 133:
            case 134:
            case 135:
            case 136:
            case 137:
            case 138:
                result = true;
                break;
        }
        return result;
    }
    
    /**
     * Loads the default internal abbreviation definitions from the
     * default.abbrevgroup file.
     */
    public static AbbrevGroupStorage getDefaultAbbrevGroups() {
        // The nested holder class defers loading until the first call and lets class
        // initialization make the load happen once, even with concurrent callers.
        class Holder {
            static final AbbrevGroupStorage storage = loadDefaultAbbrevGroups();
        }
        return Holder.storage;
    }

    private static AbbrevGroupStorage loadDefaultAbbrevGroups() {
        AbbrevGroupStorage storage = new AbbrevGroupStorage(DEFAULT_ABBREVGROUP_FILE);
        // User abbreviations are allowed on the shared default storage, so every caller sees the
        // same setting.
        storage.setUserAbbreviationsAllowed(true);
        storage.prepareLoading();
        storage.startPreload();
        // An interrupt during the wait is swallowed, so the storage may be returned before
        // preloading finishes and the thread's interrupt flag is cleared.
        try {
            storage.joinPreload();
        } catch (InterruptedException e) {
        }
        return storage;
    }
    
}

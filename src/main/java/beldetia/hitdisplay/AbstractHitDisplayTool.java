/*
 * Base for tools that hand out display molecules for search hits one at a time through getNextHit.
 * It holds the target, the standardizer, the searcher and a list of hit index arrays that
 * subclasses fill. License queries and settings go to the searcher, so a subclass must assign
 * searcher before those methods are called. The base constructor only stores the standardizer and
 * leaves searcher null.
 */
package beldetia.hitdisplay;

import beldetia.license.Licensable;
import beldetia.sss.search.BaseMolSearch;
import beldetia.sss.search.SearchException;
import beldetia.standardizer.Standardizer;
import beldetia.struc.Molecule;

import java.util.ArrayList;

public abstract class AbstractHitDisplayTool implements Licensable {
    /**
     * The target molecule, which the query will be searched in
     */
    protected Molecule target;

    /**
     * The standardizer used to support graph search
     */
    protected Standardizer standardizer;

    /**
     * Searcher used to perform graph search
     */
    protected BaseMolSearch searcher = null;

    /**
     * Each entry is one hit's atom index array, added in the order hits are produced.
     * setHitIndexes replaces this list object rather than adding to it.
     */
    protected ArrayList<int[]> hitIndexes = new ArrayList<int[]>();

    protected AbstractHitDisplayTool(Standardizer standardizer) {
        this.standardizer = standardizer;
    }

    public abstract Molecule getNextHit() throws SearchException;

    public abstract int getADeprecatedMaxHitCountValue();

    public boolean isLicensed() {
        return searcher.isLicensed();
    }

    public void setLicenseEnvironment(String env) {
        // The name is compared ignoring case. That one environment name is mapped to a different
        // name for the searcher, and any other name is passed through unchanged.
        if (env.equalsIgnoreCase("InstantJChemLicenseEnvironment"))
            searcher.setLicenseEnvironment("StructureSearchForInternalMolSearchLicenseEnvironment");
        else
            searcher.setLicenseEnvironment(env);
    }

    public ArrayList<int[]> getHitIndexes() {
        return hitIndexes;
    }

    public void setHitIndexes(ArrayList<int[]> hitIndexes) {
        this.hitIndexes = hitIndexes;
    }
}

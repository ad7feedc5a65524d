package beldetia.sss.search.matcher.regionalized;

/**
 * Exposes a fragment's electron count, its allowed electron range, whether its bond region is
 * specific, and its valence checker.
 */
public interface GenericTautomerFragment {


    ElectronCountConstraint electronCountConstraint();

    int getElectronCount();

    boolean isSpecificBondRegion();

    ValenceChecker getValenceChecker();
}

package beldetia.sss.search;

import beldetia.common.util.ArrayTools;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.DataSgroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Compare Data Sgroups in query structures to target structures.
 * 
 */
public class DataSgroupComparator extends MolComparator {
    // flags indicating a need for the corresponding pre-process phase
    private boolean dirtyPrefixes = true;
    private boolean dirtyQuery = true;
    private boolean dirtyTarget = true;

    // set to false when neither the query nor the target has Data Sgroups
    // to compare, so that compareAtoms() can return immediately
    private boolean isComparingNeeded = true;

    // for each compared query Data Sgroup, true if the target has
    // a compared Data Sgroup with the same field name
    private boolean[] foundQuerySgroupInTarget;

    // by default every Sgroup with a data tag starting with prefixesToCheck[i]
    // should be compared (e.g. data_sgroup1, data_sgroup2, etc ...),
    // if this flag is set to true, only Sgroups with the exact name of prefixesToCheck[i]
    // will be compared (Eg. data_sgroup1 in case of prefixesToCheck[i] = "data_sgroup1")
    private boolean exactNameMatching = false;

    /**
     * Starts with the checker for mode 0, which setChecker(int) replaces through the same factory.
     */
    private DataSgroupMatchingChecker checker = DataSgroupMatchingCheckerFactory.getChecker(0);
    
    
    /**
     * Null means no name filter, so every Data Sgroup in the query and the target is compared.
     */
    private String [] prefixesToCheck = null;

    // SGroups to be compared are cached in these lists
    private List<DataSgroup> qComparedDataSgroups;
    private List<DataSgroup> tComparedDataSgroups;
    
    // For each query and target atom store the Data Sgroups containing the atom
    // in a list of integer.
    //
    // The index of the list refers to the atom,
    // the values of the list (integers) refer to the Datasgroup (index in the qComparedDataSgroups)
    private List<List<Integer>> qDataSgroupsForAtoms;
    private List<List<Integer>> tDataSgroupsForAtoms;


    public DataSgroupComparator() {
    }

    /**
     * The match mode goes to the checker factory, and the prefixes are a comma-separated list of
     * field name prefixes.
     */
    public DataSgroupComparator(int matchMode, String sgNamePrefixes) {
        this.setChecker(matchMode);
        this.setPrefixes(sgNamePrefixes);
    }

    public DataSgroupComparator(int matchMode, String sgNamePrefixes, boolean exactNameMatching) {
        this.setChecker(matchMode);
        this.setPrefixes(sgNamePrefixes);
        this.setExactNameMatching(exactNameMatching);
    }

    protected void setExactNameMatching(boolean exactNameMatching) {
        this.exactNameMatching = exactNameMatching;
    }

    /**
     * 
     * @param sgNamePrefixes without white spaces, separated by comma (,) - "data_sgroup1,data_sgroup5"
     */
    public DataSgroupComparator(String sgNamePrefixes) {
        this.setPrefixes(sgNamePrefixes);
    }
     
    public void setChecker(int value) {
        this.setChecker(DataSgroupMatchingCheckerFactory.getChecker(value));
    }
    protected void setChecker(DataSgroupMatchingChecker checker) {
        this.checker = checker;
    }
    
    /**
     * Null or "" clears the filter. Items are split on commas only, so " a" keeps its leading
     * space and will not match "a...".
     */
    public void setPrefixes(String prefixes) {
        if (prefixes != null && !prefixes.equals("")) {
            this.prefixesToCheck = prefixes.split(",");
        } else {
            this.prefixesToCheck = null;
        }
        // Both molecules must be re-collected because the prefix filter decides which Sgroups are
        // compared.
        this.dirtyPrefixes = true;
        this.isComparingNeeded = true;
    }

    @Override
    public void setQuery(Molecule q) {
        // Setting the same molecule object again keeps the cached per-atom Sgroup lists.
        if (q != this.query) {
            super.setQuery(q);
            this.dirtyQuery = true;
            this.isComparingNeeded = true;
        }
    }
    @Override
    public void setTarget(Molecule t) {
        if (t != this.target) {
            super.setTarget(t);
            this.dirtyTarget = true;
            this.isComparingNeeded = true;
        }
    }

    @Override
    public boolean compareAtoms(int queryAtom, int targetAtom) {
        // Only initialiseSgroups() clears this flag, so the empty case is detected on the first
        // call after a change.
        if (!this.isComparingNeeded) {
            return true;
        }
        if (DataSgroupMatchingCheckerFactory.isMatchingIgnore(this.checker)) {
            return true;
        }
        // The dirty flags are cleared after initialisation, so later calls reuse the cached lists
        // until a setter changes something.
        if (this.dirtyPrefixes || this.dirtyQuery  || this.dirtyTarget) {
            this.initialiseSgroups();
            this.dirtyPrefixes = false;
            this.dirtyQuery = false;
            this.dirtyTarget = false;


        }
        
        // A search atom without an original query index is mapped through its neighbour; q and t
        // must end up valid indices into the per-atom lists.
        int q = this.getOrigQueryAtom(queryAtom);
        if (q < 0) {
            q = this.getOrigQueryNeighbour(queryAtom);
        }
        int t = this.getOrigTargetAtom(targetAtom);
        if (t < 0) {
            t = this.getOrigTargetNeighbour(targetAtom);
        }

        return DataSgroupMatchingUtil.isMatching(
                this.qDataSgroupsForAtoms.get(q), this.tDataSgroupsForAtoms.get(t),
                this.qComparedDataSgroups, this.tComparedDataSgroups, this.checker,
                this.foundQuerySgroupInTarget);
    }
    
    
    /**
     * The per-atom list is filled with Sgroup indices in ascending order. The scan is O(Sgroups ×
     * atoms) per molecule.
     */
    private void initialiseSgroups() {
        this.isComparingNeeded = true;
        
        int qac = this.query.getAtomCount();
        int tac = this.target.getAtomCount();
        
        if (this.dirtyPrefixes || this.dirtyQuery){
            this.qDataSgroupsForAtoms = this.initArrayArrayList(qac);
            this.qComparedDataSgroups = this.collectSgroupsToCompare(this.query);
            // finds the Data Sgroups that belong to each query atom
            for (int i = 0; i < this.qComparedDataSgroups.size(); i++) {
                for (int j = 0; j < qac; j++) {
                    
                    if (this.qComparedDataSgroups.get(i).hasAtom(this.query.getAtom(j))) {
                        this.qDataSgroupsForAtoms.get(j).add(i);
                    }
                }
            }
        }
        
        
        if (this.dirtyPrefixes || this.dirtyTarget) {
            this.tDataSgroupsForAtoms = this.initArrayArrayList(tac);
            this.tComparedDataSgroups = this.collectSgroupsToCompare(this.target);
            // finds the Data Sgroups that belong to each target atom
            for (int i = 0; i < this.tComparedDataSgroups.size(); i++) {
                for (int j = 0; j < tac; j++) {
                    if (this.tComparedDataSgroups.get(i).hasAtom(this.target.getAtom(j))) {
                        this.tDataSgroupsForAtoms.get(j).add(i);
                    }
                }
            }
        }
        
                
        // With no compared Sgroups on either side every atom pair matches, so compareAtoms() can
        // skip its work.
        if (this.qComparedDataSgroups.isEmpty() && this.tComparedDataSgroups.isEmpty()) {
            this.isComparingNeeded = false;
            return;
        }
        
        int sgqno = this.qComparedDataSgroups.size();
        int sgtno = this.tComparedDataSgroups.size();
        this.foundQuerySgroupInTarget = ArrayTools.createArray(sgqno, false);
        for (int i = 0; i < sgqno; i++) {
            for (int j = 0; j < sgtno; j++) {
                // Field names are compared ignoring case. Only the first matching target Sgroup is
                // needed, so the loop breaks there.
                if (this.qComparedDataSgroups.get(i).getFieldName().equalsIgnoreCase(
                        this.tComparedDataSgroups.get(j).getFieldName())) {
                    this.foundQuerySgroupInTarget[i] = true;
                    break;
                }
            }
        }
    }
    
    
    private List<DataSgroup> collectSgroupsToCompare(Molecule mol) {
        List<DataSgroup> res = new ArrayList<DataSgroup>();
        int sgc = mol.getSgroupCount();
        for (int i = 0; i < sgc; i++) {
            Sgroup sg = mol.getSgroup(i);
            if (sg.getSgroupType() == SgroupType.DATA &&
                    this.isPrefixOK(((DataSgroup)sg).getFieldName())) {
                res.add((DataSgroup)sg);
            }
        }
        return res;
    }
    
    // initializes an arrayList of arrayLists
    private List<List<Integer>> initArrayArrayList(int n) {
        List<List<Integer>> res = new ArrayList<List<Integer>>();
        for (int i = 0; i < n ; i++) {
            res.add(new ArrayList<Integer>());
        }
        return res;
    }
    
    /**
     * Matching ignores case in both modes. With exact matching "Data_sgroup1" passes for the
     * prefix "data_sgroup1", while "data_sgroup10" passes only as a prefix.
     */
    private boolean isPrefixOK(String fieldName) {
        if (this.prefixesToCheck == null) {
            return true;
        }
        for (int i = 0; i < this.prefixesToCheck.length; i++) {
            if (this.exactNameMatching) {
                if (fieldName.equalsIgnoreCase(this.prefixesToCheck[i])) {
                    return true;
                }
            } else {
                if (fieldName.toLowerCase().startsWith(this.prefixesToCheck[i].toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

}

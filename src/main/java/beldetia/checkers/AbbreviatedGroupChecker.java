package beldetia.checkers;

import beldetia.checkers.result.SgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.util.AtomLabels;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Detects abbreviated (superatom) groups, expanded or contracted, except those
 * whose abbreviation is in the exclusion list. The error type tells whether only
 * contracted, only expanded or both kinds of groups are searched for, so that the fixer
 * chosen for it (contract, expand) leaves no group of the searched kind.
 */
@CheckerInfo(
        name = "Abbreviated Group Checker",
        localMenuName = "Abbreviated Group",
        description = "Detects abbreviated groups",
        noErrorMessage = "No abbreviated group found",
        oneErrorMessage = "abbreviated group found",
        moreErrorMessage = "abbreviated groups found",
        actionStringToken = "abbrevgroup",
        helpText = "Checker detects expanded and contracted abbreviated groups"
)
@PublicApi
public class AbbreviatedGroupChecker extends AbstractStructureChecker {
    public static final String PROPERTY_KEY_EXPANDED = "expanded";
    public static final String PROPERTY_KEY_CONTRACTED = "contracted";
    public static final String PROPERTY_KEY_EXCLUDED = "excluded";

    @Persistent(alias = PROPERTY_KEY_EXPANDED)
    private boolean expanded = true;

    @Persistent(alias = PROPERTY_KEY_CONTRACTED)
    private boolean contracted = true;

    @Persistent(alias = PROPERTY_KEY_EXCLUDED)
    private AtomLabels excluded = new AtomLabels();

    public AbbreviatedGroupChecker() {
        super(StructureCheckerErrorType.ABBREVIATED_GROUP);
    }

    /**
     * Keys not given keep their defaults: both kinds of groups are detected and none is excluded.
     */
    public AbbreviatedGroupChecker(Map<String, String> params) {
        this();
        if (params.containsKey(PROPERTY_KEY_EXPANDED)) {
            expanded = Boolean.parseBoolean(params.get(PROPERTY_KEY_EXPANDED));
        }
        if (params.containsKey(PROPERTY_KEY_CONTRACTED)) {
            contracted = Boolean.parseBoolean(params.get(PROPERTY_KEY_CONTRACTED));
        }
        if (params.containsKey(PROPERTY_KEY_EXCLUDED)) {
            excluded = AtomLabels.parse(params.get(PROPERTY_KEY_EXCLUDED).replaceAll("^\\[|\\]$", ""));
        }
    }

    @Override
    public boolean isValid() {
        return super.isValid() && excluded != null;
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        List<Sgroup> groups = new ArrayList<>();
        List<MolAtom> atoms = new ArrayList<>();
        for (int i = 0; i < molecule.getSgroupCount(); i++) {
            if (!(molecule.getSgroup(i) instanceof SuperatomSgroup group) || excluded.contains(group.getSubscript())) {
                continue;
            }
            if (group.isExpanded() ? expanded : contracted) {
                groups.add(group);
                if (group.isExpanded()) {
                    atoms.addAll(Arrays.asList(group.getAtomArray()));
                } else {
                    atoms.add(group.getSuperAtom());
                }
            }
        }
        if (groups.isEmpty()) {
            return null;
        }
        StructureCheckerErrorType type = !expanded ? StructureCheckerErrorType.ABBREVIATED_GROUP_WITH_ONLY_CONTRACTED
                : !contracted ? StructureCheckerErrorType.ABBREVIATED_GROUP_WITH_ONLY_EXPANDED
                : StructureCheckerErrorType.ABBREVIATED_GROUP;
        return new SgroupCheckerResult(this, atoms, new ArrayList<MolBond>(), type, molecule,
                getErrorDescription(groups.size()), groups, getName(), getLocalMenuName(), getHelpText(), getIcon());
    }
}

package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

/**
 * Result of a checker that finds S-groups; the fixers act on the S-groups listed here.
 */
@PublicApi
public class SgroupCheckerResult extends DefaultStructureCheckerResult {

    private List<Sgroup> sgroups;

    public SgroupCheckerResult(StructureChecker source,
                               List<MolAtom> atoms,
                               List<MolBond> bonds,
                               StructureCheckerErrorType errorType,
                               Molecule molecule,
                               String description,
                               List<Sgroup> sgroups,
                               String name,
                               String localMenuName,
                               String helpText,
                               Icon icon) {
        super(source, atoms, bonds, errorType, molecule, description, name, localMenuName, helpText, icon,
              sgroups == null ? 0 : sgroups.size());
        this.sgroups = sgroups == null ? new ArrayList<>() : sgroups;
    }

    /**
     * @return the S-groups found by the checker
     */
    public List<Sgroup> getSgroups() {
        return sgroups;
    }

    /**
     * Also maps the S-groups to the converted molecule when the data holds an S-group map.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void convert(Molecule converted, Map<String, Map<?, ?>> data) {
        super.convert(converted, data);
        Map<Sgroup, Sgroup> sgroupMap = (Map<Sgroup, Sgroup>) data.get(ConvertConstants.SGROUP_SGROUP_MAP);
        if (sgroupMap != null) {
            List<Sgroup> list = new ArrayList<>();
            for (Sgroup sgroup : sgroups) {
                list.add(sgroupMap.get(sgroup));
            }
            sgroups = list;
        }
    }
}

package beldetia.marvin.sketch.command.sgroup;

import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.command.DefaultRunnableSketchCommand;
import beldetia.marvin.sketch.modules.SgroupUtilShadow;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.sgroup.DataSgroup;

/**
 * Attaches a data field (the Attach Data dialog's values) to the structure: it is written to the
 * data S-group being edited, or to a new data S-group holding the selected atoms and the atoms of
 * the selected bonds; a new data S-group of an empty selection belongs to the whole structure.
 */
public class AttachDataCommand extends DefaultRunnableSketchCommand {

    private final DataSgroup edited;
    private final boolean ofSelection;
    private final String fieldName;
    private final String data;
    private final String contextName;
    private final String queryOp;
    private final String units;

    /**
     * @param edited the data S-group edited, or null to make a new one
     * @param ofSelection whether a new data S-group holds the selected atoms
     * @param fieldName the name of the field
     * @param data the value, lines separated by new lines
     * @param contextName the context ("Atom", "Bond", "Fragment", "Group", "Multiple group")
     * @param queryOp the query operator, or null
     * @param units the unit of the value, or null
     */
    public AttachDataCommand(DataSgroup edited, boolean ofSelection, String fieldName, String data,
            String contextName, String queryOp, String units) {
        this.edited = edited;
        this.ofSelection = ofSelection;
        this.fieldName = fieldName;
        this.data = data;
        this.contextName = contextName;
        this.queryOp = queryOp;
        this.units = units;
    }

    @Override
    public void execute(EditorContext context) {
        Molecule mol = context.getContainedMolecule();
        DataSgroup sg = edited;
        if (sg == null) {
            sg = new DataSgroup(mol);
            if (ofSelection) {
                addSelectedAtoms(sg, context.getSelection().getMainMoleculeGraph(), mol);
            }
        }
        sg.setFieldName(fieldName);
        sg.setData(data);
        sg.setContext(contextName);
        sg.setQueryOp(queryOp);
        sg.setUnits(units);
        if (edited == null) {
            SgroupUtilShadow.addToSgroupHierarchy(mol, sg, null, context);
        }
        doHistorize(context);
    }

    private static void addSelectedAtoms(DataSgroup sg, MoleculeGraph sel, Molecule mol) {
        if (sel == null) {
            return;
        }
        for (int i = 0; i < sel.getAtomCount(); i++) {
            add(sg, sel.getAtom(i), mol);
        }
        for (int i = 0; i < sel.getBondCount(); i++) {
            MolBond b = sel.getBond(i);
            add(sg, b.getAtom1(), mol);
            add(sg, b.getAtom2(), mol);
        }
    }

    private static void add(DataSgroup sg, MolAtom a, Molecule mol) {
        if (mol.contains(a) && !sg.contains(a)) {
            sg.add(a);
        }
    }
}

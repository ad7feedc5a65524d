/*
 * Builds one Molecule from an MDL mol parse tree as the walker leaves each rule. Atom and bond
 * lines add atoms and bonds in file order. Property and S-group lines then look up atoms, bonds
 * and groups by their 1-based file positions and edit them. The molecule, the optional Markush
 * structure and the id counters are state shared across callbacks. exitS hands the finished
 * molecule to the document, as the scaffold of a Markush structure if an R# atom was read.
 * Property lines need the atoms they reference to be added already, and most S-group lines need
 * the group that the S-group type line creates.
 */
package com.beldetia.noam.importers.mdl.v2.mol;

import com.beldetia.noam.generative.grammars.MdlMolParser;
import com.beldetia.noam.generative.grammars.MdlMolParserBaseListener;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomList;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.ComponentFactory;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.LinkAtom;
import com.beldetia.noam.model.MarkushRole;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.RadicalCenter;
import com.beldetia.noam.model.atomquery.AtomListType;
import com.beldetia.noam.model.elements.Element;
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.model.elements.ElementEnumValueProvider;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.internal.groups.DefaultGroupFactory;
import com.beldetia.noam.tools.geom.PointFactory;
import com.beldetia.noam.tools.model.finder.ModelElementFinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

class MolV2ModelBuildListener extends MdlMolParserBaseListener {

    /**
     * Reference id given to the Markush structure created for R# atoms.
     */
    private static final String REF_ID_FOR_MARKUSH = "Markush";

    private final ElementEnumValueProvider elementEnumValueProvider;
    /**
     * Created once with id "m0". Atoms are appended in file order, so an atom's list position plus
     * one equals the atom number used by bond and property lines.
     */
    private final Molecule model;
    private final ChemicalDocument document;
    private final ComponentFactory componentFactory;
    /**
     * Stays null until an R# atom is read; exitS uses it to choose between adding a plain molecule
     * and adding a Markush structure.
     */
    private MarkushStructure markush;
    /**
     * Next numbers for the generated atom ids ("a1", "a2", ...) and bond ids ("b1", ...); both
     * start at 1.
     */
    private int atomIndex;
    private int bondIndex;

    MolV2ModelBuildListener(ChemicalDocument document, ComponentFactory componentFactory) {
        this(document, componentFactory, new ElementEnumValueProvider());
    }

    MolV2ModelBuildListener(ChemicalDocument document, ComponentFactory componentFactory, ElementEnumValueProvider elementEnumValueProvider) {
        this.componentFactory = componentFactory;
        this.model = componentFactory.createEmptyMolecule("m0");
        this.document = document;
        this.atomIndex = 1;
        this.bondIndex = 1;
        this.elementEnumValueProvider = elementEnumValueProvider;
    }

    /**
     * Resets both id counters when the root rule is entered.
     */
    public void enterS(MdlMolParser.SContext ctx) {
        atomIndex = 1;
        bondIndex =  1;
    }

    /**
     * Runs once after the whole tree is walked, so every atom, bond and group is already in the
     * model when it is added to the document.
     */
    public void exitS(final MdlMolParser.SContext ctx) {
        if (null == this.markush) {
            this.document.addMolecule(this.model);
        } else {
            this.markush.setScaffold(model);
            this.document.addMarkushStructure(markush);
        }
    }

    public void exitAtom(final MdlMolParser.AtomContext ctx) {
        // Raw charge code from the atom line; calculateCharge turns it into a formal charge.
        int charge = Integer.parseInt(ctx.charge().getText());
        //TODO: set id properly
        Atom atom = componentFactory.createAtom("a" + atomIndex , resolveElementFromSymbol(ctx.CHEMSYMBOL().getText().trim()));
        atom.setCharge(calculateCharge(charge));
        // Incremented after the id is built, so the first atom is "a1".
        atomIndex++;
        double x = Double.parseDouble(ctx.x().getText());
        double y = Double.parseDouble(ctx.y().getText());
        double z = Double.parseDouble(ctx.z().getText());
        atom.setLocation(new PointFactory().create(x, y, z));
        model.addAtom(atom);
    }

    /**
     * Maps an atom symbol to an element. "R#" also creates a Markush structure as a side effect,
     * and each further R# atom creates a fresh one that replaces the previous one. "L" marks an
     * atom-list atom, and any other symbol goes to the element provider.
     */
    private ElementEnum resolveElementFromSymbol(final String symbol) {
        ElementEnum ee;
        switch (symbol) {
            case "R#":
                this.createMarkush();
                ee = ElementEnum.RGROUP_ATOM;
                break;
            case "L":
                ee = ElementEnum.LIST;
                break;
            default:
                ee = elementEnumValueProvider.getElementForSymbol(symbol);
                break;
        }
        return ee;
    }

    private void createMarkush() {
        this.markush = componentFactory.createEmptyMarkushStructure(REF_ID_FOR_MARKUSH);
        this.model.setMarkushRole(MarkushRole.RGROUP_ROOT);
    }


    /**
     * Code 0 means no charge; any other code c becomes 4 - c, so 1 gives +3, 3 gives +1, 5 gives
     * -1, 7 gives -3, and 4 gives 0.
     */
    private int calculateCharge(final int charge) {
        return charge == 0 ? 0 : 4 - charge;
    }

    /**
     * Resolves both end atoms by comparing each atom's 1-based list position with the numbers on
     * the bond line. A number with no matching atom throws NoSuchElementException. A recognised
     * stereo code takes precedence over the bond type code.
     */
    public void exitBond(MdlMolParser.BondContext ctx) {
        final List<Atom> atomList = model.getAtomList();
        final Atom start = model.getAtoms()
                .filter(a -> atomList.indexOf(a) + 1 == Integer.parseInt(ctx.startIndex().getText()))
                .findFirst().orElseThrow(NoSuchElementException::new);
        final Atom end = model.getAtoms()
                .filter(a -> atomList.indexOf(a) + 1 == Integer.parseInt(ctx.endIndex().getText()))
                .findFirst().orElseThrow(NoSuchElementException::new);
        final BondType type = calculateBondTypeBasedOnStereo(ctx.stereo()).orElseGet(() -> calculateBondType(ctx.type()));
        // The post-increment gives the first bond the id "b1".
        Bond bond = componentFactory.createBond("b" + bondIndex++, start, end, type);
        model.addBond(bond);
    }

    /**
     * Codes 2 to 8 map to specific types; every other number, including 1 and 0, gives SINGLE.
     * Non-numeric text throws NumberFormatException.
     */
    private BondType calculateBondType(MdlMolParser.TypeContext typeContext) {
        BondType type;
        switch (Integer.parseInt(typeContext.getText())) {
            case 2:
                type = BondType.DOUBLE;
                break;
            case 3:
                type = BondType.TRIPLE;
                break;
            case 4:
                type = BondType.AROMATIC;
                break;
            case 5:
                type = BondType.SINGLE_OR_DOUBLE;
                break;
            case 6:
                type = BondType.SINGLE_OR_AROMATIC;
                break;
            case 7:
                type = BondType.DOUBLE_OR_AROMATIC;
                break;
            case 8:
                type = BondType.ANY;
                break;
            default:
                type = BondType.SINGLE;
        }
        return type;
    }

    /**
     * Returns empty for a missing or empty stereo field and for codes other than 1, 4 and 6 (for
     * example 0), so that exitBond falls back to the bond type code.
     */
    private Optional<BondType> calculateBondTypeBasedOnStereo(MdlMolParser.StereoContext stereoContext) {
        if (stereoContext == null || stereoContext.getText().isEmpty()) {
            return Optional.empty();
        }
        Optional<BondType> optional;
        switch (Integer.parseInt(stereoContext.getText())) {
            case 1:
                optional = Optional.of(BondType.UP);
                break;
            case 4:
                optional = Optional.of(BondType.UP_OR_DOWN);
                break;
            case 6:
                optional = Optional.of(BondType.DOWN);
                break;
            default:
                optional = Optional.empty();
        }
        return optional;
    }

    /**
     * Each entry sets the charge exactly as written, not through calculateCharge, overwriting the
     * charge already on the atom at that 1-based index. An index beyond the atoms read so far
     * throws IndexOutOfBoundsException.
     */
    public void exitChargeLine(MdlMolParser.ChargeLineContext ctx) {
        final int entryCount = Integer.parseInt(ctx.modEntryCount().getText());
        for (int i = 0; i < entryCount; i++) {
            final int atom = Integer.parseInt(ctx.modIndex(i).getText());
            final int value = Integer.parseInt(ctx.modValue(i).getText());
            model.getAtomList().get(atom - 1).setCharge(value);
        }
    }

    public void exitAtomAlias(final MdlMolParser.AtomAliasContext ctx) {
        final int modAtomIndex = Integer.parseInt(ctx.modIndex().getText());
        // The index is 1-based, hence the - 1.
        model.getAtomList().get(modAtomIndex - 1).setAlias(ctx.TEXT().getText());
    }

    public void exitAtomValue(final MdlMolParser.AtomValueContext ctx) {
        final int valueAtomIndex = Integer.parseInt(ctx.VALUE_ATOM_INDEX().getText());
        model.getAtomList().get(valueAtomIndex - 1).setExtraLabel(ctx.VALUE().getText());
    }

    /**
     * Value 1 gives DIVALENT_SINGLET, 2 gives MONOVALENT, 3 gives DIVALENT_TRIPLET; any other
     * value leaves the atom's radical unchanged.
     */
    public void exitRadicalLine(final MdlMolParser.RadicalLineContext ctx) {
        final int entryCount = Integer.parseInt(ctx.modEntryCount().getText());
        for (int i = 0; i < entryCount; i++) {
            final int atom = Integer.parseInt(ctx.modIndex(i).getText());
            final int value = Integer.parseInt(ctx.modValue(i).getText());
            final Atom atomObject = model.getAtomList().get(atom - 1);
            switch (value) {
                case 1:
                    atomObject.setRadical(RadicalCenter.DIVALENT_SINGLET);
                    break;
                case 2:
                    atomObject.setRadical(RadicalCenter.MONOVALENT);
                    break;
                case 3:
                    atomObject.setRadical(RadicalCenter.DIVALENT_TRIPLET);
                    break;
            }
        }
    }

    public void exitIsotopeLine(final MdlMolParser.IsotopeLineContext ctx) {
        final int entryCount = Integer.parseInt(ctx.modEntryCount().getText());
        final List<Atom> atomList = model.getAtomList();
        for (int i = 0; i < entryCount; i++) {
            final int atom = Integer.parseInt(ctx.modIndex(i).getText());
            final int value = Integer.parseInt(ctx.modValue(i).getText());
            // Only positive values are applied; 0 or a negative leaves the isotope as it was.
            if (0 < value) {
                atomList.get(atom - 1).setIsotope(value);
            }
        }
    }

    /**
     * Value 0 is skipped, a positive value is used as the count, and -1 becomes a count of 0. Any
     * other negative, such as -2, leaves v at -1, so nothing is set.
     */
    public void exitRingbondLine(final MdlMolParser.RingbondLineContext ctx) {
        final int entryCount = Integer.parseInt(ctx.modEntryCount().getText());
        final List<Atom> atomList = model.getAtomList();
        for (int i = 0; i < entryCount; i++) {
            final int atom = Integer.parseInt(ctx.modIndex(i).getText());
            final int value = Integer.parseInt(ctx.modValue(i).getText());
            if (0 != value) {
                int v = -1;
                if (value > 0) {
                    v = value;
                } else if (value == -1) {
                    v = 0;
                }
                if (v >= 0) {
                    atomList.get(atom - 1).getQueries().setRingBondCount(v);
                }
            }
        }
    }

    /**
     * Value -1 becomes 0, and -2 becomes null, which is passed on to clear the count. Every other
     * value, 0 included, is used as given: for example, 3 sets 3.
     */
    public void exitSubstitutionLine(final MdlMolParser.SubstitutionLineContext ctx) {
        final int entryCount = Integer.parseInt(ctx.modEntryCount().getText());
        final List<Atom> atomList = model.getAtomList();
        for (int i = 0; i < entryCount; i++) {
            final int atom = Integer.parseInt(ctx.modIndex(i).getText());
            final int value = Integer.parseInt(ctx.modValue(i).getText());
            Integer qty = null;
            if (value == -1) {
                qty = 0;
            } else if (value != -2) {
                qty = value;
            }
            atomList.get(atom - 1).getQueries().setSubstitutionCount(qty);
        }
    }

    public void exitSaturationLine(final MdlMolParser.SaturationLineContext ctx) {
        final int entryCount = Integer.parseInt(ctx.modEntryCount().getText());
        final List<Atom> atomList = model.getAtomList();
        for (int i = 0; i < entryCount; i++) {
            final int atom = Integer.parseInt(ctx.modIndex(i).getText());
            final int value = Integer.parseInt(ctx.modValue(i).getText());
            // Only value 1 sets the unsaturated flag; other values never clear it.
            if (value == 1) {
                atomList.get(atom - 1).getQueries().setUnsaturated(true);
            }
        }
    }

    /**
     * The atom index is 1-based, the repetition is stored as written, and both substituent indexes
     * are turned into 0-based positions. For example, substituents 2 and 5 are stored as 1 and 4.
     */
    public void exitLinkatomLine(final MdlMolParser.LinkatomLineContext ctx) {
        final int entryCount = Integer.parseInt(ctx.modEntryCount().getText());
        final List<Atom> atomList = model.getAtomList();
        for (int i = 0; i < entryCount; i++) {
            final int atom = Integer.parseInt(ctx.modIndex(i).getText());
            final int value = Integer.parseInt(ctx.modValue(i).getText());
            final int a = Integer.parseInt(ctx.modLinkA(i).getText()) - 1;
            final int b = Integer.parseInt(ctx.modLinkB(i).getText()) - 1;
            final LinkAtom linkAtom = new LinkAtom();
            linkAtom.setRepetition(value);
            linkAtom.setSubstituentAIndex(a);
            linkAtom.setSubstituentBIndex(b);
            atomList.get(atom - 1).setLinkAtom(linkAtom);
        }
    }

    /**
     * Atom-list block entries give atomic numbers, and the list is attached to the atom at the
     * 1-based listAtomIndex. The flag "T" makes the list exclusive (NONE_OF); any other text makes
     * it inclusive (ANY_OF).
     */
    public void exitAtomList(final MdlMolParser.AtomListContext ctx) {
        List<Element> atoms = new ArrayList<>();
        final int listAtomIndex = Integer.parseInt(ctx.listAtomIndex().getText());
        final int entryCount = Integer.parseInt(ctx.listEntryCount().getText());
        for (int i = 0; i < entryCount; i++) {
            final int atom = Integer.parseInt(ctx.listElement(i).getText());
            atoms.add(elementEnumValueProvider.getElementForAtomicNumber(atom));
        }
        final AtomListType type =
                ctx.listIsNotList().getText().equals("T") ? AtomListType.NONE_OF : AtomListType.ANY_OF;
        AtomList atomList = new AtomList(type, atoms);
        model.getAtomList().get(listAtomIndex - 1).setAtomList(atomList);
    }

    /**
     * Same as exitAtomList, but entries are element symbols resolved through the provider.
     */
    public void exitAtomlistLine(final MdlMolParser.AtomlistLineContext ctx) {
        List<Element> atoms = new ArrayList<>();
        final int modIndex = Integer.parseInt(ctx.modIndex().getText());
        final int entryCount = Integer.parseInt(ctx.modEntryCount().getText());
        for (int i = 0; i < entryCount; i++) {
            atoms.add(elementEnumValueProvider.getElementForSymbol(ctx.atomListEntry(i).getText()));
        }
        final AtomListType type =
                ctx.isNotList().getText().equals("T") ? AtomListType.NONE_OF : AtomListType.ANY_OF;
        AtomList atomList = new AtomList(type, atoms);
        model.getAtomList().get(modIndex - 1).setAtomList(atomList);
    }

    /**
     * Each entry's id is looked up in the model first. An id that is not found creates an
     * Abbreviation with that id and adds it to the model, so later S-group lines can find it by
     * the same id. Every Abbreviation found or created here is marked contracted in the document's
     * display properties.
     */
    public void exitSgroupTypeLine(final MdlMolParser.SgroupTypeLineContext ctx) {
        final int entryCount = Integer.parseInt(ctx.modEntryCount().getText());
        for (int i = 0; i < entryCount; i++) {
            final String id = ctx.modIndex(i).getText();
            final Group group = new ModelElementFinder().findGroup(model, id)
                    .orElseGet(
                        () -> {
                            Abbreviation abbreviation =
                                    DefaultGroupFactory.INSTANCE.createAbbreviation(id, model, "TODO");
                            model.addGroup(abbreviation);
                            return abbreviation;
                        }
                    );
            if (group instanceof Abbreviation) {
                document.getCustomDisplayProperties().contract((Abbreviation) group);
            }
        }
    }

    /**
     * Adds the listed atoms (1-based indexes) to the group and sums their coordinates to set an
     * Abbreviation's location to their average; for example, atoms at (0,0,0) and (2,4,0) give
     * (1,2,0). An atom without a location throws NoSuchElementException.
     */
    public void exitSgroupAtomListLine(final MdlMolParser.SgroupAtomListLineContext ctx) {
        final int entryCount = Integer.parseInt(ctx.modEntryCount().getText());
        final Group group = getGroupFromModIndex(ctx.modIndex().getText());
        double x = .0;
        double y = .0;
        double z = .0;
        final List<Atom> atomList = model.getAtomList();
        for (int i = 0; i < entryCount; i++) {
            final int modAtomIndex = Integer.parseInt(ctx.modValue().get(i).getText()) - 1;
            final Atom atom = atomList.get(modAtomIndex);
            group.addAtom(atom);
            x += atom.getLocation().orElseThrow().getX();
            y += atom.getLocation().orElseThrow().getY();
            z += atom.getLocation().orElseThrow().getZ();
        }
        x /= entryCount;
        y /= entryCount;
        z /= entryCount;
        if (group instanceof Abbreviation) {
            ((Abbreviation)group).setLocation(new PointFactory().create(x,y,z));
        }
    }

    /**
     * The listed bonds are taken as crossing bonds and stored as 0-based positions. Every other
     * bond that touches a group atom is added to the group, so the group's atoms must already be
     * assigned. A bond's position is its place in getBonds() iteration order.
     */
    public void exitSgroupBondListLine(final MdlMolParser.SgroupBondListLineContext ctx) {
        final int entryCount = Integer.parseInt(ctx.modEntryCount().getText());
        final Group group = getGroupFromModIndex(ctx.modIndex().getText());
        Set<Integer> crossingBondsIndexes = new HashSet<>();
        for (int i = 0; i < entryCount; i++) {
            final int modBondIndex = Integer.parseInt(ctx.modValue().get(i).getText()) - 1;
            crossingBondsIndexes.add(modBondIndex);
        }
        for (int i = 0; i < model.getBonds().size(); i++) {
            final Bond bond = new ArrayList<>(model.getBonds()).get(i);
            boolean startInGroup = group.contains(bond.getStart());
            boolean endInGroup = group.contains(bond.getEnd());
            if (!crossingBondsIndexes.contains(i)) {
                if (startInGroup || endInGroup) {
                    // Checked only when assertions are enabled: a non-crossing bond touching the
                    // group must lie wholly inside it, while a crossing bond must have exactly one
                    // end inside.
                    assert (startInGroup && endInGroup);
                    group.addBond(bond);
                }
            } else {
                assert ((startInGroup || endInGroup) && !(startInGroup && endInGroup));
            }
        }
    }

    public void exitSgroupNameLine(MdlMolParser.SgroupNameLineContext ctx) {
        // An unknown group id throws NoSuchElementException here.
        final Group group = getGroupFromModIndex(ctx.modIndex().getText());
        if (group instanceof Abbreviation) {
           throw new UnsupportedOperationException("TODO: set it a group creation");
        }
    }

    /**
     * The id text is compiled as a regular expression before the finder is called; when no group
     * matches, NoSuchElementException is thrown.
     */
    private Group getGroupFromModIndex(String modIndex) {
        final Pattern sgroupId = Pattern.compile(modIndex);
        return new ModelElementFinder().findGroup(model, sgroupId).orElseThrow(NoSuchElementException::new);
    }

    public void exitSgroupAttachmentPointLine(final MdlMolParser.SgroupAttachmentPointLineContext ctx) {
        final int entryCount = Integer.parseInt(ctx.modEntryCount().getText());
        // The cast throws ClassCastException if the group found is not an Abbreviation.
        final Abbreviation group = (Abbreviation) getGroupFromModIndex(ctx.modIndex().getText());
        final List<Atom> atomList = model.getAtomList();
        for (int i = 0; i < entryCount; i++) {
            int modAtomIndex = Integer.parseInt(ctx.attachmentPoint(i).modValue(0).getText()) - 1;
            // A bond number of 0 becomes -1 and means no bond. For example, entry "2 0 1" attaches
            // atom index 1 with order 1 and no bond.
            final int modBondIndex =  Integer.parseInt(ctx.attachmentPoint(i).modValue(1).getText()) - 1;
            final Bond bond = -1 == modBondIndex ? null : new ArrayList<>(model.getBonds()).get(modBondIndex);
            Integer order = null;
            try {
                // A non-numeric third value leaves order null instead of failing the import.
                order = Integer.valueOf(ctx.attachmentPoint(i).modValue(2).getText());
            } catch (NumberFormatException ignored){}
            if (null == bond) {
                group.addAttachmentPoint(order, atomList.get(modAtomIndex));
            } else {
                group.addAttachmentPoint(order, atomList.get(modAtomIndex), bond);
            }
        }
    }

    public void exitSgroupExpansionStateLine(final MdlMolParser.SgroupExpansionStateLineContext ctx) {
        final int entryCount = Integer.parseInt(ctx.modEntryCount().getText());
        for (int i = 0; i < entryCount; i++) {
            final Group group = getGroupFromModIndex(ctx.modIndex(i).getText());
            if (group instanceof Abbreviation) {
                // Marks the Abbreviation expanded, overriding a contraction set by
                // exitSgroupTypeLine.
                document.getCustomDisplayProperties().expand((Abbreviation) group);
            }
        }
    }
}

/*
 * Builds a chemical document from a SMILES parse tree as the parser's listener callbacks arrive in
 * input order. Molecule, atom and bond builders in progress share one builder stack. Each atom is
 * pushed on entry and filled by the symbol, charge, isotope, hydrogen and mapping callbacks. It
 * then stays on the stack as the previous atom, so the next atom, explicit bond, branch or ring
 * digit can connect to it. Branch points and open ring numbers are kept in side structures and
 * aromatic atoms in a set, and stereo data goes to a shared configurator that is handed to the
 * document builder.
 */
package com.beldetia.noam.importers.daylight.smiles;

import com.beldetia.noam.generative.grammars.SmilesParser;
import com.beldetia.noam.generative.grammars.SmilesParserBaseListener;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.importers.exceptions.UnparsableInputException;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.stereo.Rotation;
import com.beldetia.noam.tools.model.builders.AtomBuilder;
import com.beldetia.noam.tools.model.builders.BondBuilder;
import com.beldetia.noam.tools.model.builders.BuilderContext;
import com.beldetia.noam.tools.model.builders.DocumentBuilder;
import com.beldetia.noam.tools.model.builders.MoleculeBuilder;
import com.beldetia.noam.tools.model.builders.configurators.atom.ChargeConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.ImplicitHydrogenConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.IsotopeConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.MappingConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.molecule.ChiralityInterpretationConfigurator;
import com.beldetia.noam.tools.model.builders.stack.ModelBuilderStack;
import com.beldetia.noam.tools.numbering.CentralIdGenerator;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * {@link SmilesModelBuildListener} creates the chemical document object based on Daylight-compatible SMILES.
 */
class SmilesModelBuildListener extends SmilesParserBaseListener {

    /**
     * Collects finished molecule builders and builds the document once, in exitS.
     */
    private final DocumentBuilder documentBuilder;
    /**
     * Supplies fresh atom and bond reference ids; the three-argument constructor lets a caller
     * pass its own generator.
     */
    private final CentralIdGenerator referenceIdGenerator;
    /**
     * Shared by every builder created here; wraps the target document and the importer context.
     */
    private final BuilderContext config;

    /**
     * Branch-point atoms with the innermost branch on top. enterBranch pushes and exitBranch pops,
     * so nesting such as C(C(O)N)S returns to the right atom.
     */
    private Deque<AtomBuilder> branchStack = new ArrayDeque<>();

    /**
     * An atom is offered as the previous atom once for each neighbour written after it, e.g. twice
     * for the first C of C(C)C, so this set keeps it from being added to the molecule again.
     */
    private Set<String> addedAtomBuilderRefIds = new HashSet<>();

    /**
     * Maps a ring number to the atom where it was opened. The entry is removed when the ring
     * closes, so the digit can be reused for a later ring.
     */
    private Map<Integer, AtomBuilder> ringStartMap = new HashMap<>();
    /**
     * Maps a ring number to a bond symbol written at the opening digit, e.g. the '=' of C=1CCCC1.
     */
    private Map<Integer, BondBuilder> ringBondMap = new HashMap<>();

    /**
     * True while the atom being read has a lowercase aromatic symbol. It is reset by aliphatic and
     * star symbols, by every bond symbol and by closing a fragment.
     */
    private boolean aromaticState = false;

    /**
     * Reference ids of atoms read with an aromatic symbol, checked when choosing the type of an
     * implied bond.
     */
    private Set<String> aromaticAtomRefIds = new HashSet<>();

    /**
     * The previous atom and any pending bond are found here by their builder type.
     */
    private ModelBuilderStack builders = new ModelBuilderStack();

    /**
     * Collects double-bond and tetrahedral stereo data while parsing; passed to the document
     * builder in enterS.
     */
    private final SmilesStereoChemistryConfigurator stereoConfigurator = new SmilesStereoChemistryConfigurator();

    SmilesModelBuildListener(ChemicalDocument document, DocumentImporterContext context) {
        this(document, context, new CentralIdGenerator());
    }

    SmilesModelBuildListener(ChemicalDocument document, DocumentImporterContext context,
                             CentralIdGenerator referenceIdGenerator) {
        // The context is created first because the document builder is constructed from it.
        this.config = new SmilesBuilderContext(document, context);
        this.referenceIdGenerator = referenceIdGenerator;
        this.documentBuilder = new DocumentBuilder(config);
    }

    @Override
    public void enterS(SmilesParser.SContext ctx) {
        // A parse error recorded on the start rule aborts the import and wraps the parser's
        // exception.
        if (null != ctx.exception) {
            throw new UnparsableInputException("No rule-execution-chain satisfies token-stream.", ctx.exception);
        }
        documentBuilder.setStereoChemistryConfigurator(stereoConfigurator);
    }

    @Override
    public void exitS(SmilesParser.SContext ctx) {
        documentBuilder.build();
    }

    @Override
    public void enterReaction(SmilesParser.ReactionContext ctx) {
        throw new UnsupportedOperationException("Reactions not implemented yet.");
    }

    @Override
    public void enterSingleMolecule(SmilesParser.SingleMoleculeContext ctx) {
        MoleculeBuilder moleculeBuilder = new MoleculeBuilder(config);
        // Every molecule gets the fixed reference id m1, and its chirality tags are interpreted as
        // absolute.
        moleculeBuilder.setReferenceId("m1");
        moleculeBuilder.addConfigurator(ChiralityInterpretationConfigurator.createAbsolute());
        builders.push(moleculeBuilder);
    }

    private void addAtomBuilderIfNeeded(MoleculeBuilder moleculeBuilder, AtomBuilder atomBuilder) {
        String refId = atomBuilder.getReferenceId();
        if (!addedAtomBuilderRefIds.contains(refId)) {
            moleculeBuilder.add(atomBuilder);
            addedAtomBuilderRefIds.add(refId);
        }
    }

    @Override
    public void exitSingleMolecule(SmilesParser.SingleMoleculeContext ctx) {
        MoleculeBuilder moleculeBuilder;

        // The last atom of the final fragment is still on the stack and has not been added yet, so
        // it is added before the molecule is handed over. With no atom left, only the molecule
        // builder is popped.
        if (builders.peek(AtomBuilder.class).isPresent()) {
            AtomBuilder lastAtomBuilder = builders.pop(AtomBuilder.class);
            moleculeBuilder = builders.pop(MoleculeBuilder.class);
            addAtomBuilderIfNeeded(moleculeBuilder, lastAtomBuilder);
        } else {
            moleculeBuilder = builders.pop(MoleculeBuilder.class);
        }

        documentBuilder.add(moleculeBuilder);
    }

    @Override
    public void enterAtom(SmilesParser.AtomContext ctx) {
        AtomBuilder atomBuilder = new AtomBuilder(config);
        // The id is assigned before any property callback runs, because those callbacks find this
        // builder on the stack.
        String refId = referenceIdGenerator.getNextAtomId();
        atomBuilder.setReferenceId(refId);
        builders.push(atomBuilder);
    }

    @Override
    public void enterAliphaticAtomSymbol(SmilesParser.AliphaticAtomSymbolContext ctx) {
        aromaticState = false;
        builders.apply(AtomBuilder.class, x -> x.setSymbol(ctx.getText()));
    }

    @Override
    public void enterAromaticAtomSymbol(SmilesParser.AromaticAtomSymbolContext ctx) {
        aromaticState = true;
        // The atom is recorded as aromatic by id, and its symbol is stored with the first letter
        // upper-cased, so c becomes C and se becomes Se.
        aromaticAtomRefIds.add(builders.peek(AtomBuilder.class).orElseThrow().getReferenceId());
        String lowerCaseSymbol = ctx.getText();
        builders.apply(AtomBuilder.class,
                x -> x.setSymbol(lowerCaseSymbol.substring(0, 1).toUpperCase() + lowerCaseSymbol.substring(1)));
    }

    @Override
    public void enterStarAtomSymbol(SmilesParser.StarAtomSymbolContext ctx) {
        aromaticState = false;
        builders.apply(AtomBuilder.class, x -> x.setSymbol(ctx.getText()));
    }

    @Override
    public void exitCharge(SmilesParser.ChargeContext ctx) {
        String charge = ctx.getText();
        int chargeValue = 0;
        // A run of signs counts its length, so '--' gives -2 and '+++' gives 3. Any other text
        // goes to Integer.valueOf, so '+2' gives 2, while text it cannot read throws
        // NumberFormatException.
        if (charge.matches("^[-]+$")) {
            chargeValue = -1 * charge.length();
        } else if (charge.matches("^[+]+$")) {
            chargeValue = charge.length();
        } else {
            chargeValue = Integer.valueOf(charge);
        }
        // Copied into an effectively final local so the lambda can capture it.
        int chargeToSet = chargeValue;
        builders.apply(AtomBuilder.class, x -> x.addConfigurator(new ChargeConfigurator(chargeToSet)));
    }

    @Override
    public void exitWeight(SmilesParser.WeightContext ctx) {
        String weight = ctx.getText();
        // The whole weight text is read as the isotope mass number, e.g. 13.
        builders.apply(AtomBuilder.class, x -> x.addConfigurator(new IsotopeConfigurator(Integer.valueOf(weight))));
    }

    @Override
    public void exitHCount(SmilesParser.HCountContext ctx) {
        // A bare "H" leaves an empty string and means one hydrogen.
        String hCount = ctx.getText().replace("H", "");
        // Example: H3 leaves 3, so three hydrogens are configured.
        int hydrogens = hCount.isEmpty() ? 1 : Integer.valueOf(hCount);
        builders.apply(AtomBuilder.class, x -> x.addConfigurator(new ImplicitHydrogenConfigurator(hydrogens)));
    }

    @Override
    public void exitAtomMap(SmilesParser.AtomMapContext ctx) {
        String mapping = ctx.getText();
        // The rule's full text goes to Integer.valueOf, so it must read as a plain integer.
        builders.apply(AtomBuilder.class, x -> x.addConfigurator(new MappingConfigurator(Integer.valueOf(mapping))));
    }

    @Override
    public void exitAtom(SmilesParser.AtomContext ctx) {
        // The current atom is popped so the builder below it can be inspected. Another atom means
        // the two were written side by side with an implied bond. A bond builder means a bond
        // symbol came between them. Neither, as for the first atom or after '.', means no bond is
        // made. The atom is pushed back in every case and becomes the previous atom for what
        // follows.
        AtomBuilder atomBuilder = builders.pop(AtomBuilder.class);

        if (builders.peek(AtomBuilder.class).isPresent()) {
            exitAtomWithNoBondDefined(atomBuilder);
        } else if (builders.peek(BondBuilder.class).isPresent()) {
            exitAtomWithDefinedBond(atomBuilder);
        }
        builders.push(atomBuilder);
    }

    private void exitAtomWithNoBondDefined(AtomBuilder atomBuilder) {
        // The previous atom is popped and not pushed back; the current atom takes its place on the
        // stack in exitAtom.
        AtomBuilder previousAtomBuilder = builders.pop(AtomBuilder.class);

        BondBuilder bondBuilder = new BondBuilder(config);
        bondBuilder.setReferenceId(referenceIdGenerator.getNextBondId());
        bondBuilder.setStartAtomReferenceId(previousAtomBuilder.getReferenceId());
        bondBuilder.setEndAtomReferenceId(atomBuilder.getReferenceId());
        bondBuilder.setType(BondType.SINGLE);
        // With no explicit bond symbol the implied bond is AROMATIC only when both atoms are
        // aromatic, so for "cC" and "Cc" it is SINGLE.
        if (aromaticState && aromaticAtomRefIds.contains(previousAtomBuilder.getReferenceId())) {
            bondBuilder.setType(BondType.AROMATIC);
        }
        addPreviousAtomBuilderToMolecule(bondBuilder, previousAtomBuilder, atomBuilder);
    }

    private void exitAtomWithDefinedBond(AtomBuilder atomBuilder) {
        // The bond was pushed after the previous atom, so it comes off first; its start atom was
        // already set in enterBond.
        BondBuilder bondBuilder = builders.pop(BondBuilder.class);
        AtomBuilder previousAtomBuilder = builders.pop(AtomBuilder.class);

        bondBuilder.setEndAtomReferenceId(atomBuilder.getReferenceId());
        // The end atom of every explicit bond, not only of '/' or '\\', is registered with the
        // double-bond stereo support.
        stereoConfigurator.getDoubleBondStereoSupport().addWavingAtom(atomBuilder.getReferenceId());
        addPreviousAtomBuilderToMolecule(bondBuilder, previousAtomBuilder, atomBuilder);
    }

    private void addPreviousAtomBuilderToMolecule(BondBuilder bondBuilder, AtomBuilder previousAtomBuilder,
                                                  AtomBuilder currentAtomBuilder) {
        // Without a molecule builder on the stack, both the previous atom and the bond are
        // dropped.
        Optional<MoleculeBuilder> moleculeBuilderOpt = builders.peek(MoleculeBuilder.class);
        if (moleculeBuilderOpt.isEmpty()) {
            return;
        }
        MoleculeBuilder moleculeBuilder = moleculeBuilderOpt.get();
        // The current atom is added later, when it in turn becomes the previous atom or is popped
        // at a fragment, branch, ring or molecule end.
        addAtomBuilderIfNeeded(moleculeBuilder, previousAtomBuilder);

        TetrahedralStereoSupport tetrahedralStereoSupport = stereoConfigurator.getTetrahedralStereoSupport();
        // If the previous atom is a chiral centre, the current atom becomes its next ligand, so
        // ligands follow the order in which neighbours are written.
        if (tetrahedralStereoSupport.isCentralAtom(previousAtomBuilder.getReferenceId())) {
            tetrahedralStereoSupport.addNextLigandForCentralAtom(previousAtomBuilder.getReferenceId(), currentAtomBuilder.getReferenceId());
        }

        moleculeBuilder.add(bondBuilder);
    }

    @Override
    public void exitChiral(SmilesParser.ChiralContext ctx) {
        // The neighbour written before the chiral atom becomes its first ligand; a chiral first
        // atom has no such neighbour, so its H comes first in SMILES order but is implied last in
        // the ligand list, which reverses the rotation.
        AtomBuilder centralAtomBuilder = builders.pop(AtomBuilder.class);
        Optional<AtomBuilder> ligandAtomBuilder = builders.peek(AtomBuilder.class);
        // The cast requires the chiral rule's parent to be an atom rule.
        boolean reversed = ligandAtomBuilder.isEmpty() && ((SmilesParser.AtomContext) ctx.getParent()).hCount() != null;

        TetrahedralStereoSupport tetrahedralStereoSupport = stereoConfigurator.getTetrahedralStereoSupport();
        // Registering the centre starts an empty ligand list. The previous atom, when present,
        // becomes the first ligand, and later neighbours are appended in
        // addPreviousAtomBuilderToMolecule.
        tetrahedralStereoSupport.addCentralAtom(centralAtomBuilder.getReferenceId());
        ligandAtomBuilder.ifPresent(x -> tetrahedralStereoSupport.addNextLigandForCentralAtom(centralAtomBuilder.getReferenceId(), x.getReferenceId()));
        // Example: a leading [C@@H] has no previous atom but has an H count, so reversed is true
        // and @@ gives S. Written after another atom, @@ gives R and @ gives S.
        if (ctx.getText().equals("@@") != reversed) {
            tetrahedralStereoSupport.setRotationForCentralAtom(centralAtomBuilder.getReferenceId(), Rotation.R);
        } else {
            tetrahedralStereoSupport.setRotationForCentralAtom(centralAtomBuilder.getReferenceId(), Rotation.S);
        }

        builders.push(centralAtomBuilder);
    }

    @Override
    public void enterBond(SmilesParser.BondContext ctx) {
        enterBond(ctx.getText());
    }

    private void enterBond(String bondTypeString) {
        // A bond always starts at the atom on the stack, so a bond symbol with no atom before it
        // throws NoSuchElementException.
        AtomBuilder previousAtomBuilder = builders.peek(AtomBuilder.class).orElseThrow();

        // A '.' makes no bond; it ends the current fragment, so the next atom finds no previous
        // atom.
        if (!bondTypeString.equals(".")) {
            BondBuilder bondBuilder = new BondBuilder(config);
            bondBuilder.setReferenceId(referenceIdGenerator.getNextBondId());
            BondType bondType = processBondTypeString(bondTypeString);
            bondBuilder.setType(bondType);
            bondBuilder.setStartAtomReferenceId(previousAtomBuilder.getReferenceId());
            // The bond waits on the stack until the next atom's exitAtom or a ring digit claims
            // it.
            builders.push(bondBuilder);
        } else {
            closeFragment();
        }
        // Cleared so the flag describes only the next atom symbol that is read.
        aromaticState = false;
    }

    private void closeFragment() {
        // The fragment's last atom is popped and added, which leaves no atom on the stack for the
        // next atom to bond to.
        AtomBuilder lastAtomBuilder = builders.pop(AtomBuilder.class);
        MoleculeBuilder moleculeBuilder = builders.peek(MoleculeBuilder.class).orElseThrow();

        addAtomBuilderIfNeeded(moleculeBuilder, lastAtomBuilder);
        aromaticState = false;
    }

    @Override
    public void enterBranch(SmilesParser.BranchContext ctx) {
        // The branch-point atom is remembered and also stays on the stack, so the first atom of
        // the branch bonds to it.
        branchStack.push(builders.peek(AtomBuilder.class).orElseThrow());
        if (ctx.BOND() != null) {
            // A bond symbol at the start of a branch, as in C(=O)O, becomes a pending bond from
            // the branch point.
            enterBond(ctx.BOND().getText());
        }
    }

    @Override
    public void exitBranch(SmilesParser.BranchContext ctx) {
        // The branch's last atom is popped and added. The branch point is then pushed back, so the
        // atom after ')' bonds to it.
        closeFragment();
        builders.push(branchStack.pop());
    }

    @Override
    public void exitRingClosure(SmilesParser.RingClosureContext ctx) {
        // The '%' is stripped, so the labels 1 and %12 give 1 and 12. The first use of a number
        // opens the ring and the second use closes it.
        int ringId = Integer.parseInt(ctx.getText().replace("%", ""));
        if (ringStartMap.containsKey(ringId)) {
            closeRing(ringId);
        } else {
            openRing(ringId);
        }
    }

    private void closeRing(int ringId) {
        BondBuilder bondBuilder = selectRingClosingBondBuilder(ringId);

        // The closing atom is added now because it is popped; it is pushed back afterwards so the
        // chain continues from it.
        AtomBuilder lastAtomBuilder = builders.pop(AtomBuilder.class);
        MoleculeBuilder moleculeBuilder = builders.peek(MoleculeBuilder.class).orElseThrow();

        addAtomBuilderIfNeeded(moleculeBuilder, lastAtomBuilder);
        // The bond runs from the closing atom to the opening atom, overwriting any start atom set
        // when the bond came from the opening digit.
        bondBuilder.setStartAtomReferenceId(lastAtomBuilder.getReferenceId());
        AtomBuilder ringStartAtomBuilder = ringStartMap.remove(ringId);
        bondBuilder.setEndAtomReferenceId(ringStartAtomBuilder.getReferenceId());

        moleculeBuilder.add(bondBuilder);
        builders.push(lastAtomBuilder);
    }

    private BondBuilder selectRingClosingBondBuilder(int ringId) {
        BondBuilder ringClosureBondBuilder = null;
        // The bond is chosen in this order: a bond symbol just before the closing digit, then one
        // stored at the opening digit, else a new bond. In C1CCCC=1 the '=' is the pending bond
        // here; in C=1CCCC1 it comes from ringBondMap.
        if (builders.peek(BondBuilder.class).isPresent()) {
            ringClosureBondBuilder = builders.pop(BondBuilder.class);
        }

        BondBuilder bondBuilder = new BondBuilder(config);
        // A symbol at the closing digit wins, and any symbol stored at the opening digit is
        // discarded.
        if (ringClosureBondBuilder != null) {
            bondBuilder = ringClosureBondBuilder;
            ringBondMap.remove(ringId);
        } else if (ringBondMap.containsKey(ringId)) {
            bondBuilder = ringBondMap.remove(ringId);
        } else {
            bondBuilder.setReferenceId(referenceIdGenerator.getNextBondId());
            bondBuilder.setType(BondType.SINGLE);
            // A default ring bond is AROMATIC only when both the closing atom, through
            // aromaticState, and the opening atom are aromatic, as in c1ccccc1.
            if (aromaticState && aromaticAtomRefIds.contains(ringStartMap.get(ringId).getReferenceId())) {
                bondBuilder.setType(BondType.AROMATIC);
            }
        }
        return bondBuilder;
    }

    private void openRing(int ringId) {
        // A bond symbol just before the digit belongs to the ring and not to the next chain atom,
        // so it is moved off the stack into ringBondMap. The opening atom stays on the stack.
        if (builders.peek(BondBuilder.class).isPresent()) {
            BondBuilder bondBuilder = builders.pop(BondBuilder.class);
            ringStartMap.put(ringId, builders.peek(AtomBuilder.class).orElseThrow());
            ringBondMap.put(ringId, bondBuilder);
        } else {
            ringStartMap.put(ringId, builders.peek(AtomBuilder.class).orElseThrow());
        }
    }

    private BondType processBondTypeString(String bondType) {
        DoubleBondStereoSupport doubleBondStereoSupport = stereoConfigurator.getDoubleBondStereoSupport();
        // The pending next-atom direction is cleared for every bond, so it lasts for one bond
        // only.
        doubleBondStereoSupport.resetNextAtomDirection();
        switch (bondType) {
            case "=":
                return BondType.DOUBLE;
            case "#":
                return BondType.TRIPLE;
            // '/' registers the start atom with SOUTH_WEST and expects the next atom at
            // NORTH_EAST. '\\' uses NORTH_WEST and SOUTH_EAST. Both yield a single bond.
            case "/":
                doubleBondStereoSupport.addWavingAtom(builders.peek(AtomBuilder.class).orElseThrow().getReferenceId(),
                        DoubleBondStereoSupport.Direction.SOUTH_WEST);
                doubleBondStereoSupport.setNextAtomDirection(DoubleBondStereoSupport.Direction.NORTH_EAST);
                return BondType.SINGLE;
            case "\\":
                doubleBondStereoSupport.addWavingAtom(builders.peek(AtomBuilder.class).orElseThrow().getReferenceId(),
                        DoubleBondStereoSupport.Direction.NORTH_WEST);
                doubleBondStereoSupport.setNextAtomDirection(DoubleBondStereoSupport.Direction.SOUTH_EAST);
                return BondType.SINGLE;
            // Any other symbol, such as '-', gives SINGLE.
            default:
                return BondType.SINGLE;
        }
    }
}

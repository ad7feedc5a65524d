/*
 * Builds an intermediate VmnDocument from the events of a parse-tree walk over VMN input, then
 * hands it to a DocumentGenerator that fills the target ChemicalDocument once the start rule
 * exits. Header values go straight into the structure identification header. Group, atom,
 * connection, father-son, moiety and attribute records are created and registered when their
 * container rule is entered, and the leaf rules that follow write into that "actual" record, so
 * the depth-first enter order of the walk is relied upon. Most leaf rules also bump elementCount,
 * which is passed to the generator together with the finished VmnDocument.
 */
package com.beldetia.noam.importers.thomson.vmn;

import com.beldetia.noam.generative.grammars.VmnParser;
import com.beldetia.noam.generative.grammars.VmnParserBaseListener;
import com.beldetia.noam.generative.utility.GrammarUtilities;
import com.beldetia.noam.importers.thomson.vmn.internal.generator.DocumentGenerator;
import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnAtomInformation;
import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnAttribute;
import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnBond;
import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnDocument;
import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnFatherSonConnection;
import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnGroupInformation;
import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnMoiety;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.ComponentFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ParseTree listener that can create the model tree from the parsed input VMN file.
 */
class VmnModelBuildListener extends VmnParserBaseListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(VmnModelBuildListener.class);

    private static final int THRESHOLD_NUMBER_COEFFICIENTS_IN_GO = Integer.MAX_VALUE; // TODO handle bigger numbers!

    /**
     * Created in the constructor around the target document and factory and used only once, in
     * exitS, after the whole tree has been walked.
     */
    private final DocumentGenerator generator;
    /**
     * Collects every parsed value; nothing reaches the ChemicalDocument until exitS passes this
     * object on.
     */
    private final VmnDocument vmnDocument;
    /**
     * Counts leaf elements: each value rule adds one, container rules add nothing, and undefined
     * attachments add four apiece. It also serves as the index of each atom at the moment its
     * record is created.
     */
    private int elementCount;

    /**
     * Each of these holds the record created by the most recently entered container rule of its
     * kind, and later leaf handlers write into it. Each stays null until its container is first
     * entered, so a leaf rule seen before its container would throw a NullPointerException.
     */
    private VmnGroupInformation actualGroupInformation;
    private VmnAtomInformation actualAtomInformation;
    private VmnBond actualConnection;
    private VmnFatherSonConnection actualFatherSonConnection;
    private VmnMoiety actualMoiety;
    private VmnAttribute actualAttribute;

    /**
     * The counter starts at zero so that atom indices and the final count reflect only this walk.
     */
    VmnModelBuildListener(ChemicalDocument document, ComponentFactory componentFactory) {
        generator = new DocumentGenerator(document, componentFactory);
        vmnDocument = new VmnDocument();
        elementCount = 0;
    }

    @Override
    public void enterNumberOfElements(VmnParser.NumberOfElementsContext ctx) {
        // The rule text is turned into a number by GrammarUtilities.binaryStringToChar, as in the
        // other numeric leaf handlers.
        vmnDocument.getStructureIdentificationHeader().setNumberOfElements(
                GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterUserIdentification(VmnParser.UserIdentificationContext ctx) {
        vmnDocument.getStructureIdentificationHeader().setUserIdentification(ctx.getText());
        elementCount++;
    }

    @Override
    public void enterMoleculeIdentification(VmnParser.MoleculeIdentificationContext ctx) {
        vmnDocument.getStructureIdentificationHeader().setMoleculeIdentification(ctx.getText());
        elementCount++;
    }

    @Override
    public void enterMolecularFormula(VmnParser.MolecularFormulaContext ctx) {
        vmnDocument.getStructureIdentificationHeader().setMolecularFormula(ctx.getText());
        elementCount++;
    }

    @Override
    public void enterFileSegment(VmnParser.FileSegmentContext ctx) {
        vmnDocument.getStructureIdentificationHeader().setFileSegment(ctx.getText());
        elementCount++;
    }

    @Override
    public void enterTypeOfFormula(VmnParser.TypeOfFormulaContext ctx) {
        vmnDocument.getStructureIdentificationHeader().setTypeOfFormula(
                GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterNumberOfAssociatedStructures(VmnParser.NumberOfAssociatedStructuresContext ctx) {
        // Widened to int because this setter takes an int, unlike the neighbouring header setters.
        vmnDocument.getStructureIdentificationHeader().setNumberOfAssociatedStructures(
                (int) GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterReplacementFlag(VmnParser.ReplacementFlagContext ctx) {
        vmnDocument.getStructureIdentificationHeader().setReplacementFlag(ctx.getText());
        elementCount++;
    }

    @Override
    public void enterNumberOfGroupsInMolecule(VmnParser.NumberOfGroupsInMoleculeContext ctx) {
        vmnDocument.getStructureIdentificationHeader().setNumberOfGroupsInMolecule(
                GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterGroupInformation(VmnParser.GroupInformationContext ctx) {
        // The group is registered before its fields are set, so the group number, atom count and
        // atom records that follow are written into an object that is already in the table.
        actualGroupInformation = new VmnGroupInformation();
        vmnDocument.getConnectionTableInformation().addGroupInfo(actualGroupInformation);
    }

    @Override
    public void enterNumberOfGroup(VmnParser.NumberOfGroupContext ctx) {
        actualGroupInformation.setGroupNumber(GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterZeroBytes(VmnParser.ZeroBytesContext ctx) {
        // Counted so that later atom indices stay in step with the input, though nothing is
        // stored.
        elementCount++;
    }

    @Override
    public void enterNumberOfAtomsInGroup(VmnParser.NumberOfAtomsInGroupContext ctx) {
        actualGroupInformation.setNumberOfAtomsInGroup(GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterAtomInformation(VmnParser.AtomInformationContext ctx) {
        actualAtomInformation = new VmnAtomInformation();
        // The index is the number of leaf elements counted before this atom was entered; if 12
        // leaves came before it, its index is 12.
        actualAtomInformation.setIndex(elementCount); // TODO correct: the index depends on nested elements, as they increase elementCount.
        // The atom joins the group most recently entered, so atom rules depend on a preceding
        // group information rule.
        actualGroupInformation.addAtomInfo(actualAtomInformation);
    }

    @Override
    public void enterAtomType(VmnParser.AtomTypeContext ctx) {
        actualAtomInformation.setAtomType(ctx.getText());
        elementCount++;
    }

    @Override
    public void enterCharge(VmnParser.ChargeContext ctx) {
        // The cast to byte keeps only the low eight bits, so a converted value of 255 becomes a
        // charge of -1.
        actualAtomInformation.setCharge((byte) GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterImplicitHydrogenCount(VmnParser.ImplicitHydrogenCountContext ctx) {
        actualAtomInformation.setImplicitHydrogenCount(GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterXCoordinate(VmnParser.XCoordinateContext ctx) {
        actualAtomInformation.setxCoord(GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterYCoordinate(VmnParser.YCoordinateContext ctx) {
        actualAtomInformation.setyCoord(GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterNumberOfConnectionsToThisAtom(VmnParser.NumberOfConnectionsToThisAtomContext ctx) {
        actualAtomInformation.setNumberOfConnectionsToThisAtom(
                GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterConnection(VmnParser.ConnectionContext ctx) {
        actualConnection = new VmnBond();
        // The bond is attached to the atom most recently entered, so connection rules must be
        // nested under an atom.
        actualAtomInformation.addBond(actualConnection);
    }

    @Override
    public void enterBondedAtomNumber(VmnParser.BondedAtomNumberContext ctx) {
        actualConnection.setBondedAtomNumber(GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterBondType(VmnParser.BondTypeContext ctx) {
        actualConnection.setBondType(GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterStereochemistry(VmnParser.StereochemistryContext ctx) {
        actualConnection.setStereoChemistry(GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterNumberOfFatherSonConnections(VmnParser.NumberOfFatherSonConnectionsContext ctx) {
        // Stores the declared count only; the records themselves are added one by one in
        // enterFatherSonConnectionInfo.
        vmnDocument.getFatherSonConnectionTable().setNumberOfFatherSonConnections(
                GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterFatherSonConnectionInfo(VmnParser.FatherSonConnectionInfoContext ctx) {
        actualFatherSonConnection = new VmnFatherSonConnection();
        // Registered at once so the four father and son numbers that follow fill this record in
        // place.
        vmnDocument.getFatherSonConnectionTable().addFatherSonConnection(actualFatherSonConnection);
    }

    @Override
    public void enterNumberOfSon(VmnParser.NumberOfSonContext ctx) {
        actualFatherSonConnection.setNumberOfSon(GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterNumberOfConnectedAtomInSon(VmnParser.NumberOfConnectedAtomInSonContext ctx) {
        actualFatherSonConnection.setNumberOfConnectedAtomInSon(
                GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterNumberOfFather(VmnParser.NumberOfFatherContext ctx) {
        actualFatherSonConnection.setNumberOfFather(GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterNumberOfConnectedAtomInFather(VmnParser.NumberOfConnectedAtomInFatherContext ctx) {
        actualFatherSonConnection.setNumberOfConnectedAtomInFather(GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterUndefinedAttachmentInformation(VmnParser.UndefinedAttachmentInformationContext ctx) {
        // Counted as one element while its contents are dropped.
        elementCount++;
    }

    @Override
    public void enterSomeUndefinedAttachmentInformation(VmnParser.SomeUndefinedAttachmentInformationContext ctx) {
        final int numberOfUndefinedAttachments =
                GrammarUtilities.binaryStringToChar(ctx.NUMBER_OF_UNDEFINED_ATTACHMENTS().getText());
        LOGGER.info("{} undefined attachment information items are ignored (8 bytes each).", numberOfUndefinedAttachments);
        // The ignored items are counted four elements each, so three undefined attachments add 12
        // to elementCount while nothing is stored.
        elementCount += 4 * numberOfUndefinedAttachments;
    }

    @Override
    public void enterNumberOfMoietiesInGo(VmnParser.NumberOfMoietiesInGoContext ctx) {
        vmnDocument.getCoefficientsInGO().setNumberOfMoietiesInGO(
                GrammarUtilities.binaryStringToChar(ctx.getText()));
        // The value is read back through the getter, so the comparison below uses whatever the
        // setter stored.
        final int noOfMoieties = vmnDocument.getCoefficientsInGO().getNumberOfMoietiesInGO();
        if (noOfMoieties > THRESHOLD_NUMBER_COEFFICIENTS_IN_GO) {
            throw new RuntimeException("PROPER EXAMPLE FOUND!!! (see -308) noOfMoieties=" + noOfMoieties);
        }
        elementCount++;
    }

    @Override
    public void enterMoiety(VmnParser.MoietyContext ctx) {
        actualMoiety = new VmnMoiety();
        // Each moiety joins the coefficients list as soon as it is entered; its first atom number
        // and its minimum and maximum coefficients are filled in afterwards.
        vmnDocument.getCoefficientsInGO().addMoiety(actualMoiety);
    }

    @Override
    public void enterFirstAtomNumberOfMoiety(VmnParser.FirstAtomNumberOfMoietyContext ctx) {
        actualMoiety.setFirstAtomNumber(GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterMinimumCoefficientOfMoiety(VmnParser.MinimumCoefficientOfMoietyContext ctx) {
        actualMoiety.setMinimumCoefficient(GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterMaximumCoefficientOfMoiety(VmnParser.MaximumCoefficientOfMoietyContext ctx) {
        actualMoiety.setMaximumCoefficient(GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterNumberOfAttributes(VmnParser.NumberOfAttributesContext ctx) {
        // Stores the declared list size, separate from the attribute records added in
        // enterAttribute.
        vmnDocument.getAttributeInformation().setNumberOfAttributesInList(
                GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterAttribute(VmnParser.AttributeContext ctx) {
        actualAttribute = new VmnAttribute();
        // Type, group number, atom number and value that follow are written into this newly
        // registered attribute.
        vmnDocument.getAttributeInformation().addAttribute(actualAttribute);
    }

    @Override
    public void enterAttributeType(VmnParser.AttributeTypeContext ctx) {
        actualAttribute.setAttributeType(ctx.getText());
        elementCount++;
    }

    @Override
    public void enterGroupNumber(VmnParser.GroupNumberContext ctx) {
        actualAttribute.setGroupNumber(GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterAtomNumber(VmnParser.AtomNumberContext ctx) {
        actualAttribute.setAtomNumber(GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterAttributeValue(VmnParser.AttributeValueContext ctx) {
        actualAttribute.setAttributeValue(GrammarUtilities.binaryStringToChar(ctx.getText()));
        elementCount++;
    }

    @Override
    public void enterRestOfInput(VmnParser.RestOfInputContext ctx) {
        final String restOfInput = ctx.getText();
        // Stored even when empty or null; only a non-empty remainder is logged, with its length in
        // characters of rule text.
        vmnDocument.setUnhandledBytes(restOfInput);
        if (null != restOfInput && !restOfInput.isEmpty())
        LOGGER.warn("Last {} bytes of the input file is ignored: contents unknown.", restOfInput.length());
    }

    /**
     * S is the start rule, so on exit every child has been visited and the VmnDocument and count
     * are complete before generation starts.
     */
    @Override
    public void exitS(VmnParser.SContext ctx) {
        generator.generateDocumentFrom(vmnDocument, elementCount);
    }
}

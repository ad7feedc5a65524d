/*
 * Fills a ChemicalDocument from a parsed vmn document after validating it. The number of groups
 * decides the result: none adds nothing, one becomes a plain molecule, and more become a Markush
 * structure whose scaffold must be a molecule. One CentralIdGenerator is shared by the molecule
 * and Markush generators, and the ligand order calculator and homology applier are constructed
 * around those generators. Both kinds of result get the trimmed file segment as an extra property.
 */
package com.beldetia.noam.importers.thomson.vmn.internal.generator;

import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnDocument;
import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnGroupInformation;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.ComponentFactory;
import com.beldetia.noam.model.MarkushScaffold;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.tools.numbering.CentralIdGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates NOAM document from VMN format representation. Markush reactions are not supported.
 */
public class DocumentGenerator {

    private static final Logger LOGGER = LoggerFactory.getLogger(DocumentGenerator.class);

    private static final String REF_ID_FOR_MARKUSH = "Markush";

    private final ChemicalDocument document;

    private final VmnDocumentValidator validator;

    private final MoleculeGenerator moleculeGenerator;

    private final MarkushGenerator markushGenerator;

    private final LigandOrderCalculator ligandOrderCalculator;

    private final HomologyPropertyApplier homologyPropertyApplier;

    public DocumentGenerator(ChemicalDocument document, ComponentFactory componentFactory) {
        this.document = document;
        this.validator = new VmnDocumentValidator();
        // Created once per DocumentGenerator and handed to both the molecule and the Markush
        // generator.
        CentralIdGenerator idGenerator = new CentralIdGenerator();
        moleculeGenerator = new MoleculeGenerator(componentFactory, idGenerator);
        markushGenerator = new MarkushGenerator(componentFactory, idGenerator);
        ligandOrderCalculator = new LigandOrderCalculator(markushGenerator);
        homologyPropertyApplier = new HomologyPropertyApplier(document.getExtraPropertiesContainer(),
                moleculeGenerator, markushGenerator);
    }

    public void generateDocumentFrom(VmnDocument vmnDocument, int elementCount) {
        // Validation comes first, using the caller's element count, so nothing is added to the
        // document before it has run.
        validator.validate(vmnDocument, elementCount);
        LOGGER.debug("Generating NOAM document from vmn document");
        switch (vmnDocument.getConnectionTableInformation().getGroupInfos().size()) {

            case 0:
                // No groups: the document is left unchanged and no error is raised.
                break;

            case 1:
                // initMolecule must precede fillMolecule; the trimmed molecule identification is
                // passed in.
                moleculeGenerator.initMolecule(vmnDocument.getStructureIdentificationHeader().getMoleculeIdentification().trim());
                moleculeGenerator.fillMolecule(vmnDocument.getConnectionTableInformation().getGroupInfos().get(0));
                // Homology attributes are applied only after the molecule has been filled.
                homologyPropertyApplier.applyOnMolecule(vmnDocument.getAttributeInformation().getAttributes());
                Molecule molecule = moleculeGenerator.getMolecule();
                document.addMolecule(molecule);
                // The trimmed file segment is stored on the molecule under the key FILESEGMENT.
                document.getExtraProperties(molecule)
                        .add("FILESEGMENT",
                                vmnDocument.getStructureIdentificationHeader().getFileSegment().trim());
                break;

            default:
                // Every Markush gets the same reference id, with the group count passed alongside.
                markushGenerator.initMarkush(REF_ID_FOR_MARKUSH, vmnDocument.getConnectionTableInformation().getGroupInfos().size());

                markushGenerator.fillMarkush(vmnDocument.getConnectionTableInformation().getGroupInfos());
                // Ligand order is computed from the father-son connection table after all groups
                // are filled and before homology attributes are applied.
                ligandOrderCalculator.calculate(vmnDocument.getFatherSonConnectionTable().getFatherSonConnections());
                homologyPropertyApplier.applyOnMarkush(vmnDocument.getAttributeInformation().getAttributes());

                MarkushStructure markush = markushGenerator.getMarkush();
                document.addMarkushStructure(markush);

                // The Markush is already in the document at this point, so if getRoot throws for a
                // non-molecule scaffold the document still holds it, unnamed.
                getRoot(markush).setName(vmnDocument.getStructureIdentificationHeader()
                        .getMoleculeIdentification().trim());
                document.getExtraProperties(getRoot(markush))
                        .add("FILESEGMENT",
                                vmnDocument.getStructureIdentificationHeader().getFileSegment().trim());
        }
        LOGGER.debug("Generation of  document finished.");
    }

    /**
     * Returns the scaffold when it is a Molecule and throws UnsupportedOperationException for any
     * other scaffold type.
     */
    private Molecule getRoot(MarkushStructure markush) {
        MarkushScaffold scaffold = markush.getScaffold();
        if (scaffold instanceof Molecule) {
            return (Molecule) scaffold;
        } else {
            throw new UnsupportedOperationException("Markush reactions not supported yet.");
        }
    }

}

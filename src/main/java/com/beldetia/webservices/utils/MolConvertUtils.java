/*
 * Exports a molecule to a requested format and packs the output into a MolConvertResponse; a
 * helper also turns a molecule into a reaction. Before export, a molecule without coordinates is
 * cleaned to 2D, and the first filter's standardizer action is applied.
 */
package com.beldetia.webservices.utils;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolExporter;
import beldetia.marvin.paint.reaction.ReactionConverter;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.webservices.request.dummy.DummyFilterObject;
import com.beldetia.webservices.response.MolConvertResponse;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.List;

public class MolConvertUtils {

    public static MolConvertResponse convert(
            Molecule mol,
            List<DummyFilterObject> filters,
            String parameters
    ) throws Exception {
        // Dimension 0 means no coordinates, so Cleaner.clean with 2 computes 2D ones before
        // export.
        if (mol.getDim() == 0) {
            Cleaner.clean(mol, 2);
        }

        handleFilters(mol, filters);
        Object converted = MolExporter.exportToObject(mol, parameters);
        MolConvertResponse response = new MolConvertResponse();
        // Text output fills structure; a byte array is Base64-encoded into binaryStructure; any
        // other object is written with Java serialization, and its bytes are Base64-encoded the
        // same way.
        if (converted instanceof String) {
            response.setStructure((String) converted);
        } else if (converted instanceof byte[]) {
            response.setBinaryStructure(Base64.getEncoder().encodeToString((byte[]) converted));
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
                oos.writeObject(converted);
            }
            byte[] bytes = baos.toByteArray();
            response.setBinaryStructure(Base64.getEncoder().encodeToString(bytes));
            converted = bytes;
        }
        // The format field echoes the export parameters as given.
        response.setFormat(parameters);
        return response;
    }

    private static void handleFilters(
            Molecule mol,
            List<DummyFilterObject> filters
    ) {
        // Only the first filter is read. An empty list leaves the molecule unchanged, and any
        // action other than aromatize or dearomatize throws IllegalArgumentException.
        if (filters.isEmpty()) {
            return;
        } else {
            switch (filters.get(0).getParameters().getStandardizerDefinition()) {
                case aromatize:
                    mol.aromatize();
                    return;
                case dearomatize:
                    mol.dearomatize();
                    return;
                default:
                    throw new IllegalArgumentException(
                            "Cannot handle standardization request: "
                                    + filters.get(0).getParameters().getStandardizerDefinition()
                    );
            }
        }
    }

    /**
     * Converts a molecule to a reaction.
     * @param mol Molecule to be converted.
     * @return the reaction, or null if the conversion does not produce one.
     */
    public static RxnMolecule convertToRxn(Molecule mol) {
        // A molecule that already is a reaction is returned as is; otherwise the converter is
        // tried, and a non-reaction result gives null.
        RxnMolecule rxn = RxnMolecule.getReaction(mol);
        if (rxn == null) {
            Molecule temp = ReactionConverter.convertToReaction(mol);
            if (temp instanceof RxnMolecule) {
                rxn = (RxnMolecule) temp;
            }
        }
        return rxn;
    }
}

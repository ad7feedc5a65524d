/*
 * Converts a structure between formats: the injected MolImporterService reads the text using
 * inputParams, and MolExporter writes the molecule using outputParams. String output is returned
 * as is, byte output as Base64 text, and any other object is first Java-serialized and then
 * Base64-encoded. Any IOException along the way is rethrown as MolFormatException naming both
 * parameter strings.
 */
package com.beldetia.marvin.service.molconverter;

import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.struc.Molecule;

import com.beldetia.marvin.service.markush.MarkushService;
import com.beldetia.marvin.service.util.io.MolImporterService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MolConverterService {

    private static final Logger LOG = LoggerFactory.getLogger(MarkushService.class);
    private final MolImporterService molImporterService;

    public MolConverterService(MolImporterService molImporterService) {
        this.molImporterService = molImporterService;
    }

    public String convert(MolConverterRequest request) throws IOException {
        try {
            return convertStructure(request.getStructure(), request.getInputParams(), request.getOutputParams());
        } catch (IOException e) {
            LOG.debug("Molecule cannot be converted: {} to {}", request.getInputParams(), request.getOutputParams());
            // The message gets both formats appended: a failure reading cxon and writing smiles
            // ends with (cxon to smiles).
            throw new MolFormatException(e.getMessage() + "(" + request.getInputParams() + " to " + request.getOutputParams() + ")", e);
        }
    }

    private String convertStructure(String structure, String inputParams, String outputParams) throws IOException {
        return export(molImporterService.importMol(structure, inputParams), outputParams);
    }

    private static String export(Molecule molecule, String outputParams) throws IOException {
        Object converted = MolExporter.exportToObject(molecule, outputParams);
        if (converted instanceof String) {
            return (String) converted;
        }
        if (converted instanceof byte[]) {
            return base64Encode((byte[]) converted);
        }
        // Objects that are neither text nor bytes are serialized with ObjectOutputStream; one that
        // does not implement Serializable raises NotSerializableException, an IOException that
        // convert then wraps.
        return base64Encode(convertToByteArray(converted));
    }

    private static String base64Encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] convertToByteArray(Object obj) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(obj);
        oos.flush();
        oos.close();
        return baos.toByteArray();
    }
}

/*
 * Turns a chemical document into an InChIKey by passing the structure built by the superclass,
 * together with the parsed options, to the native service's key call. Unlike the InChI exporter it
 * makes no standard/non-standard choice, and it rethrows service failures as ExporterException.
 */
package com.beldetia.noam.exporters.iupac.inchi;

import com.beldetia.inchi.connector.InChIService;
import com.beldetia.inchi.connector.InChIServiceException;
import com.beldetia.inchi.connector.StructureDTO;
import com.beldetia.inchi.connector.StructureToInChIOption;
import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.exceptions.ExporterException;

/**
 * An {@link InChIKeyExporter} generates an InChIKey string from an input document, using the native IUPAC code.
 */
final class InChIKeyExporter extends AbstractIupacExporter {

    private InChIService service;

    InChIKeyExporter() {
        this.service = new InChIService();
    }

    /**
     * Takes a supplied service and input generator; the generator replaces the superclass field's
     * initial one.
     */
    InChIKeyExporter(InChIService service, InChIInputGenerator inputGenerator) {
        this.service = service;
        this.inputGenerator = inputGenerator;
    }

    @Override
    protected String call(DocumentExporterContext context, StructureDTO structure,
            StructureToInChIOption[] nativeParameters) throws ExporterException {
        try {
            return service.generateInChIKeyFromStructure(structure, nativeParameters);
        } catch (InChIServiceException e) {
            // Uses the same message as the InChI exporter, with the service error kept as the
            // cause.
            throw new ExporterException("InChI Export failed.", e);
        }
    }

    @Override
    public String getFormat() {
        return "inchikey";
    }
}

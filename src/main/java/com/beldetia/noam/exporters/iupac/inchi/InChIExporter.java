/*
 * Turns a chemical document into an InChI string by handing the structure built by the superclass
 * to an InChIService. It picks the standard or the non-standard generation call depending on
 * whether the context's parameters contain InChIParameter.STANDARD, and it rethrows service
 * failures as ExporterException.
 */
package com.beldetia.noam.exporters.iupac.inchi;

import com.beldetia.inchi.connector.InChIService;
import com.beldetia.inchi.connector.InChIServiceException;
import com.beldetia.inchi.connector.StructureDTO;
import com.beldetia.inchi.connector.StructureToInChIOption;
import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.exceptions.ExporterException;

/**
 * An {@link InChIExporter} generates an InChI string from an input document, using the native IUPAC code.
 * With the {@link InChIParameter#STANDARD} parameter a standard InChI is generated.
 */
final class InChIExporter extends AbstractIupacExporter {

    /**
     * Set by either constructor and used for every generation call.
     */
    private InChIService service;

    InChIExporter() {
        this.service = new InChIService();
    }

    /**
     * Takes a supplied service and input generator; the generator replaces the one the superclass
     * field was initialised with.
     */
    InChIExporter(InChIService service, InChIInputGenerator inputGenerator) {
        this.service = service;
        this.inputGenerator = inputGenerator;
    }
    @Override
    protected String call(DocumentExporterContext context, StructureDTO structure,
            StructureToInChIOption[] nativeParameters) throws ExporterException {
        try {
            // This check reads the context's raw parameter list, independently of whether the same
            // option also appears among nativeParameters.
            if (context.getParameters().contains(InChIParameter.STANDARD)) {
                return service.generateStndInChIFromStructure(structure, nativeParameters);
            } else {
                return service.generateInChIFromStructure(structure, nativeParameters);
            }
        } catch (InChIServiceException e) {
            // Wraps the checked service exception and keeps it as the cause.
            throw new ExporterException("InChI Export failed.", e);
        }
    }

    @Override
    public String getFormat() {
        return "inchi";
    }
}

package beldetia.formats.service;

import beldetia.marvin.io.MolImportModule;

/**
 * Supplies the Accord import module; found through {@link java.util.ServiceLoader} when the
 * Accord format is on the class path.
 */
public interface AccordService {

    MolImportModule createAccordImport();
}

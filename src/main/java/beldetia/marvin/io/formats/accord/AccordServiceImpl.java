/*
 * Supplies a new AccordImportModule each time an Accord import is requested.
 */
package beldetia.marvin.io.formats.accord;

import beldetia.formats.service.AccordService;
import beldetia.marvin.io.MolImportModule;

public class AccordServiceImpl implements AccordService {
    
    public MolImportModule createAccordImport() {
        return new AccordImportModule();
    }
}

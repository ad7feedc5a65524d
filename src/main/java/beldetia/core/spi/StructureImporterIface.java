/*
 * Declares a deprecated service that parses an MRV string into an MDocument, reached through
 * instanceOrNull, which returns null when the expected implementation class is not found.
 */
package beldetia.core.spi;

import beldetia.struc.MDocument;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.IOException;

@Deprecated(forRemoval = true)
@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
public interface StructureImporterIface {

    static StructureImporterIface instanceOrNull() {
        return ServiceInstances.STRUCTURE_IMPORTER.get();
    }

    MDocument parseMRV(String mrv) throws IOException;

}

/*
 * Declares a deprecated service that exports a whole MDocument or a single Molecule to a named
 * format as text, bytes or an object; instanceOrNull fetches the implementation through
 * ServiceInstances and may return null.
 */
package beldetia.core.spi;

import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.IOException;

@Deprecated(forRemoval = true)
@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
public interface StructureExporterIface {

    static StructureExporterIface instanceOrNull() {
        return ServiceInstances.STRUCTURE_EXPORTER.get();
    }

    Object exportToObject(MDocument mdoc, String format) throws IOException;

    /**
     * Only this document overload takes a formatFlags integer; the molecule overloads have no such
     * parameter.
     */
    String convertToString(MDocument mdoc, String format, int formatFlags) throws IOException;

    String exportToFormat(MDocument mdoc, String format) throws IOException;

    byte[] exportToBinFormat(MDocument mdoc, String format) throws IOException;

    String exportToFormat(Molecule mol, String format) throws IOException;

    byte[] exportToBinFormat(Molecule mol, String format) throws IOException;

    Object exportToObject(Molecule mol, String format) throws IOException;
}

package beldetia.common.swing.io.ui.filefilter;

import beldetia.formats.MFileFormat;
import beldetia.formats.MFileFormatUtil;
import beldetia.marvin.common.swing.modules.MolFileFilter;
import beldetia.struc.Molecule;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Builds the Swing file filters for the molecule formats known to MFileFormatUtil, for the import
 * and export dialogs.
 */
public class MoleculeFilterUtil {

    public static final String ALL_IMPORTABLE_FORMAT = "All Supported File Formats";

    /**
     * Generates molecule file filters by flags.
     */
    private static List<FileFilter> generateMoleculeFilters(long flag, long mask) {
        List<FileFilter> filters = new ArrayList<>();
        MFileFormat[] formats = MFileFormatUtil.findFormats(null, flag, mask);
        for (MFileFormat format: formats) {
            // cdxml is not offered among export filters
            if (0L == (flag & 1L) || !format.getName().equals("cdxml")) {
                filters.add(new MolFileFilter(format));
            }
        }
        return filters;
    }

    /**
     * Generates molecule file filters for import.
     */
    public static Collection<FileFilter> generateImportMoleculeFileFilters() {
        // import filters
        long flags = 2L;
        long mask = 2L;

        List<FileFilter> importFilters = generateMoleculeFilters(flags, mask);

        // add all importable file filter to the beginning
        importFilters.add(0, new AllImportableFileFilter(importFilters));

        return importFilters;
    }

    /**
     * Generates molecule file filters fitting to the given molecule structures.
     * It generates only export filters.
     */
    public static Collection<FileFilter> generateExportFileFilters(Molecule mol) {
        long flags = 0L;
        long mask = 0L;

        if (mol.isReaction()) {
            // if the molecule contains reaction, use reaction formats
            flags |= 0x40L;
            mask |= 0x40L;
        } else {
            // if the molecule does not contain reaction, then use molecular formats
            flags |= 0x20L;
            mask |= 0x20L;
        }
        // include only export filters
        flags |= 1L;
        // The mask is wider than the flags, so the formats must have bits 0x100 and 0x200 unset.
        // Bit 0x1 must be set, plus the reaction or molecule bit chosen above.
        mask |= 0x301L;

        return generateMoleculeFilters(flags, mask);
    }

    /**
     * Returns with all export file filters.
     */
    public static Collection<FileFilter> getAllExportFileFilters() {
        // Flag and mask of 1 select every export format whatever its other bits, and "cdxml" is
        // still left out.
        return generateMoleculeFilters(1L, 1L);
    }

    /**
     * Helper class for generating all import filter.
     * It accept everything where other accept.
     */
    private static class AllImportableFileFilter extends MolFileFilter {
        Collection<FileFilter> filters = new ArrayList<>();

        AllImportableFileFilter(Collection<FileFilter> filters) {
            // set format to an arbitrary value like fake
            super("fake");

            this.filters.addAll(filters);
        }

        @Override
        public boolean accept(File f) {
            for (FileFilter filter : filters) {
                if (filter.accept(f)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getDescription() {
            return ALL_IMPORTABLE_FORMAT;
        }

        @Override
        public String getFormat() {
            return getDescription();
        }

        @Override
        public String getExtension() {
            // let's use mrv as a default file format for all
            return "mrv";
        }

        @Override
        public String toString() {
            // No separator is added, so this gives "All Supported File Formatsfilter".
            return getDescription() + "filter";
        }
    }
}

package beldetia.sss.search.util;

import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class JCSearchUtil {

    /**
     * Returns a new importer for targets.
     *
     * @param mso search options that determine how the targets are imported
     * @param source the string specification of the target, the target molecule filename
     * if is targets are read from a file or the actual
     * target molecule (file format exported)
     * @return importer for molecules
     * @throws FileNotFoundException if the specified file is not found
     * @throws IOException if an I/O error occurs
     * @throws MolFormatException if a problem with recognizing the molecule occurs
     */
    public static MolImporter getTargetImporter(MolSearchOptions mso,
        String source) throws FileNotFoundException, IOException, MolFormatException {

        // search type whose query importer settings are used for the targets
        int searchTypeForQueryImporterRetrieval;
        // Targets are read with the query importer settings of a paired search type: 2, 4 and 7
        // use 6, and 6 uses 2; others use their own.
        switch (mso.getSearchType()) {
            case 2:
            case 4:
            case 7:
                searchTypeForQueryImporterRetrieval = 6;
                break;
            case 6:
                searchTypeForQueryImporterRetrieval = 2;
                break;
            default:
                searchTypeForQueryImporterRetrieval = mso.getSearchType();
                break;
        }

        MolSearchOptions switchedOptionsForQueryImporter = new MolSearchOptions(searchTypeForQueryImporterRetrieval);
        // Copies the caller's options onto the new object so only the search type differs.
        mso.clonecopyOptions(switchedOptionsForQueryImporter);
        return getQueryImporter(switchedOptionsForQueryImporter, source);
    }

    /**
     * Returns a new importer for queries.
     *
     * @param mso search options that determine how the queries are imported
     * @param source the string specification of the query, the query molecule filename
     * if is queries are read from a file or the actual
     * query molecule (file format exported)
     * @return importer for molecules
     * @throws FileNotFoundException if the specified file is not found
     * @throws IOException if an I/O error occurs
     * @throws MolFormatException if a problem with recognizing the molecule occurs
     */
    public static MolImporter getQueryImporter(MolSearchOptions mso,
                                               String source) throws FileNotFoundException,
            IOException, MolFormatException {
        // The source may carry a format after the name; ss[1] is null when none is given.
        String[] ss = MFileFormatUtil.splitFileAndOptions(source);
        String qstr = ss[0];
        String fmt = ss[1];
        String path = null;

        InputStream qin = null;
        boolean isSmartsQuery = true;
        if (MFileFormatUtil.isURLOrFileName(qstr)) {
            File file = new File(qstr);
            // A missing file is reported on stderr and also thrown, not returned as null.
            if (!file.exists()) {
                String s = "error: query file " + qstr + " is not available";
                System.err.println(s);
                throw new IllegalArgumentException(s);
            }

            String filename = file.getName();
            if (fmt == null) {
                fmt = MFileFormatUtil.getUnguessableFormat(filename);
            }

            // SMILES file extensions switch off SMARTS query mode; the last test lacks the dot, so
            // any name ending in cxsmi matches.
            if (filename.endsWith(".smiles") || filename.endsWith(".smi")
                    || filename.endsWith(".cxsmiles") || filename.endsWith("cxsmi")) {
                isSmartsQuery = false;
            }

            path = file.getPath();
            qin = new BufferedInputStream(new FileInputStream(file));

        } else {
            // Inline text is read as SMARTS only when the format is not a SMILES variant and the
            // options call for a SMARTS query.
            if ((fmt != null && (fmt.startsWith("smi") || fmt.startsWith("cxsmi")))
                    || !SearchUtil.isSmartsQuery(mso)) {
                isSmartsQuery = false;
            }
            // Inline text is encoded with the platform default charset.
            qin = new BufferedInputStream(new ByteArrayInputStream(qstr.getBytes()));
        }

        MolImporter qmolimp = new MolImporter(new MolInputStream(qin, fmt, null, path));
        // Query mode is never set for search type 3.
        if (isSmartsQuery && mso.getSearchType() != 3) {
            qmolimp.setQueryMode(true);
        }
        return qmolimp;
    }
}

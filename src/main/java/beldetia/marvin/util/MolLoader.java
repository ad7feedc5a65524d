/*
 * Loads molecules on a background thread from one of four sources: an input stream given by the
 * caller, an existing local file, a URL, or molfile text passed as a string. A constructor fixes
 * the source and the format/option string, and startThread runs run(). run first asks the
 * Handler's cache by path; otherwise it opens a stream, parses it in loadMol and closes it. The
 * Handler's molLoaderFinished callback then reads the result through getMols. die sets the
 * volatile iamDead flag, which run and loadMol check between steps, so a cancelled load returns
 * without notifying the handler.
 */
package beldetia.marvin.util;

import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecordImporter;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MolLoader implements Runnable {
    
    private static final Logger LOG = LoggerFactory.getLogger(MolLoader.class);

    /**
     * run reports completion through molLoaderFinished, and getFromMolCache can return molecules
     * already loaded for a path, so that no stream is opened.
     */
    public interface Handler {

        boolean molLoaderFinished(MolLoader mlrTh);

        Molecule[] getFromMolCache(String pathOrUrl);
    } // interface Handler

    //////////////////////////////////////////////////////////////////
    public static final long MOL_ID = -1;
    public static final long ADD_ID = -2;

    //////////////////////////////////////////////////////////////////
    private Thread myThread = null;

    /**
     * Holds either the stream handed to the first constructor or the one run opens from the file,
     * URL or contents; run's finally block closes it and resets it to null.
     */
    private InputStream inputStream = null;

    // one of:
    private File molfileFile = null;
    private URL molfileURL = null;
    /**
     * Literal molfile text, after init's backslash handling; contentsSpecified reports whether
     * this source was chosen.
     */
    private String molfileContents = null;
    /**
     * The original file or URL string: run uses it as the cache key, and loadMol derives a format
     * from its extension.
     */
    private String molfilePath = null;
    /**
     * Set only by the stream constructor; loadMol uses it when the options string names no format.
     */
    private String molfileFormat = null;

    /**
     * Holds one molecule per record, or a single fused RgMolecule when preprocessFormatAndOptions
     * returns an odd value; it is null until a load finishes and again after clear.
     */
    private Molecule[] loadedMolecules = null;
    /**
     * run copies the handler to a local variable and clears this field, so the loader holds the
     * callback only until the thread starts.
     */
    private Handler theHandler;
    private final ErrorDisplay errorDisplay;
    /**
     * Appears in the thread name and, in hex, in error messages.
     */
    private final long myIdentifier;
    private String importOptions;
    /**
     * Volatile so that a die call on another thread is seen by the loading thread.
     */
    private volatile boolean iamDead = false;

    /**
     * Only the format part of fmtopts is kept in molfileFormat; the whole string stays in
     * importOptions. No path is set, so run skips the cache and loadMol cannot take the format
     * from an extension.
     */
    public MolLoader(InputStream in, String fmtopts, long id, Handler handler, ErrorDisplay errdisp) {
        myIdentifier = id;
        theHandler = handler;
        errorDisplay = errdisp;
        String[] r = MFileFormatUtil.splitFormatAndOptions(fmtopts);
        molfileFormat = r[0];
        importOptions = fmtopts;
        inputStream = in;
    }

    /**
     * If s is null or empty, init notifies the handler before this constructor returns.
     */
    public MolLoader(URL base, String s, long id, Handler handler, ErrorDisplay errdisp, String fmtopts) throws MalformedURLException {
        myIdentifier = id;
        theHandler = handler;
        errorDisplay = errdisp;
        init(base, s, fmtopts);
    }

    /**
     * Synchronized and guarded by myThread, so repeated calls start only one thread; once die
     * clears myThread, another call would start a new one.
     */
    public synchronized void startThread() {
        if (myThread == null) {
            Thread t = new Thread(this, "MRV-MolLoader(" + myIdentifier + ')');
            myThread = t;
            t.start();
        }
    }

    /**
     * Reads myThread once into a local, so a concurrent die cannot null it between the check and
     * the call.
     */
    public boolean isAlive() {
        Thread t = myThread;
        return t != null && t.isAlive();
    }

    /**
     * Sources are tried in this order: an empty string gives an immediate empty result; without a
     * base, an existing local file; then anything MFileFormatUtil accepts as a URL or file name,
     * resolved against base when one is given; otherwise s is taken as molfile contents.
     */
    private void init(URL base, String s, String fmtopts) throws MalformedURLException {
        importOptions = fmtopts;
        if (s == null || s.equals("")) {
            // The result and the callback are delivered right here, so the loader is marked dead
            // and run returns at once.
            iamDead = true;
            loadedMolecules = new Molecule[1];
            loadedMolecules[0] = new RgMolecule();
            theHandler.molLoaderFinished(this);
            return;
        }
        // Checked only without a base, so with a base a name is resolved as a URL even if a local
        // file of that name exists.
        if (base == null) {
            try {
                File f = new File(s);
                if (f.exists()) {
                    molfileFile = f;
                    molfilePath = s;
                    return;
                }
            } catch (Exception ex) {
                LOG.error("Exception happenned when file was made, falling back for URL creation", ex);
            }
        }
        if (MFileFormatUtil.isURLOrFileName(s)) {
            molfileURL = (base == null) ? new URL(s) : new URL(base, s);
            molfilePath = s;
            return;
        }
        ////////////////////////////////////////
        // backslashes near "M  END" stand for line separators; they are
        // removed, or replaced by newlines if the contents have no line breaks
        boolean nocr = ((s.indexOf('\r') == -1) && (s.indexOf('\n') == -1));
        int mend = s.indexOf("M  END");
        // Triggers when a backslash lies within three characters before "M  END"; mend > 2 keeps
        // mend - 3 in range. Example: "abc\M  END" has no line breaks and mend = 4 with a
        // backslash at 3, so the backslash becomes '\n'. If s already has line breaks, backslashes
        // are simply dropped.
        if ((mend > 2) &&
                ((s.charAt(mend - 1) == '\\') ||
                (s.charAt(mend - 2) == '\\') ||
                (s.charAt(mend - 3) == '\\'))) {
            StringBuilder sbuf = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c != '\\') {
                    sbuf.append(c);
                } else if (nocr) {
                    sbuf.append('\n');
                }
            }
            s = sbuf.toString();
        }
        ////////////////////////////////////////
        molfileContents = s;
    }

    public boolean contentsSpecified() {
        return molfileContents != null;
    }

    @Override
    public void run() {
        Handler handler = theHandler;
        theHandler = null;
        if (iamDead) {
            return;
        }
        // A non-null cache hit skips all I/O; sources given as a stream or as contents have no
        // path and always load.
        if (molfilePath != null) {
            loadedMolecules = handler.getFromMolCache(molfilePath);
            if (loadedMolecules != null) {
                handler.molLoaderFinished(this);
                return;
            }
        }
        try {
            if (inputStream == null) {
                if (molfileFile != null) {
                    inputStream = new FileInputStream(molfileFile);
                } else if (molfileURL != null) {
                    try {
                        URLConnection conn = molfileURL.openConnection();
                        // Turn off URL connection cache
                        conn.setUseCaches(false);
                        inputStream = conn.getInputStream();
                    } catch (SecurityException sex) {
                        errorDisplay.firewallError(sex, null);
                    }
                } else if (molfileContents == null) {
                    throw new IOException("argument is not recognized as a URL or a string of molfile contents");
                } else {
                    inputStream = new ByteArrayInputStream(molfileContents.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (iamDead) {
                return;
            }
            if (inputStream != null) {
                loadMol();
            }
        } catch (Throwable ex) {
            if (iamDead) {
                return;
            }
            // Errors of this kind go to errorDisplay as they are, without the message text built
            // below.
            if (ex instanceof IncompatibleClassChangeError) {
                errorDisplay.error(ex);
                return;
            }
            StringBuilder sbuf = new StringBuilder();
            if (ex instanceof FileNotFoundException) {
                sbuf.append("Molfile not found.\n");
            } else {
                sbuf.append("Molfile cannot be loaded because an error occurred:\n");
                sbuf.append(ex);
                sbuf.append('\n');
            }
            // Example: an id of 255 loaded from a URL ends the message with "\n#ff = " followed by
            // the URL.
            sbuf.append("\n#");
            sbuf.append(Long.toHexString(myIdentifier));
            if (molfileURL != null) {
                sbuf.append(" = ");
                sbuf.append(molfileURL);
            }
            errorDisplay.error(sbuf.toString(), ex);
        } finally {
            // Also closes a stream the caller passed in; close failures are only logged.
            InputStream in = inputStream;
            if (in != null) {
                inputStream = null;
                try {
                    in.close();
                } catch (Exception ex) {
                    LOG.error("Close could not happen in " + getClass().getSimpleName() + " when closing InputStream", ex);
                }
            }
        }
        if (iamDead) {
            return;
        }
        // Called after reported errors too, so the handler may find getMols returning null.
        handler.molLoaderFinished(this);
    } // run()

    /**
     * The loading thread sees iamDead at its next check and stops; molecules already loaded stay
     * available through getMols until clear.
     */
    public void die() {
        iamDead = true;
        molfileFile = null;
        molfileURL = null;
        molfileContents = null;
        molfilePath = null;
        importOptions = null;
        theHandler = null;
        myThread = null;
    }

    public void clear() {
        die();
        loadedMolecules = null;
    }

    public long getId() {
        return myIdentifier;
    }

    public Molecule[] getMols() {
        return loadedMolecules;
    }

    public File getFile() {
        return molfileFile;
    }

    public String getPath() {
        return molfilePath;
    }

    public boolean isAnimated() {
        Molecule[] m = loadedMolecules;
        if (m.length > 1 && m[0] != null) {
            String f = m[0].getInputFormat();
            if (f != null) {
                return f.equals("xyz");
            }
        }
        return false;
    }

    /**
     * @exception Exception  if an error occurs
     */
    private void loadMol() throws Exception {
        // importOptions is split first into the encoding and the rest, then into format and import
        // options; the lowest bit of the preprocessing result chooses how records are collected
        // below.
        String[] encopts = MFileFormatUtil.getEncodingFromOptions(importOptions);
        String[] fmtopts = MFileFormatUtil.splitFormatAndOptions(encopts[1]);
        int result = MFileFormatUtil.preprocessFormatAndOptions(fmtopts);
        // The format comes from the options string, then from the stream constructor's format,
        // then from the path's extension; if none gives one, the format stays null.
        if (fmtopts[0] == null) {
            if (molfileFormat != null) {
                fmtopts[0] = molfileFormat;
            } else // unguessable formats (e.g. mrv, rxn) are taken from the filename extension
            {
                if (molfilePath != null) {
                    fmtopts[0] = MFileFormatUtil.getUnguessableFormat(molfilePath);
                }
            }
        }
        MolInputStream mis = new MolInputStream(inputStream, fmtopts[0], encopts[0], molfilePath);
        MRecordImporter mi = new MRecordImporter(mis, fmtopts[1]);
        // v is null when the lowest bit of result is set; records are then fused into m0 instead
        // of being kept as separate molecules.
        Vector<Molecule> v = ((result & 1) != 0) ? null : new Vector<Molecule>();
        RgMolecule m0 = new RgMolecule();
        if (iamDead) {
            return;
        }

        MDocument doc = null;
        int setSeq = 0;
        while ((doc = mi.readDoc()) != null) {
            Molecule m = (Molecule) doc.getMainMoleculeGraph();
            if (v != null) {
                v.addElement(m);
                m = new RgMolecule();
                doc = new MDocument(m);
            } else {
                // In fused mode each record is tagged with its 0-based index before being fused,
                // and m0 takes the end position of the latest record.
                m.setAtomSetSeqs(setSeq);
                m0.fuse(m);
                m0.setEndPosition(m.getEndPosition());
            }
            // Yields and checks iamDead between records, so die stops a long multi-record load and
            // leaves loadedMolecules unchanged.
            Thread.yield();
            if (iamDead) {
                return;
            }
            setSeq++;
        }
        if (v != null) {
            // Example: three records give an array of three molecules when not fused, or a single
            // RgMolecule holding all three when fused.
            v.copyInto(loadedMolecules = new Molecule[v.size()]);
        } else {
            // revert to the 'only molfile' case
            new MDocument(m0);
            loadedMolecules = new Molecule[1];
            loadedMolecules[0] = m0;
        }
    } // loadMol()

}

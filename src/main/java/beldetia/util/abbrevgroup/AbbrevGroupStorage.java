package beldetia.util.abbrevgroup;

import beldetia.common.util.DotfileUtil;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the abbreviated groups (superatom S-groups such as Ph or COOH) by name. The groups are
 * read in a background thread from abbreviated group files: one group a line, with the fields
 * separated by white space:
 * <pre>
 * name  SMILES  attachment  [leftName=name|rightName=name]
 * </pre>
 * where attachment is the 1-based index of the atom that bonds to the rest of the molecule and
 * the last field names the form of the group written on the other side of a bond. A file is a
 * class path resource or a file path; the user's own file {@link #USER_FILE} in the user
 * directory is read too when user abbreviations are allowed. Later files override earlier ones.
 */
public class AbbrevGroupStorage {

    /**
     * The abbreviated groups shipped with the program.
     */
    public static final String DEFAULT_FILE = "/beldetia/util/abbrevgroup/default.abbrevgroup";

    /**
     * Name of the user's abbreviated group file in the user directory.
     */
    public static final String USER_FILE = "user.abbrevgroup";

    private final List<String> files = new ArrayList<>();
    private final Map<String, Molecule> groups = new LinkedHashMap<>();
    private final List<ProgressAdapter> listeners = new ArrayList<>();
    private boolean userAbbreviationsAllowed = false;
    private Thread preloadThread;

    /**
     * Creates a storage of the default groups.
     */
    public AbbrevGroupStorage() {
        this(DEFAULT_FILE);
    }

    /**
     * Creates a storage of the groups in the given file.
     *
     * @param path class path resource or file path
     */
    public AbbrevGroupStorage(String path) {
        files.add(path);
    }

    /**
     * Adds a file whose groups are read after the others.
     *
     * @param path class path resource or file path
     */
    public synchronized void addCustomFile(String path) {
        files.add(path);
    }

    /**
     * @param allowed whether the user's own file is read
     */
    public synchronized void setUserAbbreviationsAllowed(boolean allowed) {
        this.userAbbreviationsAllowed = allowed;
    }

    /**
     * @param listener notified when loading is finished
     */
    public synchronized void addProgressListener(ProgressAdapter listener) {
        listeners.add(listener);
    }

    /**
     * Prepares a new loading: forgets the groups read so far and creates the loading thread.
     */
    public synchronized void prepareLoading() {
        groups.clear();
        preloadThread = new Thread(this::load, "AbbrevGroupStorage preload");
        preloadThread.setDaemon(true);
    }

    /**
     * Starts the loading thread prepared by {@link #prepareLoading()}.
     */
    public synchronized void startPreload() {
        if (preloadThread == null) {
            prepareLoading();
        }
        if (preloadThread.getState() == Thread.State.NEW) {
            preloadThread.start();
        }
    }

    /**
     * @return whether the loading thread was started
     */
    public synchronized boolean isPreloadingStarted() {
        return preloadThread != null && preloadThread.getState() != Thread.State.NEW;
    }

    /**
     * Waits for the loading thread to finish.
     *
     * @throws InterruptedException if interrupted while waiting
     */
    public void joinPreload() throws InterruptedException {
        Thread thread;
        synchronized (this) {
            thread = preloadThread;
        }
        if (thread != null && thread.getState() != Thread.State.NEW) {
            thread.join();
        }
    }

    /**
     * @param name the name of the group
     * @return the group, or null if there is no such group
     */
    public synchronized Molecule getAbbrevGroup(String name) {
        return name == null ? null : groups.get(name);
    }

    /**
     * @return the names of the groups in the order read
     */
    public synchronized List<String> getAbbreviationNames() {
        return new ArrayList<>(groups.keySet());
    }

    /**
     * Removes a group.
     *
     * @param name the name of the group
     */
    public synchronized void remove(String name) {
        groups.remove(name);
    }

    /**
     * Adds a group, named by the subscript of its superatom S-group, or by the molecule name if it
     * has none.
     *
     * @param mol the group
     */
    public synchronized void addMolecule(Molecule mol) {
        String name = mol.getName();
        for (Sgroup sgroup : mol.getSgroupArray()) {
            if (sgroup instanceof SuperatomSgroup && sgroup.getSubscript() != null) {
                name = sgroup.getSubscript();
                break;
            }
        }
        if (name != null && !name.isEmpty()) {
            groups.put(name, mol);
        }
    }

    private void load() {
        List<String> paths;
        List<ProgressAdapter> toNotify;
        synchronized (this) {
            paths = new ArrayList<>(files);
            if (userAbbreviationsAllowed && DotfileUtil.getDotFile(USER_FILE).isFile()) {
                paths.add(DotfileUtil.getDotFile(USER_FILE).getPath());
            }
        }
        for (String path : paths) {
            try (InputStream in = open(path)) {
                if (in != null) {
                    read(in);
                }
            } catch (IOException e) {
                System.getLogger(AbbrevGroupStorage.class.getName()).log(System.Logger.Level.WARNING,
                        "Can not read abbreviated groups: " + path, e);
            }
        }
        synchronized (this) {
            toNotify = new ArrayList<>(listeners);
        }
        for (ProgressAdapter listener : toNotify) {
            listener.progressFinished();
        }
    }

    private static InputStream open(String path) throws IOException {
        InputStream in = AbbrevGroupStorage.class.getResourceAsStream(path);
        if (in == null && new File(path).isFile()) {
            in = new FileInputStream(path);
        }
        return in;
    }

    private void read(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length < 3) {
                continue;
            }
            try {
                Molecule group = createGroup(fields[0], fields[1], Integer.parseInt(fields[2]));
                synchronized (this) {
                    groups.put(fields[0], group);
                }
            } catch (MolFormatException | RuntimeException e) {
                System.getLogger(AbbrevGroupStorage.class.getName()).log(System.Logger.Level.WARNING,
                        "Invalid abbreviated group: " + line, e);
            }
        }
    }

    /**
     * Builds the group: all atoms of the structure form one expanded superatom S-group named
     * after the group, attached through the given atom.
     */
    private static Molecule createGroup(String name, String smiles, int attachment) throws MolFormatException {
        Molecule mol = MolImporter.importMol(smiles, "smiles");
        SuperatomSgroup sgroup = new SuperatomSgroup(mol);
        for (int i = 0; i < mol.getAtomCount(); i++) {
            mol.setSgroupParent(mol.getAtom(i), sgroup, true);
        }
        sgroup.setSubscript(name);
        MolAtom attachmentAtom = mol.getAtom(attachment - 1);
        sgroup.addAttachmentPoint(attachmentAtom, 1);
        mol.setName(name);
        return mol;
    }
}

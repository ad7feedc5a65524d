package beldetia.calculations.pka;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.common.util.DotfileUtil;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Training utility for the pKa calculation methods.
 */
public class PKaTraining {


    /**
     * Standardize the input structure.
     *
     * @param m a molecule
     */
    private static void standardize(Molecule m) {
        // Standardizes the molecule; the N and S rewrites run on the dearomatized form, and
        // aromaticity is restored afterwards.
        Hydrogenize.convertExplicitHToImplicit(m, 49151);
        m.dearomatize();
        standardizeIonicGroups(m); //charged N and S transformations
        m.aromatize(1);
    }

    /*
     * Neutralizes [N+]-[O-] and [S+]-[O-] groups by turning them into double bonds.
     */
    private static void standardizeIonicGroups (Molecule mol) {
        MolBond bond;

        // Backwards loops keep lower indices valid while transformIonic removes hydrogen atoms.
        for(int i = mol.getAtomCount()-1; i >= 0; --i) {
            MolAtom atom = mol.getAtom(i);
            if (atom.getAtno() == 7 && atom.getCharge() == 1) { //[N+] case
                AtomProperty.Radical radical = atom.getRadicalValue();
                // Divalent radical nitrogens are left charged.
                if (radical == AtomProperty.Radical.DIVALENT || radical == AtomProperty.Radical.DIVALENT_SINGLET || radical == AtomProperty.Radical.DIVALENT_TRIPLET) {
                    continue;
                }
                for(int j = atom.getBondCount()-1; j >= 0; --j) {
                    MolAtom neighbor = atom.getLigand(j);
                    if(neighbor.getAtno() == 8) { // -O-
                        bond = atom.getBond(j);
                        if(bond.getType() == MolBond.SINGLE && neighbor.getCharge() == -1) {
                            transformIonic(mol, atom, neighbor, bond);
                            break;
                        }
                    }
                }
            } else if (atom.getAtno() == 16 && atom.getCharge() == 1) {  // [S+]
                int carbonCount = 0;
                MolBond b = null;
                MolAtom atm = null;
                for(int j = atom.getBondCount()-1; j >= 0; --j) {
                    MolAtom neighbor = atom.getLigand(j);
                    if(neighbor.getAtno() == 8) { // -O-
                        bond = atom.getBond(j);
                        if(bond.getType() == MolBond.SINGLE && neighbor.getCharge() == -1) {
                            b = bond;
                            atm = neighbor;
                        }
                    } else if(neighbor.getAtno() == 6) {
                        bond = atom.getBond(j);
                        if(bond.getType() == MolBond.SINGLE && neighbor.getCharge() == 0) {
                            ++carbonCount;
                        }
                    }
                }
                // Sulfur is only neutralized with a single-bonded O- and at least two neutral
                // single-bonded carbons.
                if(b != null && carbonCount >= 2) {
                    transformIonic(mol, atom, atm, b);
                }

            }
        }
    }

    /**
     * Substracts one hydogen and removes repellent charge
     *
     * @param mol Molecule
     * @param atom1 MolAtom
     * @param atom2 MolAtom
     * @param bond MolBond
     */
    private static void transformIonic(Molecule mol, MolAtom atom1, MolAtom atom2, MolBond bond) {
        int type = MolBond.DOUBLE;

        // The positive atom loses a hydrogen. If it has an implicit one or a removable explicit
        // one, the bond stays single; otherwise it becomes double.
        MolAtom a = atom1.getCharge() > 0 ? atom1 : atom2;
        if(a.getImplicitHcount() <= 0) {
            for(int i = a.getBondCount()-1; i >= 0; --i) {
                MolAtom ligand = a.getLigand(i);
                if(ligand.isImplicitizableH(0)) {
                    mol.removeAtom(ligand);
                    type = MolBond.SINGLE;
                    break;
                }
            }
        } else {
            type = MolBond.SINGLE;
        }

        bond.setType(type);
        atom1.setCharge(0);
        atom2.setCharge(0);
        atom1.valenceCheck();
        atom2.valenceCheck();
    }

    /**
     * Gets experimental pKa values and their atom indices from the molecule properties,
     * format: pKa1 1 pKa2 2..... and ID1 1 ID2 2.....
     *
     * @param  m Molecule
     * @return double[2][] or null on failure: double[0][i] = pKa, double[1][i] = zero based atom index
     */
    private static double[][] getExperimentalpKaCouples(Molecule m) {

        int baseIndex = 1;
        int explicitHCount = m.getExplicitHcount();
        int atomCount = m.getAtomCount();
        // Highest valid zero-based index once explicit hydrogens are left out of the count.
        int maxIndex = atomCount - explicitHCount - 1;
        int hCount = 0;
        int[] explicitHIndices = new int[explicitHCount];

        if (explicitHCount != 0) {
            for (int h = 0; h < atomCount; h++) {
                MolAtom atom = m.getAtom(h);
                int atno = atom.getAtno();

                if (atno == 1) {
                    explicitHIndices[hCount] = h;
                    hCount++;
                }
            }
        }

        int size = m.getPropertyCount();
        int k = 0, j = 0, jj = 0, index, indx;
        boolean find;
        double[] pka = new double[size];
        int[] pkaIndx = new int[size];
        int[] atomIndx = new int[size];
        int[] idIndx = new int[size];
        String s, ps, property;

        for (; k < size; k++) {
            ps = m.getPropertyKey(k);
            s = "";

            // Keys of three characters or fewer never match "pKa", so a bare "pKa" is ignored.
            if (ps.length() > 3) {
                s = ps.substring(0, 3);
            } else if (ps.length() > 2) {
                s = ps.substring(0, 2);
            }

            if (s.equals("pKa") || s.equals("pka")) {
                try {
                    s = ps.substring(3);
                    // The number after the prefix pairs a pKa property with the ID property of the
                    // same number.
                    indx = Integer.parseInt(s);
                    pkaIndx[j] = indx;
                    property = MPropHandler.getPropertyString(m, ps);
                    pka[j] = Double.parseDouble(property);
                    j++;
                } catch (NumberFormatException ne) {
                }
            } else if (ps.length() > 2 && (ps.startsWith("ID") || ps.startsWith("id"))) {
                try {
                    s = ps.substring(2);
                    indx = Integer.parseInt(s);
                    idIndx[jj] = indx;
                    property = MPropHandler.getPropertyString(m, ps);
                    atomIndx[jj] = Integer.parseInt(property);
                    // One-based ID values are shifted down past the explicit hydrogens before
                    // them, so they count heavy atoms only. For example, ID 5 with explicit H at
                    // indices 1 and 2 gives 3, then index 2.
                    index = getBaseIndexShift(atomIndx[jj], explicitHIndices);
                    atomIndx[jj] = atomIndx[jj] - index;

                    if (isCorrect(atomIndx[jj] - baseIndex, maxIndex)) {
                        jj++;
                    } else {
                        // A single out-of-range atom index rejects the whole molecule.
                        return null;
                    }
                } catch (NumberFormatException ne) {
                }
            }
        }

        if (j == 0 || jj == 0) {
            return null;
        }

        // Slots with no matching pKa number stay NaN at the end of the arrays.
        double[][] pkaCouple = new double[2][Math.min(j, jj)];

        for (int i = 0; i < Math.min(j, jj); i++) {
            pkaCouple[0][i] = Double.NaN;
            pkaCouple[1][i] = Double.NaN;
        }

        int ind = 0;

        for (int i = 0; i < jj; i++) {
            k = 0;
            find = false;

            for (; k < j && !find; k++) {
                if (pkaIndx[k] == idIndx[i]) {
                    find = true;
                }
            }

            if (find) {
                // k has already moved past the match, so the value sits at k-1.
                pkaCouple[0][ind] = pka[k - 1];
                pkaCouple[1][ind] = atomIndx[i] - baseIndex;
                ind++;
            }
        }

        return pkaCouple;
    }

    /*
     * Check the added atom index.
     *
     * @param  ai an atom index
     * @param  max the largest valid index
     * @return true the added index is correct, false wrong
     */
    private static boolean isCorrect(int ai, int max) {
        if (ai < 0) {
            return false;
        } else if (ai > max) {
            return false;
        }

        return true;
    }

    /*
     * For avoiding (0,1) atom numbering convention problem.
     *
     * @param aindx the added one based atom index
     * @param h the indices of the explicit hydrogens
     * @return the number of explicit hydrogens before the added atom
     */
    private static int getBaseIndexShift(int aindx, int[] h) {
        // Converts the one-based index to zero-based before comparing it with hydrogen positions.
        aindx--;
        int c = 0;

        for (int y = 0; y < h.length; y++) {
            if (aindx > h[y]) {
                c++;
            }
        }

        return c;
    }


    /**
     * Deletes all files and subdirectories from directory <code>dir</code>.
     * If a deletion fails, the method stops attempting to delete and returns <code>false</code>.
     *
     * @param dir A directory needed to be deleted
     * @return <code>true</code> if all deletions were successful. If a deletion fails, the method stops attempting to delete and returns <code>false</code>.
     */
    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        //The directory is now empty so delete it
        return dir.delete();
    }

    private static void deleteAllUnUsedFiles(File dir) {
        String y, f;
        int L;
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                deleteAllUnUsedFiles(new File(dir, children[i]));
            }
        } else {
            f = dir.getName();
            L = f.length();
            // Keeps files whose fifth-from-last character is a digit or "V" and deletes the rest.
            // Names shorter than five characters throw StringIndexOutOfBoundsException.
            y = f.substring(L - 5, L - 4);
            try {
                if (!y.equals("V")) {
                    Integer.parseInt(y);
                }
            } catch (NumberFormatException ex) {
                dir.delete();
            }
        }
    }

    private static void deleteAllUnUsedDirs(File dir) {
        String[] children;
        if (dir.isDirectory()) {
            children = dir.list();
            for (int i = 0; i < children.length; i++) {
                deleteAllUnUsedDirs(new File(dir, children[i]));
            }
            // Relists after the children are cleaned, so directories emptied by the recursion are
            // removed.
            children = dir.list();
            if (children.length == 0) {
                 dir.delete();
            }
        }
    }

    /*
     * Method to add files from a directory
     * @param zout the Zipoutputstream
     * @param fileSource the directory
     * @param baseDirPath the path of the directory
     */
    private static void addDirectory(ZipOutputStream zout, File fileSource, String baseDirPath) {
        File[] files = fileSource.listFiles();
        for(int i = 0; i < files.length; i++) {
            if(files[i].isDirectory()) {
                addDirectory(zout, files[i], baseDirPath);
                continue;
            }
            try {
                byte buffer[] = new byte[1024];
                FileInputStream fin = new FileInputStream(files[i]);

                // Entry names are relative to the base directory, so the archive keeps the tree
                // below it.
                String relativePath = files[i].getPath().replace(baseDirPath + File.separator, "");
                zout.putNextEntry(new ZipEntry(relativePath));

                int length;
                while((length = fin.read(buffer)) > 0) {
                    zout.write(buffer, 0, length);
                }
                zout.closeEntry();
                fin.close();
            } catch(IOException e) {
            }
        }
    }

    /*
     * Method to archive all the files based on the directory structure above.
     */
    private static void zipAllParamterFiles(File sourceDirectory, String path, String pKaTrainingId) {

        String sourceDir = sourceDirectory.getAbsolutePath();

        File baseDir = new File(path);
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }

        String zipFile = baseDir.getAbsolutePath() + File.separator + pKaTrainingId.toLowerCase() + ".pkadata";

        try {
            FileOutputStream fout = new FileOutputStream(zipFile);
            ZipOutputStream zout = new ZipOutputStream(fout);

            File fileSource = new File(sourceDir);
            fileSource.mkdirs();
            addDirectory(zout, fileSource, sourceDir);
            zout.close();
        } catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }

    private static void copyDirectory(Path sourceLocation, Path targetLocation) throws IOException {
        if (Files.isDirectory(sourceLocation)) {
            Files.createDirectories(targetLocation);
            try (Stream<Path> children = Files.list(sourceLocation)) {
                for (Path child : children.toList()) {
                    copyDirectory(child, targetLocation.resolve(child.getFileName()));
                }
            }
        } else {
            Files.copy(sourceLocation, targetLocation);
        }
    }

    /**
     * The current method calculates and adds pKa incements to the  pKa files of the expert system.
     * The generated parameter files are archived into a <code>.pkadata</code> file.
     *
     * @param importer a MolImporter instance for importing one or more molecules to train the parameter.
     * @param pKaTrainingId    a string to identify the trained pKa parameters.
     * @param validationFilePath The path of the output validation results,
     *                           If this parameter is null, then no validation file will be created
     * @throws IOException              an Input/Output error occurred while writing any of the parameter files to the file system
     * @throws IllegalArgumentException if <code>pKaTrainingId</code> is null.
     */
    public static void calculatepKaIncrements(MolImporter importer, String pKaTrainingId, String validationFilePath) throws IOException, IllegalArgumentException {
        PKaTraining.calculatepKaIncrements(importer, null, pKaTrainingId, validationFilePath);
    }

    /**
     * The current method calculates and adds pKa incements to the  pKa files of the expert system.
     * The generated parameter files are archived into a <code>.pkadata</code> file.
     *
     * @param importer a MolImporter instance for importing one or more molecules to train the parameter.
     * @param trainingPath path for generated files, if null is passed, the calculations/training/ dot file directory is used
     * @param pKaTrainingId    a string to identify the trained pKa parameters.
     * @param validationFilePath The path of the output validation results,
     *                           If this parameter is null, then no validation file will be created
     * @throws IOException              an Input/Output error occurred while writing any of the parameter files to the file system
     * @throws IllegalArgumentException if <code>pKaTrainingId</code> is null.
     */
    public static void calculatepKaIncrements(MolImporter importer, String trainingPath, String pKaTrainingId, String validationFilePath) throws IOException, IllegalArgumentException {
        if (pKaTrainingId == null) {
            throw new IllegalArgumentException("pKa training ID cannot be null.");
        }

        String path = trainingPath == null ? DotfileUtil.getDotFile("calculations/training/").getAbsolutePath() : new File(trainingPath).getAbsolutePath();

        // createTempFile makes a file. It is deleted below, and the path is then used as a
        // directory created by initCenterDirectories.
        File tempDir = File.createTempFile(pKaTrainingId.toLowerCase(), "");
        tempDir.mkdirs();
        String tempDirPath = tempDir.getAbsolutePath();
        File d;

        d = new File(tempDir.getAbsolutePath());
        if (d.exists()) {
            deleteDir(d);
        }

        String pKaParameterFilePath = tempDirPath + File.separator + pKaTrainingId;
        createpKaCenterDataFile crpka = new createpKaCenterDataFile();
        crpka.setWorkdirectoryPath(pKaParameterFilePath);
        crpka.setpKaModelFileName(validationFilePath);
        crpka.initCenterDirectories();

        double[][] pKaCouples = null;
        ArrayList<ValidationMolecule> moleculesForValidation = validationFilePath != null && !validationFilePath.isEmpty() ? new ArrayList<>() : null;

        Molecule mol;
        int index = 0;
        // Molecule indices count every record read, including skipped ones, so they match
        // positions in the input.
        while ((mol = importer.read()) != null) {
            pKaCouples = getExperimentalpKaCouples(mol);
            if (pKaCouples != null) {
                // Experimental indices are read before standardization, because standardization
                // can remove explicit hydrogens.
                standardize(mol);
                crpka.setpKaExpAtomIdCouples(pKaCouples);
                crpka.setActMolIndex(index);
                crpka.createpKaCenterDataFile2(mol);

                if (moleculesForValidation!=null)  moleculesForValidation.add(new ValidationMolecule(index, mol, pKaCouples));
            }
            index++;
        }

        crpka.setUnknownpKaParameters();

        try {
            // Copies the raw parameter tree to the output path before the cleanup, so that copy is
            // not pruned.
            copyDirectory(Path.of(tempDirPath), Path.of(path));
        } catch (IOException e) {
            e.printStackTrace();
        }

        deleteAllUnUsedFiles(new File(pKaParameterFilePath));
        deleteAllUnUsedDirs(new File(pKaParameterFilePath));
        // Archives the pruned temporary tree as <id>.pkadata under the output path; the id is
        // lower-cased.
        zipAllParamterFiles(new File(tempDirPath), path, pKaTrainingId);
        deleteDir(new File(tempDirPath));

        pKaParameterFilePath = path + File.separator + pKaTrainingId.toLowerCase() + ".pkadata";
        crpka.setWorkdirectoryPath(pKaParameterFilePath);

        // Cross-validation here
        if (moleculesForValidation!=null) crossValidate(moleculesForValidation, crpka);
        // Removes the copied tree, leaving only the archive.
        deleteDir(new File(path + File.separator + pKaTrainingId));
    }

    private static void crossValidate(List<ValidationMolecule> molecules, createpKaCenterDataFile crpka) {
        boolean append = false;
        // The first write overwrites and later writes append; the same rule applies again for
        // leave-one-out.
        for (ValidationMolecule entry : molecules) {
            crpka.setpKaExpAtomIdCouples(entry.pKaCouples);
            crpka.calcPredictedpKa(entry.molecule, entry.index, append);
            append = true;
        }

        crpka.setLOOCVFlag(true);
        append = false;
        for (ValidationMolecule entry : molecules) {
            // Per molecule, parameters are recomputed without that molecule before it is
            // predicted.
            crpka.setReducedUnknownpKaParameters(entry.index);
            crpka.setpKaExpAtomIdCouples(entry.pKaCouples);
            crpka.calcPredictedpKa(entry.molecule, entry.index, append);
            append = true;
        }
        crpka.setLOOCVFlag(false);
    }

    private record ValidationMolecule(int index, Molecule molecule, double[][] pKaCouples) {}

}

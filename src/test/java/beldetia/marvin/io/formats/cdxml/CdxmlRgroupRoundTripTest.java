package beldetia.marvin.io.formats.cdxml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * R-group structures written to CDXML with {@link MolExporter} and read back with
 * {@link MolImporter}.
 */
class CdxmlRgroupRoundTripTest {

    @TempDir
    Path dir;

    private Molecule read(String content, String name) throws IOException {
        Path p = dir.resolve(name);
        Files.writeString(p, content);
        try (MolImporter mi = new MolImporter(p.toString())) {
            return mi.read();
        }
    }

    /** A V2000 connection table: atoms "symbol x y", bonds "atom1 atom2", all single, and extra M lines. */
    private static String ctab(String atoms, String bonds, String mLines) {
        String[] a = atoms.split(";");
        String[] b = bonds.isEmpty() ? new String[0] : bonds.split(";");
        StringBuilder sb = new StringBuilder(String.format("%3d%3d  0  0  0  0  0  0  0  0999 V2000%n", a.length, b.length));
        for (String atom : a) {
            String[] f = atom.split(" ");
            sb.append(String.format("%10.4f%10.4f%10.4f %-3s 0  0  0  0  0  0  0  0  0  0  0  0%n",
                    Double.parseDouble(f[1]), Double.parseDouble(f[2]), 0.0, f[0]));
        }
        for (String bond : b) {
            String[] f = bond.split(" ");
            sb.append(String.format("%3d%3d  1  0%n", Integer.parseInt(f[0]), Integer.parseInt(f[1])));
        }
        return sb.append(mLines).append("M  END\n").toString();
    }

    private static String member(String atoms, String bonds) {
        return "$CTAB\n" + ctab(atoms, bonds, "M  APO  1   1   1\n") + "$END CTAB\n";
    }

    /** The symbols of a member's atoms, each followed by its attachment orders. */
    private static List<String> describe(Molecule member) {
        List<String> atoms = new ArrayList<>();
        for (MolAtom atom : member.getAtomArray()) {
            if (atom.getAtno() != 138) {
                int[] orders = MolImportUtil.getAttachmentOrders(atom);
                atoms.add(atom.getSymbol() + (orders.length == 0 ? "" : Arrays.toString(orders)));
            }
        }
        return atoms;
    }

    @Test
    void rgroupFileKeepsItsRgroupsThroughCdxml() throws IOException {
        String rgf = "$MDL  REV  1\n$MOL\n$HDR\nroot\n  test\n\n$END HDR\n$CTAB\n"
                + ctab("C 0 0;R# 1.3 0;R# -1.3 0", "1 2;1 3", "M  RGP  2   2   1   3   2\n") + "$END CTAB\n"
                + "$RGP\n   1\n" + member("Cl 0 0", "") + member("Br 0 0", "") + "$END RGP\n"
                + "$RGP\n   2\n" + member("C 0 0", "") + member("C 0 0;C 1.3 0", "1 2") + "$END RGP\n$END MOL\n";
        String cdxml = MolExporter.exportToFormat(read(rgf, "in.mol"), "cdxml");
        RgMolecule back = assertInstanceOf(RgMolecule.class, read(cdxml, "out.cdxml"));

        Molecule root = back.getRoot();
        assertEquals(3, root.getAtomCount(), cdxml);
        assertArrayEquals(new int[] {0, 1, 2}, new int[] {root.getAtom(0).getRgroup(), root.getAtom(1).getRgroup(),
                root.getAtom(2).getRgroup()}, cdxml);
        assertEquals(2, back.getRgroupCount(), cdxml);
        int r1 = back.findRgroupIndex(1);
        int r2 = back.findRgroupIndex(2);
        assertEquals(List.of("Cl[1]"), describe(back.getRgroupMember(r1, 0)));
        assertEquals(List.of("Br[1]"), describe(back.getRgroupMember(r1, 1)));
        assertEquals(List.of("C[1]"), describe(back.getRgroupMember(r2, 0)));
        assertEquals(List.of("C[1]", "C"), describe(back.getRgroupMember(r2, 1)));
        assertEquals(2, back.getRgroupMemberCount(r1));
        assertEquals(2, back.getRgroupMemberCount(r2));
    }

    @Test
    void plainMoleculeIsWrittenAsBefore() throws IOException {
        String mol = "plain\n  test\n\n" + ctab("C 0 0;C 1.3 0.75;O 2.6 0", "1 2;2 3", "");
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><!DOCTYPE CDXML SYSTEM"
                + " \"http://www.cambridgesoft.com/xml/cdxml.dtd\" ><CDXML Name=\"plain\"><page id=\"1\"><fragment id=\"2\">"
                + "<n id=\"3\" p=\"10 24.61\"/><n id=\"4\" p=\"35.32 10\"/><n id=\"5\" p=\"60.65 24.61\" Element=\"8\"/>"
                + "<b id=\"6\" B=\"3\" E=\"4\"/><b id=\"7\" B=\"4\" E=\"5\"/></fragment></page></CDXML>",
                MolExporter.exportToFormat(read(mol, "plain.mol"), "cdxml"));
    }
}

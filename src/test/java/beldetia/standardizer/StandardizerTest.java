package beldetia.standardizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.standardizer.actions.AddExplicitHydrogensAction;
import beldetia.standardizer.actions.AromatizeAction;
import beldetia.standardizer.actions.InvalidStandardizerAction;
import beldetia.standardizer.advancedactions.Clean2DAction;
import beldetia.standardizer.advancedactions.StripSaltsAction;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.standardizer.configuration.reader.StandardizerXMLReader;
import beldetia.standardizer.configuration.writer.StandardizerActionStringWriter;
import beldetia.standardizer.configuration.writer.StandardizerXMLWriter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.StereoConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Configurations in action string and XML form are read and applied to a molecule; a licensed
 * action ends in the licence refusal.
 */
class StandardizerTest {

    /** Kekulé benzene. */
    static Molecule benzene() {
        Molecule mol = new Molecule();
        for (int i = 0; i < 6; i++) {
            double a = Math.PI * i / 3;
            mol.add(new MolAtom(6, 1.4 * Math.cos(a), 1.4 * Math.sin(a), 0));
        }
        for (int i = 0; i < 6; i++) {
            MolBond bond = new MolBond(mol.getAtom(i), mol.getAtom((i + 1) % 6));
            bond.setType(i % 2 == 0 ? 2 : 1);
            mol.add(bond);
        }
        mol.setDim(2);
        return mol;
    }

    /** Ethanol without explicit hydrogens. */
    static Molecule ethanol() {
        Molecule mol = new Molecule();
        mol.add(new MolAtom(6, 0, 0, 0));
        mol.add(new MolAtom(6, 1.54, 0, 0));
        mol.add(new MolAtom(8, 2.31, 1.33, 0));
        mol.add(new MolBond(mol.getAtom(0), mol.getAtom(1)));
        mol.add(new MolBond(mol.getAtom(1), mol.getAtom(2)));
        mol.setDim(2);
        return mol;
    }

    @Test
    void actionStringConfigurationIsReadAndApplied() {
        Standardizer standardizer = new Standardizer("aromatize..addexplicitH");
        StandardizerConfiguration configuration = standardizer.getConfiguration();
        assertTrue(configuration.isValid());
        assertEquals(2, configuration.getActionCount());
        assertTrue(configuration.getActions().get(0) instanceof AromatizeAction);
        assertTrue(configuration.getActions().get(1) instanceof AddExplicitHydrogensAction);

        Molecule mol = benzene();
        standardizer.standardize(mol);
        for (int i = 0; i < 6; i++) {
            assertEquals(MolBond.AROMATIC, mol.getBond(i).getType());
        }
        assertEquals(12, mol.getAtomCount());

        assertFalse(new Standardizer("aromatize..nosuchaction:x=1").getConfiguration().isValid());
    }

    @Test
    void xmlConfigurationIsReadAppliedAndWrittenBack() {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<StandardizerConfiguration Version=\"0.1\"><Actions>"
                + "<AddExplicitH ID=\"hydrogens\" Groups=\"g1,g2\"/>"
                + "<NoSuchAction ID=\"x\"/>"
                + "</Actions></StandardizerConfiguration>";
        StandardizerConfiguration configuration =
                new StandardizerXMLReader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getConfiguration();
        assertEquals(2, configuration.getActionCount());
        StandardizerAction hydrogens = configuration.getActions().get(0);
        assertEquals("hydrogens", hydrogens.getID());
        assertEquals("g1,g2", configuration.getGroupsOf(hydrogens));
        assertTrue(configuration.getActions().get(1) instanceof InvalidStandardizerAction);

        configuration.removeAction(configuration.getActions().get(1));
        Molecule mol = ethanol();
        new Standardizer(configuration).standardize(mol);
        assertEquals(9, mol.getAtomCount());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new StandardizerXMLWriter().writeConfiguration(configuration, out);
        StandardizerConfiguration reread =
                new StandardizerXMLReader(new ByteArrayInputStream(out.toByteArray())).getConfiguration();
        assertEquals(1, reread.getActionCount());
        assertTrue(reread.getActions().get(0) instanceof AddExplicitHydrogensAction);
        assertEquals("hydrogens", reread.getActions().get(0).getID());
        assertEquals("g1,g2", reread.getGroupsOf(reread.getActions().get(0)));
    }

    @Test
    void templateBasedCleanIsWrittenAsXmlAndActionStringAndReadBack(@TempDir Path dir) throws Exception {
        Path templates = Files.writeString(dir.resolve("templates.smi"), "C1CCCCC1\nc1ccncc1\n");
        StandardizerConfiguration configuration = new Standardizer("clean2d:" + templates).getConfiguration();
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        new StandardizerXMLWriter().writeConfiguration(configuration, xml);
        ByteArrayOutputStream actionString = new ByteArrayOutputStream();
        new StandardizerActionStringWriter().writeConfiguration(configuration, actionString);
        for (StandardizerConfiguration reread : new StandardizerConfiguration[] {
                new StandardizerXMLReader(new ByteArrayInputStream(xml.toByteArray())).getConfiguration(),
                new Standardizer(actionString.toString(StandardCharsets.UTF_8).trim()).getConfiguration()}) {
            Clean2DAction clean = (Clean2DAction) reread.getActions().get(0);
            assertTrue(clean.isValid());
            assertEquals(Clean2DAction.Type.TEMPLATEBASED, clean.getType());
            assertEquals(2, clean.getTemplates().length);
            // cyclohexane, then pyridine, as written
            assertFalse(clean.getTemplates()[0].atoms().stream().anyMatch(a -> a.getAtno() == 7));
            assertTrue(clean.getTemplates()[1].atoms().stream().anyMatch(a -> a.getAtno() == 7));
        }
    }

    @Test
    void rgroupDefinitionsAreRemovedAndTheRootKept() {
        Molecule root = ethanol();
        MolAtom r = new MolAtom(134);
        r.setRgroup(1);
        root.add(r);
        root.add(new MolBond(root.getAtom(1), r));
        RgMolecule rgmol = new RgMolecule(root);
        Molecule member = new Molecule();
        member.add(new MolAtom(7));
        member.getAtom(0).setAttach(1);
        rgmol.addRgroup(1, member);

        ((AbstractStandardizerAction) new Standardizer("removergroupdefinitions").getConfiguration().getActions().get(0))
                .standardize1(rgmol);
        assertEquals(0, rgmol.getRgroupCount());
        assertEquals(4, rgmol.getRoot().getAtomCount());
    }

    @Test
    void crossedDoubleBondWithoutCoordinatesBecomesWiggly() {
        // but-2-ene without coordinates, its double bond crossed (either E or Z)
        Molecule mol = new Molecule();
        for (int i = 0; i < 4; i++) {
            mol.add(new MolAtom(6));
        }
        for (int i = 0; i < 3; i++) {
            mol.add(new MolBond(mol.getAtom(i), mol.getAtom(i + 1), i == 1 ? 2 : 1));
        }
        mol.getBond(1).setFlags(StereoConstants.CIS | StereoConstants.TRANS, StereoConstants.CTUMASK);
        mol.setDim(0);

        ((AbstractStandardizerAction) new Standardizer("convertdoublebonds:type=wiggly").getConfiguration()
                .getActions().get(0)).standardize1(mol);
        assertEquals(0, mol.getBond(1).getFlags() & StereoConstants.CTUMASK);
        assertEquals(MolBond.WIGGLY, mol.getBond(0).getFlags() & MolBond.STEREO1_MASK);
    }

    @Test
    void parametersAfterAGroupPrefixAreReadFromTheAction() {
        StandardizerAction action = new Standardizer("{g}stripsalts:usedefaultsalts=false:Na=[Na+]")
                .getConfiguration().getActions().get(0);
        assertTrue(action instanceof StripSaltsAction, action.getClass().getName());
        assertEquals(1, ((StripSaltsAction) action).getSaltCount());
        assertEquals("na", ((StripSaltsAction) action).getSaltID(0));
    }
}

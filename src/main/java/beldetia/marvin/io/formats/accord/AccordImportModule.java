/*
 * Imports one molecule from the binary input. initMolImport stores the stream, and readMol parses
 * it into a tree with AccordParser and builds a Molecule through the chemistry parser. readMol
 * then rescales that molecule and fuses it into the caller's molecule. The stored stream is
 * cleared on first use, so each initMolImport yields at most one molecule and later readMol calls
 * return false.
 */
package beldetia.marvin.io.formats.accord;

import beldetia.core.builders.MoleculeBuilder;
import beldetia.core.builders.StructureBuilderFactory;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MolImportModule;
import beldetia.struc.CTransform3D;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.builders.DefaultStructureBuilderFactory;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AccordImportModule extends MolImportModule {

  private MolInputStream inputStream;

  @Override
  public boolean readMol(Molecule m) throws IOException {
    if (inputStream == null) {
      return false;
    }
    var node = AccordParser.read(inputStream);
    // Cleared so the next readMol returns false.
    inputStream = null;

    // Raw cast so the builder uses Integer references for atoms and bonds; construct's result is
    // cast to Molecule accordingly.
    StructureBuilderFactory<Integer, Integer> factory = (StructureBuilderFactory) new DefaultStructureBuilderFactory();
    MoleculeBuilder<Integer, Integer> builder = factory.createMoleculeBuilder();
    // The first child of the root is handed to the chemistry parser as the node holding VERSION,
    // INFORMATION and OBJECTS.
    var parser = new AccordChemistryParser<>(node.getChild(0), builder);
    parser.parse();

    var impMol = (Molecule) (Object) builder.construct();
    scaleStructure(impMol);
    m.fuse(impMol);
    // After sgroups are contracted, every superatom gets empty left and right names.
    m.contractSgroups();

    for (var sg : m.getSgroupArray()) {
      if (sg instanceof SuperatomSgroup ssg) {
        ssg.getSuperAtom().setLeftName("");
        ssg.getSuperAtom().setRightName("");
      }
    }

    m.setInputFormat("accord");
    m.setName(impMol.getName());

    return true;
  }

  private void scaleStructure(Molecule impMol) {
    // With no bonds there is no average to scale by, and this also avoids dividing by zero.
    if (impMol.getBondCount() == 0) {
      return;
    }

    double bondLengthSum = 0;
    for (MolBond bond : impMol.getBondArray()) {
      bondLengthSum += bond.getLength();
    }

    // Scale so that the average bond length becomes 1.54
    double averageBondLength = bondLengthSum / impMol.getBondCount();
    // Example: an average bond length of 0.77 gives a scale of 2.0.
    double scale = 1.54 / averageBondLength;

    CTransform3D scaleTransform = new CTransform3D();
    scaleTransform.setScale(scale);
    impMol.transform(scaleTransform);
  }

  @Override
  public Molecule createMol() {
    return new Molecule();
  }

  @Override
  public void initMolImport(MRecord record, String fname) throws IOException {
    final String enc = record.getEncoding();
    final String molstr = record.getMolString();
    byte[] molData;
    // Without a record encoding, the platform default charset is used.
    if (enc != null) {
      molData = molstr.getBytes(record.getEncoding());
    } else {
      molData = molstr.getBytes();
    }
    InputStream bais = new ByteArrayInputStream(molData);
    MolInputStream mis = new MolInputStream(bais, record.getFormat(), enc, fname);
    initMolImport(mis);
  }

  @Override
  public void initMolImport(MolInputStream is) {
    this.inputStream = is;
  }
}

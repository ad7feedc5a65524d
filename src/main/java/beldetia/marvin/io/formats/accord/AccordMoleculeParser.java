/*
 * Copies the molecule node's NAME property, decoded with the platform default charset, into the
 * builder's name and ignores every other property.
 */
package beldetia.marvin.io.formats.accord;

import beldetia.core.builders.MoleculeBuilder;
import beldetia.marvin.io.formats.accord.AccordConstants.MoleculeTypes;

public class AccordMoleculeParser<A, B> {

  private final AccordTreeNode mol;
  private final MoleculeBuilder<A, B> molBuilder;

  public AccordMoleculeParser(
      AccordTreeNode node,
      MoleculeBuilder<A, B> builder) {
    mol = node;
    molBuilder = builder;
  }

  public void parse() {
    var propertyIterator = mol.getPropertyIterator();

    while (propertyIterator.hasNext()) {
      var entry = propertyIterator.next();
      switch (entry.getKey()) {
        case MoleculeTypes.NAME -> parseName(entry.getValue());
      }
    }
  }

  private void parseName(byte[] values) {
    // If NAME occurs more than once, setName is called for each occurrence in iterator order.
    molBuilder.setName(new String(values));
  }


}

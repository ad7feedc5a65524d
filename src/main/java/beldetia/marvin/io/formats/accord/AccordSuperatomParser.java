/*
 * Builds one expanded abbreviation from a superatom node of the parsed tree. The label comes from
 * property 1 of the node. Atoms come from children of combined type 1031650 and are resolved
 * through the id maps passed to the constructor. parse then commits the builder once.
 */
package beldetia.marvin.io.formats.accord;

import beldetia.common.util.Pair;
import beldetia.core.builders.ExpandedAbbreviationBuilder;
import beldetia.core.builders.MoleculeBuilder;
import beldetia.formats.util.ConversionUtil;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

public class AccordSuperatomParser<A, B> {

    AccordTreeNode superatomNode;
    MoleculeBuilder<A, B> builder;
    ExpandedAbbreviationBuilder<A, B> abbrevBuilder;
    Map<Integer, A> atoms;
    Map<Integer, Pair<A, A>> atomsToBonds;

    public AccordSuperatomParser(AccordTreeNode superatomNode, MoleculeBuilder<A, B> builder,
                                 Map<Integer, A> atoms, Map<Integer, Pair<A, A>> atomsToBonds) {
        this.superatomNode = superatomNode;
        this.builder = builder;
        this.abbrevBuilder = builder.createExpandedAbbreviationBuilder();
        this.atoms = atoms;
        this.atomsToBonds = atomsToBonds;
    }

    public void parse() {

        Iterator<Map.Entry<Integer, byte[]>> iterator = superatomNode.getPropertyIterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, byte[]> property = iterator.next();
            switch (property.getKey()) {
                case 1:
                    abbrevBuilder.setLabel(new String(property.getValue(), StandardCharsets.UTF_8));
                    break;
                default:
                    break;
            }
        }

        for(AccordTreeNode child : superatomNode.getChildren()){
            // 1031650 is the combined type of a tag 50 record nested in a parent of type 10316,
            // since setType multiplies the parent type by 100.
            if(child.getType() == 1031650){
                byte[] ids = child.getProperty(2);
                if(ids == null){
                    continue;
                }
                // Exactly two bytes name a single atom id. Any other length is read as consecutive
                // two-byte bond ids, each adding both end atoms, with unknown ids skipped and a
                // trailing odd byte ignored.
                if(ids.length == 2){
                    int id = ConversionUtil.joinToInt(ids);
                    abbrevBuilder.addAtom(atoms.get(id));
                } else {
                    for(int i = 0; i + 1 < ids.length; i += 2){
                        int id = ConversionUtil.joinToInt(ids, i, i + 2);
                        Pair<A, A> atomPair = atomsToBonds.get(id);
                        if(atomPair == null){
                            continue;
                        }
                        abbrevBuilder.addAtom(atomPair.left());
                        abbrevBuilder.addAtom(atomPair.right());
                    }
                }
            }
        }

        // The abbreviation is added even when no label or atoms were found.
        abbrevBuilder.add();
    }
}

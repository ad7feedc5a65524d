/*
 * Collects the outer atoms at one R-group attachment point and builds a single query atom that
 * covers all of them. processOuterAtom is called for each outer atom first, and
 * createReplacementAtom then reads the collected atomic numbers and the conversion type.
 */
package beldetia.sss.search.rg;

import beldetia.common.util.ArrayTools;
import beldetia.struc.MolAtom;

import com.beldetia.search.util.AtomTypeClassifier;

import java.util.HashSet;
import java.util.Set;

class RgAttachmentConverter {
    private enum ConversionType {
        CONCRETE,
        ANY,
        ANY_H
    }

    /**
     * The type only rises, from CONCRETE to ANY to ANY_H, and never drops back, so a single atom
     * that leads to ANY_H decides the result whatever follows it.
     */
    private ConversionType conversionType = ConversionType.CONCRETE;
    private final Set<Integer> atomTypes = new HashSet<>();

    void processOuterAtom(MolAtom atom) {
        int atno = atom.getAtno();
        if (AtomTypeClassifier.isChemicalAtom(atno)) {
            atomTypes.add(atno);
        } else {
            switch (atno) {
                case 128:
                    for (int an : atom.getList()) {
                        atomTypes.add(an);
                    }
                    break;
                case 131:
                case 132:
                    if (conversionType != ConversionType.ANY_H) {
                        conversionType = ConversionType.ANY;
                    }
                    break;
                default:
                    conversionType = ConversionType.ANY_H;
                    break;
            }
        }
    }

    MolAtom createReplacementAtom() {
        switch (conversionType) {
            case CONCRETE: {
                // An empty set gives atomic number 131, a single type gives that element, and
                // several types give a list atom; for example, outer C and N give atomic number
                // 128 with list {6,7}.
                if (atomTypes.isEmpty()) {
                    return new MolAtom(131);
                } else if (atomTypes.size() == 1) {
                    return new MolAtom(atomTypes.iterator().next());
                } else {
                    MolAtom atom = new MolAtom(128);
                    atom.setList(ArrayTools.toIntArray(atomTypes));
                    return atom;
                }
            }
            case ANY:
                return new MolAtom(131);
            default: {
                MolAtom atom = new MolAtom(136);
                atom.setAliasstr("AH");
                return atom;
            }
        }
    }

}

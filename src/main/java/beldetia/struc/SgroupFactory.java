package beldetia.struc;

import beldetia.struc.sgroup.AminoAcidSgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

/**
 * Creates the S-group class that belongs to an S-group type. The new group is not yet listed in
 * the molecule.
 */
public final class SgroupFactory {

    private SgroupFactory() {
    }

    /**
     * Creates an S-group of the given type for the molecule.
     * @param mol the parent molecule, or null
     * @param type the type
     * @return the new S-group
     */
    public static Sgroup createSgroup(Molecule mol, SgroupType type) {
        switch (type) {
            case SUPERATOM:
                return new SuperatomSgroup(mol);
            case AMINOACID:
                return new AminoAcidSgroup(mol);
            case MULTIPLE:
                return new MultipleSgroup(mol);
            case DATA:
                return new DataSgroup(mol);
            case MULTICENTER:
                return new MulticenterSgroup(mol);
            case SRU:
            case ANY:
            case COPOLYMER:
            case COPOLYMER_RAN:
            case COPOLYMER_BLK:
            case COPOLYMER_ALT:
            case CROSSLINK:
            case MODIFICATION:
            case GRAFT:
                return new RepeatingUnitSgroup(mol, type);
            default:
                return new Sgroup(mol, type, Sgroup.XSTATE_NONE);
        }
    }
}

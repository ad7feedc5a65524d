package beldetia.marvin.sketch.hit.target.chemical;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.atom.label.alternate.charge.ChargeContext;
import beldetia.marvin.sketch.hit.Hitable;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

/**
 * Creates the chemical hit targets for the collectors.
 */
public final class ChemicalTargets
{

    private ChemicalTargets()
    {
    }

    public static Hitable atom(MolAtom atom, MolPainterTransformations t)
    {
        return new AtomTarget(atom, t);
    }

    public static Hitable bond(MolBond bond, MolPainterTransformations t)
    {
        return new BondTarget(bond, t);
    }

    public static Hitable atomPair(MolAtom start, MolAtom end, MolPainterTransformations t, double[] weights)
    {
        return new AtomPairTarget(start, end, t, weights);
    }

    public static Hitable charge(ChargeContext context, MolPainterTransformations t)
    {
        return new ChargeTarget(context, t);
    }
}

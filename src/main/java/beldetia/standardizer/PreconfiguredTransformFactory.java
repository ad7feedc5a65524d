/*
 * Builds transform actions from a fixed table of reaction patterns, each stored under a string
 * key. The static initializer fills the table once when the class loads, and after that it is only
 * read. createTransform looks up the key, wraps the chosen pattern with a caller-given name in a
 * parameter map and returns a new TransformAction. An unknown key gives null instead of an
 * exception, so callers must check the result.
 */
package beldetia.standardizer;

import beldetia.standardizer.advancedactions.TransformAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory for transformation actions with preset smirks.
 */
class PreconfiguredTransformFactory {

    /**
     * Each pattern has a reactant side left of ">>" and a product side right of it, and matching
     * ":n" map numbers pair an atom with its counterpart. The block between pipes holds one
     * comma-separated entry per atom, reactant atoms first, so this one has six entries for three
     * plus three atoms. Any edit to either side must keep that entry count in step.
     */
    private static final String NITROSO_STRUCTURE = "[#6][NH2+:1][O;X1-:2]>>[#6][N:1]=[O:2] |(-7.95,.49,;-6.41,.49,;-5.64,1.83,;3.01,.26,;4.6,.26,;5.32,1.59,)|";
    private static final String NITRO_STRUCTURE = "[O:3]=[N:1]=[O:2]>>[#8-:2][N+:1]=[O:3] |(-5.89,.26,;-4.35,.26,;-2.81,.26,;5.5,.45,;4.17,-.33,;2.83,.45,)|";
    private static final String TERTIARY_N_OXIDE_STRUCTURE = "[#6]-[#7;X4:1]=[O:2]>>[#6][N+:1][O-:2] |(-7.85,.58,;-6.31,.58,;-5.54,1.91,;2.04,.56,;3.58,.56,;4.35,1.9,)|";
    private static final String AROMATIC_N_OXIDE_STRUCTURE = "[n:1]=[O:2]>>[N+:1][#8-:2] |(-6.74,.67,;-6.02,2,;4.15,.61,;4.92,1.95,)|";
    private static final String NITRONE_NITRONATE_STRUCTURE = "C=[N:1]=[O:2]>>[#8-:2][N+:1]=C |(-7,.74,;-5.41,.74,;-4.69,2.07,;4.41,1.99,;3.64,.65,;2.1,.65,)|";
    private static final String IMINIUM_STRUCTURE = "[#6;X3+:1]-[#7;X3:2]>>[C:1]=[N+:2] |(-6.24,1.52,;-4.72,1.52,;3.73,1.63,;5.27,1.63,)|";
    private static final String NITRILIUM_STRUCTURE = "[C;X2+:1]=[N;X2:2]>>[C:1]#[N+:2] |(-6.3,1.52,;-4.72,1.56,;2.34,1.67,;3.86,1.67,)|";
    private static final String DIAZONIUM_STRUCTURE = "[#6:3]=[N+:1]=[#7-:2]>>[#6:3][N+:1]#[N:2] |(-7.49,.75,;-5.95,.75,;-4.41,.75,;1.92,1.01,;3.46,1.01,;5,1.01,)|";
    private static final String DIAZO_STRUCTURE = "[#6;X3-:1][N;X2+:2]#[N;X1:3]>>[C:1]=[N+:2]=[#7-:3] |(-8.07,.81,;-6.53,.81,;-4.99,.81,;1.87,.75,;3.41,.75,;4.95,.75,)|";
    private static final String AZIDE_STRUCTURE = "[N;X2-:1][N;X2+:2]#[N;X1:3]>>[N:1]=[N+:2]=[#7-:3] |(-8.22,1.5,;-6.68,1.45,;-5.14,1.45,;3.35,1.62,;4.89,1.62,;6.43,1.62,)|";
    private static final String ISOCYANATE_STRUCTURE = "[N+:1][C-:2]=[O:3]>>[N:1]=[C:2]=[O:3] |(-8.86,1.68,;-7.32,1.63,;-5.78,1.63,;2.14,1.54,;3.68,1.54,;5.22,1.54,)|";
    private static final String SULFON_STRUCTURE = "[#6][S;X3+:1]([#6])[#8-:2]>>[#6][S:1]([#6])=[O:2] |(-9.33,1.22,;-8.93,2.71,;-9.7,4.04,;-7.39,2.71,;-.28,4.16,;.49,2.83,;.09,1.34,;2.03,2.83,)|";
    private static final String SULFINE_STRUCTURE = "[#6]C([#6])=[S+:1][#8-:2]>>[#6]C([#6])=[S:1]=[O:2] |(-9.97,-2.12,;-9.2,-.78,;-9.97,.55,;-7.66,-.78,;-6.12,-.78,;1.9,.63,;2.67,-.71,;1.9,-2.04,;4.21,-.71,;5.75,-.71,)|";
    private static final String SULFONIUM_YLIDE_STRUCTURE = "[#6][S-:1]([#6])[C+:2]>>[#6][S:1]([#6])=[C:2] |(-7.86,.41,;-7.09,-.92,;-7.86,-2.25,;-5.55,-.92,;2.03,-2.05,;2.8,-.71,;2.03,.62,;4.34,-.71,)|";
    private static final String SULFOXIDE_STRUCTURE = "[#6][S+:1]([#6])([#8-:2])=O>>[#6][S:1]([#6])(=[O:2])=O |(-8.93,4.25,;-8.93,2.71,;-8.93,1.17,;-7.39,2.71,;-10.47,2.71,;.49,4.37,;.49,2.83,;.49,1.29,;2.03,2.83,;-1.05,2.83,)|";
    private static final String SULFOXONIUM_YLIDE_STRUCTURE = "[#6][S+:1]([#6])([#8-:2])=C>>[#6][S:1]([#6])(=C)=[O:2] |(-8.93,4.25,;-8.93,2.71,;-8.93,1.17,;-7.39,2.71,;-10.47,2.71,;.49,4.37,;.49,2.83,;.49,1.29,;-1.05,2.83,;2.03,2.83,)|";
    private static final String PHOSPHONIC_STRUCTURE = "[#6][P+:1]([O;X2])([O;X2])[#8-:2]>>[#6][P:1](O)(O)=[O:2] |(-10.47,2.71,;-8.93,2.71,;-8.93,4.25,;-8.93,1.17,;-7.39,2.71,;-1.05,2.83,;.49,2.83,;.49,4.37,;.49,1.29,;2.03,2.83,)|";
    private static final String PHOSPHONIUM_YLIDE_STRUCTURE = "[#6][P-:1]([#6])([#6])[C+:2]>>[#6][P:1]([#6])([#6])=[C:2] |(-10.17,1.96,;-8.63,1.96,;-8.63,3.5,;-8.63,.42,;-7.09,1.96,;-.86,1.95,;.68,1.95,;.68,3.49,;.68,.41,;2.22,1.95,)|";
    private static final String SELENITE_STRUCTURE = "[O;X2][Se+:1]([O;X2])[#8-:2]>>O[Se:1](O)=[O:2] |(-12.69,3.77,;-11.92,2.44,;-12.69,1.11,;-10.38,2.44,;-4.2,3.46,;-3.43,2.12,;-4.2,.79,;-1.89,2.12,)|";
    private static final String SILICATE_STRUCTURE = "[O;X2][Si+:1]([O;X2])[#8-:2]>>O[Si:1](O)=[O:2] |(-12.69,3.77,;-11.92,2.44,;-12.69,1.11,;-10.38,2.44,;-4.2,3.46,;-3.43,2.12,;-4.2,.79,;-1.89,2.12,)|";


    /**
     * Keys are the ids that createTransform accepts, and each value is one of the pattern
     * constants above. Nothing writes to the map after the static block, so concurrent lookups
     * only read it.
     */
    private static final Map<String, String> transformMap = new HashMap<>();


    static {
        // Keys must stay distinct, because a repeated put replaces the earlier pattern without any
        // warning.
        transformMap.put("TransformNitroso", NITROSO_STRUCTURE);
        transformMap.put("TransformNitro", NITRO_STRUCTURE);
        transformMap.put("TransformTertiaryNOxide", TERTIARY_N_OXIDE_STRUCTURE);
        transformMap.put("TransformAromaticNOxide", AROMATIC_N_OXIDE_STRUCTURE);
        transformMap.put("TransformNitroneNitronate", NITRONE_NITRONATE_STRUCTURE);
        transformMap.put("TransformIminium", IMINIUM_STRUCTURE);
        transformMap.put("TransformNitrilium", NITRILIUM_STRUCTURE);
        transformMap.put("TransformDiazonium", DIAZONIUM_STRUCTURE);
        transformMap.put("TransformDiazo", DIAZO_STRUCTURE);
        transformMap.put("TransformAzide", AZIDE_STRUCTURE);
        transformMap.put("TransformIsocyanate", ISOCYANATE_STRUCTURE);
        transformMap.put("TransformSulfon",SULFON_STRUCTURE);
        transformMap.put("TransformSulfine",SULFINE_STRUCTURE);
        transformMap.put("TransformSulfoniumYlide",SULFONIUM_YLIDE_STRUCTURE);
        transformMap.put("TransformSulfoxide",SULFOXIDE_STRUCTURE);
        transformMap.put("TransformSulfoxoniumYlide",SULFOXONIUM_YLIDE_STRUCTURE);
        transformMap.put("TransformPhosphonic",PHOSPHONIC_STRUCTURE);
        transformMap.put("TransformPhosphoniumYlide",PHOSPHONIUM_YLIDE_STRUCTURE);
        transformMap.put("TransformSelenite",SELENITE_STRUCTURE);
        transformMap.put("TransformSilicate",SILICATE_STRUCTURE);
    }


    /**
     * The id picks the pattern and the name becomes the action's "id" parameter, so the two can
     * differ. For example, createTransform("TransformNitro", "myNitro") yields an action whose
     * parameters are id=myNitro and structure=NITRO_STRUCTURE.
     */
    public static TransformAction createTransform(String id, String name) {
        // A null id also misses here, since no null key was ever stored, so it returns null like
        // any other unknown id.
        boolean found = transformMap.containsKey(id);
        if (!found) {
            // Unknown transformation, ignore
            return null;
        }
        // Each call builds its own parameter map, so actions made by separate calls never share
        // one instance.
        Map<String,String> params = new HashMap<>();
        params.put("id", name);
        String structure = transformMap.get(id);
        params.put("structure", structure);
        // The action receives only these two entries, the name and the pattern, and nothing else.
        return new TransformAction(params);
    }


}

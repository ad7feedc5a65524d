package beldetia.marvin.modules.smarts;

/**
 * Node type identifiers of the trees built by {@link SmartsAtomTreeParser}.
 */
public interface SmartsAtomTreeParserTreeConstants {
    int JJTSTART = 0;
    int JJTAND = 1;
    int JJTOR = 2;
    int JJTLOWAND = 3;
    int JJTNOT = 4;
    int JJTPROPERTY = 5;
    int JJTSYMBOL = 6;
    int JJTCHIRALITY = 7;
    int JJTRECURSIVE = 8;
    int JJTMAPPER = 9;

    String[] jjtNodeName = {
        "Start", "And", "Or", "LowAnd", "Not", "Property", "Symbol", "Chirality", "Recursive", "Mapper",
    };
}

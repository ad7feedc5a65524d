/*
 * Fixed table of Element values: the 118 chemical elements plus deuterium and tritium, followed by
 * list, R-group, attachment point, query, polymer, homology and pseudo atom entries. Each constant
 * stores its six attributes in final fields set once by the constructor, and the getters return
 * those fields unchanged, so every constant is immutable. Real elements carry their atomic number
 * and weight. The non-element entries all use zero for number, isotope and weight, so only their
 * symbol, name and AtomNature tell them apart.
 */
package com.beldetia.noam.model.elements;

import com.beldetia.noam.model.AtomNature;

public enum ElementEnum implements Element {
    /**
     * Isotope 0 is used by every entry that names no particular isotope; only deuterium and
     * tritium set it, to 2 and 3.
     */
    HYDROGEN("H", "Hydrogen", 1, 0, 1.00749, AtomNature.NATURAL),
    /**
     * Deuterium and tritium reuse atomic number 1 and hydrogen's weight, so a lookup by atomic
     * number 1 matches three constants; the symbol or isotope is needed to pick one of them.
     */
    DEUTERIUM("D", "Deuterium", 1, 2, 1.00749, AtomNature.NATURAL),
    TRITIUM("T", "Tritium", 1, 3, 1.00749, AtomNature.NATURAL),
    /**
     * Because D and T sit before helium, from here on each element's ordinal is its atomic number
     * plus one: HELIUM has ordinal 3 and number 2, CARBON has ordinal 7 and number 6, and
     * OGANESSON has ordinal 119 and number 118.
     */
    HELIUM("He", "Helium", 2, 0, 4.002602, AtomNature.NATURAL),
    LITHIUM("Li", "Lithium", 3, 0, 6.941, AtomNature.NATURAL),
    BERYLLIUM("Be", "Beryllium", 4, 0, 9.012182, AtomNature.NATURAL),
    BORON("B", "Boron", 5, 0, 10.811, AtomNature.NATURAL),
    CARBON("C", "Carbon", 6, 0, 12.0107, AtomNature.NATURAL),
    NITROGEN("N", "Nitrogen", 7, 0, 14.0067, AtomNature.NATURAL),
    OXYGEN("O", "Oxygen", 8, 0, 15.9994, AtomNature.NATURAL),
    FLUORINE("F", "Fluorine", 9, 0, 18.9984032, AtomNature.NATURAL),
    NEON("Ne", "Neon", 10, 0, 20.1797, AtomNature.NATURAL),
    SODIUM("Na", "Sodium", 11, 0, 22.98977, AtomNature.NATURAL),
    MAGNESIUM("Mg", "Magnesium", 12, 0, 24.3050, AtomNature.NATURAL),
    ALUMINIUM("Al", "Aluminium", 13, 0, 26.981538, AtomNature.NATURAL),
    SILICON("Si", "Silicon", 14, 0, 28.0855, AtomNature.NATURAL),
    PHOSPHORUS("P", "Phosphorus", 15, 0, 30.973761, AtomNature.NATURAL),
    SULFUR("S", "Sulfur", 16, 0, 32.065, AtomNature.NATURAL),
    CHLORINE("Cl", "Chlorine", 17, 0, 35.453, AtomNature.NATURAL),
    ARGON("Ar", "Argon", 18, 0, 39.948, AtomNature.NATURAL),
    POTASSIUM("K", "Potassium", 19, 0, 39.0983, AtomNature.NATURAL),
    CALCIUM("Ca", "Calcium", 20, 0, 40.078, AtomNature.NATURAL),
    SCANDIUM("Sc", "Scandium", 21, 0, 44.955910, AtomNature.NATURAL),
    TITANIUM("Ti", "Titanium", 22, 0, 47.867, AtomNature.NATURAL),
    VANADIUM("V", "Vanadium", 23, 0, 50.9415, AtomNature.NATURAL),
    CHROMIUM("Cr", "Chromium", 24, 0, 51.9961, AtomNature.NATURAL),
    MANGANESE("Mn", "Manganese", 25, 0, 54.938049, AtomNature.NATURAL),
    IRON("Fe", "Iron", 26, 0, 55.845, AtomNature.NATURAL),
    COBALT("Co", "Cobalt", 27, 0, 58.9332, AtomNature.NATURAL),
    NICKEL("Ni", "Nickel", 28, 0, 58.6934, AtomNature.NATURAL),
    COPPER("Cu", "Copper", 29, 0, 63.546, AtomNature.NATURAL),
    ZINC("Zn", "Zinc", 30, 0, 65.409, AtomNature.NATURAL),
    GALLIUM("Ga", "Gallium", 31, 0, 69.723, AtomNature.NATURAL),
    GERMANIUM("Ge", "Germanium", 32, 0, 72.64, AtomNature.NATURAL),
    ARSENIC("As", "Arsenic", 33, 0, 74.92160, AtomNature.NATURAL),
    SELENIUM("Se", "Selenium", 34, 0, 78.96, AtomNature.NATURAL),
    BROMINE("Br", "Bromine", 35, 0, 79.904, AtomNature.NATURAL),
    KRYPTON("Kr", "Krypton", 36, 0, 83.798, AtomNature.NATURAL),
    RUBIDIUM("Rb", "Rubidium", 37, 0, 85.4678, AtomNature.NATURAL),
    STRONTIUM("Sr", "Strontium", 38, 0, 87.62, AtomNature.NATURAL),
    YTTRIUM("Y", "Yttrium", 39, 0, 88.90585, AtomNature.NATURAL),
    ZIRCONIUM("Zr", "Zirconium", 40, 0, 91.224, AtomNature.NATURAL),
    NIOBIUM("Nb", "Niobium", 41, 0, 92.90638, AtomNature.NATURAL),
    MOLYBDENUM("Mo", "Molybdenum", 42, 0, 95.94, AtomNature.NATURAL),
    /**
     * Every real element, including this one, is tagged NATURAL, so AtomNature does not
     * distinguish stable elements from radioactive ones in this table.
     */
    TECHNETIUM("Tc", "Technetium", 43, 0, 98.0, AtomNature.NATURAL),
    RUTHENIUM("Ru", "Ruthenium", 44, 0, 101.07, AtomNature.NATURAL),
    RHODIUM("Rh", "Rhodium", 45, 0, 102.90550, AtomNature.NATURAL),
    PALLADIUM("Pd", "Palladium", 46, 0, 106.42, AtomNature.NATURAL),
    SILVER("Ag", "Silver", 47, 0, 107.8682, AtomNature.NATURAL),
    CADMIUM("Cd", "Cadmium", 48, 0, 112.411, AtomNature.NATURAL),
    INDIUM("In", "Indium", 49, 0, 114.818, AtomNature.NATURAL),
    TIN("Sn", "Tin", 50, 0, 118.710, AtomNature.NATURAL),
    ANTIMONY("Sb", "Antimony", 51, 0, 121.760, AtomNature.NATURAL),
    TELLURIUM("Te", "Tellurium", 52, 0, 127.60, AtomNature.NATURAL),
    IODINE("I", "Iodine", 53, 0, 126.90447, AtomNature.NATURAL),
    XENON("Xe", "Xenon", 54, 0, 131.293, AtomNature.NATURAL),
    CAESIUM("Cs", "Caesium", 55, 0, 132.90545, AtomNature.NATURAL),
    BARIUM("Ba", "Barium", 56, 0, 137.327, AtomNature.NATURAL),
    LANTHANUM("La", "Lanthanum", 57, 0, 138.90550, AtomNature.NATURAL),
    CERIUM("Ce", "Cerium", 58, 0, 140.116, AtomNature.NATURAL),
    PRASEODYMIUM("Pr", "Praseodymium", 59, 0, 140.90765, AtomNature.NATURAL),
    NEODYMIUM("Nd", "Neodymium", 60, 0, 144.24, AtomNature.NATURAL),
    PROMETHIUM("Pm", "Promethium", 61, 0, 145.0, AtomNature.NATURAL),
    SAMARIUM("Sm", "Samarium", 62, 0, 150.36, AtomNature.NATURAL),
    EUROPIUM("Eu", "Europium", 63, 0, 151.964, AtomNature.NATURAL),
    GADOLINIUM("Gd", "Gadolinium", 64, 0, 157.25, AtomNature.NATURAL),
    TERBIUM("Tb", "Terbium", 65, 0, 158.92534, AtomNature.NATURAL),
    DYSPROSIUM("Dy", "Dysprosium", 66, 0, 162.500, AtomNature.NATURAL),
    HOLMIUM("Ho", "Holmium", 67, 0, 164.93032, AtomNature.NATURAL),
    ERBIUM("Er", "Erbium", 68, 0, 167.259, AtomNature.NATURAL),
    THULIUM("Tm", "Thulium", 69, 0, 168.93421, AtomNature.NATURAL),
    YTTERBIUM("Yb", "Ytterbium", 70, 0, 173.04, AtomNature.NATURAL),
    LUTETIUM("Lu", "Lutetium", 71, 0, 174.967, AtomNature.NATURAL),
    HAFNIUM("Hf", "Hafnium", 72, 0, 178.49, AtomNature.NATURAL),
    TANTALUM("Ta", "Tantalum", 73, 0, 180.94790, AtomNature.NATURAL),
    TUNGSTEN("W", "Tungsten", 74, 0, 183.84, AtomNature.NATURAL),
    RHENIUM("Re", "Rhenium", 75, 0, 186.207, AtomNature.NATURAL),
    OSMIUM("Os", "Osmium", 76, 0, 190.23, AtomNature.NATURAL),
    IRIDIUM("Ir", "Iridium", 77, 0, 192.217, AtomNature.NATURAL),
    PLATINUM("Pt", "Platinum", 78, 0, 195.078, AtomNature.NATURAL),
    GOLD("Au", "Gold", 79, 0, 196.966550, AtomNature.NATURAL),
    MERCURY("Hg", "Mercury", 80, 0, 200.59, AtomNature.NATURAL),
    THALLIUM("Tl", "Thallium", 81, 0, 204.3833, AtomNature.NATURAL),
    LEAD("Pb", "Lead", 82, 0, 207.2, AtomNature.NATURAL),
    BISMUTH("Bi", "Bismuth", 83, 0, 208.98038, AtomNature.NATURAL),
    /**
     * From polonium on, weights are written as whole-number int literals that widen to double (209
     * becomes 209.0); thorium, protactinium and uranium are the exceptions with fractional values.
     */
    POLONIUM("Po", "Polonium", 84, 0, 209, AtomNature.NATURAL),
    ASTATINE("At", "Astatine", 85, 0, 210, AtomNature.NATURAL),
    RADON("Rn", "Radon", 86, 0, 222, AtomNature.NATURAL),
    FRANCIUM("Fr", "Francium", 87, 0, 223, AtomNature.NATURAL),
    RADIUM("Ra", "Radium", 88, 0, 226, AtomNature.NATURAL),
    ACTINIUM("Ac", "Actinium", 89, 0, 227, AtomNature.NATURAL),
    THORIUM("Th", "Thorium", 90, 0, 232.0381, AtomNature.NATURAL),
    PROTACTINIUM("Pa", "Protactinium", 91, 0, 231.03588, AtomNature.NATURAL),
    URANIUM("U", "Uranium", 92, 0, 238.02891, AtomNature.NATURAL),
    NEPTUNIUM("Np", "Neptunium", 93, 0, 237, AtomNature.NATURAL),
    PLUTONIUM("Pu", "Plutonium", 94, 0, 244, AtomNature.NATURAL),
    AMERICIUM("Am", "Americium", 95, 0, 243, AtomNature.NATURAL),
    CURIUM("Cm", "Curium", 96, 0, 247, AtomNature.NATURAL),
    BERKELIUM("Bk", "Berkelium", 97, 0, 247, AtomNature.NATURAL),
    CALIFORNIUM("Cf", "Californium", 98, 0, 251, AtomNature.NATURAL),
    EINSTEINIUM("Es", "Einsteinium", 99, 0, 252, AtomNature.NATURAL),
    FERMIUM("Fm", "Fermium", 100, 0, 257, AtomNature.NATURAL),
    MENDELEVIUM("Md", "Mendelevium", 101, 0, 258, AtomNature.NATURAL),
    NOBELIUM("No", "Nobelium", 102, 0, 259, AtomNature.NATURAL),
    LAWRENCIUM("Lr", "Lawrencium", 103, 0, 262, AtomNature.NATURAL),
    RUTHERFORDIUM("Rf", "Rutherfordium", 104, 0, 261, AtomNature.NATURAL),
    DUBNIUM("Db", "Dubnium", 105, 0, 262, AtomNature.NATURAL),
    SEABORGIUM("Sg", "Seaborgium", 106, 0, 266, AtomNature.NATURAL),
    BOHRIUM("Bh", "Bohrium", 107, 0, 264, AtomNature.NATURAL),
    HASSIUM("Hs", "Hassium", 108, 0, 277, AtomNature.NATURAL),
    MEITNERIUM("Mt", "Meitnerium", 109, 0, 268, AtomNature.NATURAL),
    DARMSTADTIUM("Ds", "Darmstadtium", 110, 0, 280, AtomNature.NATURAL),
    ROENTGENIUM("Rg", "Roentgenium", 111, 0, 280, AtomNature.NATURAL),
    COPERNICIUM("Cn", "Copernicium", 112, 0, 285, AtomNature.NATURAL),
    NIHONIUM("Nh", "Nihonium", 113, 0, 284, AtomNature.NATURAL),
    FLEROVIUM("Fl", "Flerovium", 114, 0, 289, AtomNature.NATURAL),
    MOSCOVIUM("Mc", "Moscovium", 115, 0, 288, AtomNature.NATURAL),
    LIVERMORIUM("Lv", "Livermorium", 116, 0, 293, AtomNature.NATURAL),
    TENNESSINE("Ts", "Tennessine", 117, 0, 294, AtomNature.NATURAL),
    OGANESSON("Og", "Oganesson", 118, 0, 294, AtomNature.NATURAL),
    /**
     * Non-element entries start here at ordinal 120. Each has atomic number, isotope and weight of
     * 0, so a weight read from one of them is 0.
     */
    LIST("L", "List", 0, 0, 0, AtomNature.LIST),
    RGROUP_ATOM("R", "RGroup Atom", 0, 0, 0, AtomNature.R_ATOM),
    RGROUP_ATTACHMENTPOINT("~", "RGroup Attachmentpoint", 0, 0, 0, AtomNature.ATTACHMENT_POINT),
    /**
     * Query atoms come in pairs of a base symbol and a with-H variant: A and AH, Q and QH, X and
     * XH, M and MH.
     */
    ANY_ATOM("A", "Any Atom", 0, 0, 0, AtomNature.QUERY),
    ANY_ATOM_WITH_H("AH", "Any Atom with H", 0, 0, 0, AtomNature.QUERY),
    HETERO_ATOM("Q", "Hetero Atom", 0, 0, 0, AtomNature.QUERY),
    HETERO_ATOM_WITH_H("QH", "Hetero Atom with H", 0, 0, 0, AtomNature.QUERY),
    MODIFICATION_ATOM("MODI", "Modification Atom", 0, 0, 0, AtomNature.QUERY),
    ANY_HALOGEN("X", "Any Halogen", 0, 0, 0, AtomNature.QUERY),
    ANY_HALOGEN_WITH_H("XH", "Any Halogen with H", 0, 0, 0, AtomNature.QUERY),
    ANY_METAL("M", "Any Metal", 0, 0, 0, AtomNature.QUERY),
    ANY_METAL_WITH_H("MH", "Any Metal with H", 0, 0, 0, AtomNature.QUERY),
    /**
     * The star atom and the polymer atom share AtomNature.POLYMER and differ only by symbol and
     * name.
     */
    STAR_ATOM("*", "Star Atom", 0, 0, 0, AtomNature.POLYMER),
    POLYMER_ATOM("POLY", "Polymer Atom", 0, 0, 0, AtomNature.POLYMER),
    HOMOLOGY_GROUP("HML", "Homology Group", 0, 0, 0, AtomNature.HOMOLOGY_GROUP),
    PSEUDO_ATOM("?", "Pseudo Atom", 0, 0, 0, AtomNature.PSEUDO),
    /**
     * G1 to G18 are all QUERY entries whose group number appears only in the symbol and name,
     * since their atomic number is 0.
     */
    GROUP_1("G1", "Group 1", 0, 0, 0, AtomNature.QUERY),
    GROUP_2("G2", "Group 2", 0, 0, 0, AtomNature.QUERY),
    GROUP_3("G3", "Group 3", 0, 0, 0, AtomNature.QUERY),
    GROUP_4("G4", "Group 4", 0, 0, 0, AtomNature.QUERY),
    GROUP_5("G5", "Group 5", 0, 0, 0, AtomNature.QUERY),
    GROUP_6("G6", "Group 6", 0, 0, 0, AtomNature.QUERY),
    GROUP_7("G7", "Group 7", 0, 0, 0, AtomNature.QUERY),
    GROUP_8("G8", "Group 8", 0, 0, 0, AtomNature.QUERY),
    GROUP_9("G9", "Group 9", 0, 0, 0, AtomNature.QUERY),
    GROUP_10("G10", "Group 10", 0, 0, 0, AtomNature.QUERY),
    GROUP_11("G11", "Group 11", 0, 0, 0, AtomNature.QUERY),
    GROUP_12("G12", "Group 12", 0, 0, 0, AtomNature.QUERY),
    GROUP_13("G13", "Group 13", 0, 0, 0, AtomNature.QUERY),
    GROUP_14("G14", "Group 14", 0, 0, 0, AtomNature.QUERY),
    GROUP_15("G15", "Group 15", 0, 0, 0, AtomNature.QUERY),
    GROUP_16("G16", "Group 16", 0, 0, 0, AtomNature.QUERY),
    GROUP_17("G17", "Group 17", 0, 0, 0, AtomNature.QUERY),
    GROUP_18("G18", "Group 18", 0, 0, 0, AtomNature.QUERY);


    /**
     * This is a display label, distinct from the enum's own name(): getName() on HYDROGEN gives
     * "Hydrogen", while name() gives "HYDROGEN".
     */
    private final String symbol;
    private final String name;
    private final int atomicNumber;
    private final int isotope;
    private final double atomicWeight;
    private final AtomNature atomNature;

    /**
     * Enum constructors are implicitly private, so the constants above are the only instances; the
     * arguments are stored as given, with no checks.
     */
    ElementEnum(String symbol,
                String name,
                int atomicNumber,
                int isotope,
                double atomicWeight,
                AtomNature atomNature) {
        this.symbol = symbol;
        this.name = name;
        this.atomicNumber = atomicNumber;
        this.isotope = isotope;
        this.atomicWeight = atomicWeight;
        this.atomNature = atomNature;
    }

    /**
     * For non-element entries the symbol can be longer than two characters ("MODI", "POLY") or a
     * punctuation mark such as "~", "*" or "?".
     */
    @Override
    public String getSymbol() {
        return symbol;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The atomic number is not unique: it is 1 for hydrogen, deuterium and tritium, and 0 for
     * every non-element entry.
     */
    @Override
    public int getAtomicNumber() {
        return atomicNumber;
    }

    @Override
    public int getIsotope() {
        return isotope;
    }

    /**
     * Real elements return their tabulated weight; non-element entries return 0.0.
     */
    @Override
    public double getAtomicWeight() {
        return atomicWeight;
    }

    /**
     * Nature separates the real elements (NATURAL) from the list, R-group, attachment point,
     * query, polymer, homology group and pseudo entries.
     */
    @Override
    public AtomNature getAtomNature() {
        return atomNature;
    }
}

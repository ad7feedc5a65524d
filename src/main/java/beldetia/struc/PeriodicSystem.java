package beldetia.struc;

import beldetia.common.util.DotfileUtil;
import beldetia.common.util.DoubleVector;
import beldetia.common.util.IntVector;
import beldetia.core.ChemConst;

import com.beldetia.common.annotations.PublicApi;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.zip.ZipInputStream;

/**
 * Database of chemical elements and isotopes (static class)
 * The data is read from the resources or the
 *  .beldetia/elements.zip and the .beldetia/isotopes.zip file in the
 * user's home directory
 * Index of elements:
 * 1-H 2-He 3-Li 4-Be 5-B 6-C 7-N 8-O 9-F 10-Ne 11-Na ...
 */
@PublicApi
public class PeriodicSystem extends ChemConst {
    private static final System.Logger logger = System.getLogger(PeriodicSystem.class.getName());

    private static final String DIR = "/beldetia/";

    private static final String ELEMENT_FILE = "elements.zip";

    private static final String ELEMENT_FILE_UNCOMP = "elements.txt";

    private static final String ISOTOPE_FILE_OLD_FORMAT = "isotopes.data";

    private static final String ISOTOPE_FILE = "isotopes.zip";

    private static final String ISOTOPE_FILE_UNCOMP = "isotopes.txt";


    private static final int ISOTOPE_FILE_HEADER = 0xFAC20001;

    private static PeriodicSystemInstance INSTANCE = new PeriodicSystemInstance();


    static int indexOfIsotope(int z, int m) {
        return INSTANCE.indexOfIsotope(z, m);
    }

    /**
     * number of elements in the database
     */
    public static int getElementCount() {
        return INSTANCE.getElementCount();
    }

    /**
     * number of isotopes in the database
     */
    public static int getIsotopeCount() {
        return INSTANCE.getIsotopeCount();
    }

    /**
     * number of isotopes of the given element in the database
     */
    public static int getIsotopeCount(int z) {
        return INSTANCE.getIsotopeCount(z);
    }

    /**
     * get isotope with atomic number and index
     *
     * @param z atomic number (number of protons)
     * @param i index of the isotope
     * @return isotope mass number (number of protons + neutrons)
     */
    public static int getIsotope(int z, int i) {
        return INSTANCE.getIsotope(z, i);
    }

    /**
     * element name
     *
     * @param z atomic (proton) number
     * @return element name
     */
    public static String getName(int z) {
        return INSTANCE.getName(z);
    }


    /**
     * element symbol corresponding to the atomic number
     *
     * @param z atomic number (number of protons)
     * @return element symbol
     */
    public static String getSymbol(int z) {
        return INSTANCE.getSymbol(z);
    }

    /**
     * element or isotope mass
     *
     * @param z atomic number
     * @return element or isotope mass
     */
    public static double getMass(int z) {
        return getMass(z, 0);
    }

    /**
     * element or isotope mass
     *
     * @param z atomic number (number of protons)
     * @param m mass number (number of protons + neutrons) 0 is the average mass
     * @return element or isotope mass
     */
    public static double getMass(int z, int m) {
        return INSTANCE.getMass(z, m);
    }

    /**
     * element or isotope mass precision
     *
     * @param z atomic number
     * @return element or isotope mass precision in decimal digits
     */
    public static int getMassPrecision(int z) {
        return getMassPrecision(z, 0);
    }

    /**
     * element or isotope mass precision
     *
     * @param z atomic number (number of protons)
     * @param m mass number (number of protons + neutrons) 0 is the average mass
     * @return element or isotope mass precision in decimal digits
     */
    public static int getMassPrecision(int z, int m) {
        return INSTANCE.getMassPrecision(z, m);
    }

    /**
     * isotope abundance
     *
     * @param z atomic number
     * @param m mass number
     * @return abundance of the isotope as a percentage, 60.0 means 60%
     */
    public static double getAbundance(int z, int m) {
        return INSTANCE.getAbundance(z, m);
    }

    /**
     * most frequent natural isotope
     *
     * @param z atomic number
     * @return mass number of the most frequent natural isotope (0 if data is unknown)
     */
    public static int getMostFrequentNaturalIsotope(int z) {
        return INSTANCE.getMostFrequentNaturalIsotope(z);
    }

    /**
     * get atomic number from element symbol
     *
     * @param symbol element symbol, like C
     * @return atomic number
     */
    public static int getAtomicNumber(String symbol) {
        return INSTANCE.getAtomicNumber(symbol);
    }

    /**
     * get atomic number from element symbol
     *
     * @param symbol element symbol, like C
     * @return atomic number
     */
    public static int findAtomicNumber(String symbol) throws IllegalArgumentException {
        return INSTANCE.findAtomicNumber(symbol);
    }

    /**
     * checks if string is a valid element symbol
     *
     * @param symbol element symbol, like C
     */
    public static boolean isAtomicSymbol(String symbol) {
        return INSTANCE.isAtomicSymbol(symbol);
    }

    /**
     * get atomic radius.
     *
     * @param z atomic number
     * @return atomic radius
     */
    public static double getAtomicRadius(int z) {
        return INSTANCE.getAtomicRadius(z);
    }

    /**
     * get covalent radius for single bonds.
     *
     * @param z atomic number
     * @return covalent radius
     */
    public static double getCovalentRadius(int z) {
        return getCovalentRadius(z, 1);
    }


    /**
     * get covalent radius.
     *
     * @param z atomic number
     * @param t order of the bond
     * @return covalent radius
     */
    public static double getCovalentRadius(int z, int t) {
        return INSTANCE.getCovalentRadius(z, t);
    }

    /**
     * get VanDerWaals radius.
     *
     * @param z atomic number
     * @return VanDerWaals radius
     */
    public static double getVanDerWaalsRadius(int z) {
        return INSTANCE.getVanDerWaalsRadius(z);
    }

    public static int getRow(int z) {
        return INSTANCE.getRow(z);
    }

    /**
     * checks if element is metal atom (alkali metal, alkaline earth metal, other metal or transition metal)
     *
     * @param z atomic number
     * @return true if metal atom, false otherwise
     */
    public static boolean isMetal(int z) {
        return INSTANCE.isMetal(z);
    }

    /**
     * checks if element is alkali metal
     *
     * @param z atomic number
     * @return true if alkali metal
     */
    public static boolean isAlkaliMetal(int z) {
        return INSTANCE.isAlkaliMetal(z);
    }

    /**
     * checks if element is alkaline earth metal
     *
     * @param z atomic number
     * @return true if alkaline earth metal
     */
    public static boolean isAlkalineEarthMetal(int z) {
        return INSTANCE.isAlkalineEarthMetal(z);
    }

    /**
     * checks if element is other metal
     *
     * @param z atomic number
     * @return true if other metal
     */
    public static boolean isOtherMetal(int z) {
        return INSTANCE.isOtherMetal(z);
    }

    /**
     * checks if element is transition metal
     *
     * @param z atomic number
     * @return true if transition metal
     */
    public static boolean isTransitionMetal(int z) {
        return INSTANCE.isTransitionMetal(z);
    }

    /**
     * checks if element is lanthanide metal
     *
     * @param z atomic number
     * @return true if lanthanide metal
     */
    public static boolean isLanthanideMetal(int z) {
        return INSTANCE.isLanthanideMetal(z);
    }

    /**
     * checks if element is actinide  metal
     *
     * @param z atomic number
     * @return true if actinide metal
     */
    public static boolean isActinideMetal(int z) {
        return INSTANCE.isActinideMetal(z);
    }

    /**
     * checks if element is Metalloid
     *
     * @param z atomic number
     * @return true if metalloid
     */
    public static boolean isMetalloid(int z) {
        return INSTANCE.isMetalloid(z);
    }

    /**
     * checks if element is Halogen
     *
     * @param z atomic number
     * @return true if halogen
     */
    public static boolean isHalogen(int z) {
        return INSTANCE.isHalogen(z);
    }

    /**
     * checks if element is noble gas
     *
     * @param z atomic number
     * @return true if noble gas
     */
    public static boolean isNobleGas(int z) {
        return INSTANCE.isNobleGas(z);
    }

    private static class PeriodicSystemInstance extends ChemConst {
        /**
         * names of the elements
         */
        private String[] ELEMENT_NAME;
        /**
         * element symbols
         */
        private String[] ELEMENT_SYMBOL;

        /**
         * atomic weights of the elements
         */
        private double[] ELEMENT_MASS;

        /**
         * atomic weight precision
         */
        private int[] ELEMENT_MASS_PRECISION;

        /**
         * atomic radii
         */
        private double[] ATOMIC_RADIUS;

        /**
         * covalent radii for single, double, triple bond
         */
        private double[] COVALENT_RADIUS_SINGLE;
        private double[] COVALENT_RADIUS_DOUBLE;
        private double[] COVALENT_RADIUS_TRIPLE;

        /**
         * VanDerWaals radii
         */
        private double[] VANDERWAALS_RADIUS;


        /**
         * array for conversion from 1-letter element symbol to atomic number
         */
        private int[] ATOMIC_NUMBER_1;

        /**
         * array for conversion from 2-letter element symbol to atomic number
         */
        private int[] ATOMIC_NUMBER_2;

        /**
         * for lazy initialization of isotope data file.
         */
        private IsotopeDataHolder isotopeData = null;

        PeriodicSystemInstance() {
            InputStream bis = null;
            boolean userSpecified = false;
            try {
                // A zipped user file is preferred; only the first entry of the archive is read.
                bis = (new ZipInputStream(DotfileUtil.open(ELEMENT_FILE)));
                ((ZipInputStream)bis).getNextEntry();
                userSpecified = true;
            } catch (Exception ch) {
                // Falling back to the uncompressed user file; either user file sets userSpecified
                // so that read errors are reported as exceptions instead of being printed.
                try {
                    bis = DotfileUtil.open(ELEMENT_FILE_UNCOMP);
                    userSpecified = true;
                } catch (Exception e) {
                    //do nothing as userSpecified is false at this point
                }
            }
            if (bis == null) {
                // With no user file, the bundled resource is used; errors while reading it are
                // only printed.
                bis = PeriodicSystem.class.getResourceAsStream(DIR + ELEMENT_FILE_UNCOMP);
            }
            readElements(bis, userSpecified);
        }

        private void readElements(InputStream is, boolean userSpecified) {

            int elementIndex = 0;
            try {

                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                try {

                    String line = br.readLine();

                    if (line == null) {
                        throw new FileNotFoundException();
                    }

                    // The first line gives the element count, which sizes every per-element array.
                    int elements = Integer.parseInt(line.trim());

                    line = br.readLine(); // ignoring header

                    ELEMENT_NAME = new String[elements];
                    ELEMENT_SYMBOL = new String[elements];
                    ELEMENT_MASS = new double[elements];
                    ELEMENT_MASS_PRECISION = new int[elements];
                    ATOMIC_RADIUS = new double[elements];
                    VANDERWAALS_RADIUS = new double[elements];
                    COVALENT_RADIUS_SINGLE = new double[elements];
                    COVALENT_RADIUS_DOUBLE = new double[elements];
                    COVALENT_RADIUS_TRIPLE = new double[elements];
                    for (int i = 0; i < elements; i++) {
                        line = br.readLine();

                        if (line == null) {
                            throw new EOFException();
                        }

                        StringTokenizer st = new StringTokenizer(line, "\t");

                        String token;

                        // The first column is the 1-based atomic number, so lines may come in any
                        // order, but each number must lie between 1 and the element count.
                        elementIndex = Integer.parseInt(st.nextToken()) - 1;
                        ELEMENT_SYMBOL[elementIndex] = st.nextToken();
                        ELEMENT_NAME[elementIndex] = st.nextToken();
                        token = st.nextToken().trim();
                        // Precision is the number of digits after the decimal point, e.g. "12.011"
                        // gives 6 - 2 - 1 = 3; a token without a point yields its full length
                        // because indexOf returns -1.
                        ELEMENT_MASS_PRECISION[elementIndex] = token.length() - token.indexOf('.') - 1;
                        ELEMENT_MASS[elementIndex] = Double.parseDouble(token);
                        ATOMIC_RADIUS[elementIndex] = Double.parseDouble(st.nextToken());
                        VANDERWAALS_RADIUS[elementIndex] = Double.parseDouble(st.nextToken());
                        COVALENT_RADIUS_SINGLE[elementIndex] = Double.parseDouble(st.nextToken());
                        COVALENT_RADIUS_DOUBLE[elementIndex] = Double.parseDouble(st.nextToken());
                        COVALENT_RADIUS_TRIPLE[elementIndex] = Double.parseDouble(st.nextToken());
                    }
                    // Unused slots stay -1 so that getAtomicNumber reports unknown symbols as -1.
                    ATOMIC_NUMBER_1 = new int[26];
                    Arrays.fill(ATOMIC_NUMBER_1, -1);
                    ATOMIC_NUMBER_2 = new int[26 * 26];
                    Arrays.fill(ATOMIC_NUMBER_2, -1);

                    for (int i = 0; i < ELEMENT_SYMBOL.length; i++) {
                        // Symbols must start with an uppercase ASCII letter and, for two-letter
                        // symbols, continue with a lowercase one; otherwise the index falls
                        // outside the lookup tables.
                        int c1 = ELEMENT_SYMBOL[i].charAt(0) - 'A';
                        if (ELEMENT_SYMBOL[i].length() == 1) {
                            ATOMIC_NUMBER_1[c1] = i + 1;
                        }
                        if (ELEMENT_SYMBOL[i].length() == 2) {
                            // Two-letter symbols map to a 26 x 26 table, e.g. "Cl" gives 2 * 26 +
                            // 11 = 63.
                            ATOMIC_NUMBER_2[c1 * 26 + ELEMENT_SYMBOL[i].charAt(1) - 'a'] = i + 1;
                        }
                    }
                    // D and T are entered after the loop so they override any element that uses
                    // these letters alone.
                    ATOMIC_NUMBER_1['D' - 'A'] = 1; // deuterium is hydrogen
                    ATOMIC_NUMBER_1['T' - 'A'] = 1; // tritium is hydrogen
                } finally {
                    br.close();
                }
            } catch (Exception ex) {
                if (userSpecified) {
                    throw new RuntimeException("Error during reading user specified elements file. Check user_home/beldetia/elements.zip", ex);
                }
                else {
                    ex.printStackTrace();
                }
            }
        }

        private static class IsotopeDataHolder {
            double[] ISOTOPE_MASS;
            int[] ISOTOPE_MASS_PRECISION;

            /**
             * number of neutron in the isotope
             */
            int[] ISOTOPE_NEUTRON;

            /**
             * isotope abundance [%]
             */
            double[] ISOTOPE_ABUNDANCE;

            /**
             * number of isotopes for an atomic number
             */
            int[] ISOTOPE_COUNT;

            /**
             * starting position of the isotopes of an atom in the database
             */
            int[] ISOTOPE_POSITION;

            /**
             * index position of the most frequent natural isotope in the data arrays
             */
            int[] MOST_FREQUENT_NATURAL_ISOTOPE;

            /**
             * The old binary format is tried first; the text format is used only when that file
             * cannot be opened or read.
             */
            IsotopeDataHolder() {
                boolean success = readIsotopesFromOldFormat();
                if (!success) {
                    //read from new format if available.
                    readIsotopes();
                }
            }


            private boolean readIsotopes() {
                InputStream bis = null;
                try {
                    bis = (new ZipInputStream(DotfileUtil.open(ISOTOPE_FILE)));
                    ((ZipInputStream)bis).getNextEntry();
                } catch (Exception exc) {
                    // no user specified file found for zipped version try the unzipped version
                    try {
                        bis = DotfileUtil.open(ISOTOPE_FILE_UNCOMP);
                    } catch (IOException exc2) {
                    }
                }
                if (bis == null) {
                    bis = PeriodicSystem.class.getResourceAsStream(DIR + ISOTOPE_FILE_UNCOMP);
                }
                readIsotopesFromResource(bis);
                return true;
            }

            private void readIsotopesFromResource(InputStream is) {
                int elements = PeriodicSystem.getElementCount();
                try {
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));

                    ISOTOPE_COUNT = new int[elements];
                    ISOTOPE_POSITION = new int[elements];
                    MOST_FREQUENT_NATURAL_ISOTOPE = new int[elements];
                    for (int i = 0; i < elements; i++) {
                        MOST_FREQUENT_NATURAL_ISOTOPE[i] = -1;
                    }

                    DoubleVector isotope_mass = new DoubleVector();
                    IntVector isotope_mass_precision = new IntVector();
                    IntVector isotope_neutron = new IntVector();
                    DoubleVector isotope_abundance = new DoubleVector();

                    int isotopeCount = 0;
                    int isotopeCountForElement = 0;
                    int currentElement = 1;
                    String[] data;
                    // atno neutrons mass abundance
                    String line = br.readLine();
                    int neutronCount;
                    double mass;
                    int precision;
                    double abundance;
                    int atNo;
                    while (line != null) {
                        // Header rows starting with "Atno" are skipped wherever they appear.
                        if (line.startsWith("Atno")) {
                            line = br.readLine();
                        } else {
                            data = line.split("\t");
                            atNo = Integer.parseInt(data[0]);
                            neutronCount = Integer.parseInt(data[1]);
                            mass = Double.parseDouble(data[2]);
                            // Precision counts the digits after the decimal point: "12.0000" gives
                            // 7 - 3 = 4; with no point, indexOf is -1 and the result is the whole
                            // length.
                            precision = data[2].length() - (data[2].indexOf('.') + 1);
                            abundance = Double.parseDouble(data[3]);
                            isotope_mass.add(mass);
                            isotope_mass_precision.add(precision);
                            isotope_neutron.add(neutronCount);
                            isotope_abundance.add(abundance);
                            // Only an abundance of exactly 100.0 marks the most frequent natural
                            // isotope; elements without such a row keep -1 and report 0 from
                            // getMostFrequentNaturalIsotope.
                            if (abundance == 100.0) {
                                MOST_FREQUENT_NATURAL_ISOTOPE[atNo - 1] = isotopeCount;
                            }
                            isotopeCount++;
                            // Rows must be sorted by atomic number: a change of atNo closes the
                            // count of the previous element and records where the new element
                            // starts.
                            if (currentElement == atNo) {
                                isotopeCountForElement++;
                            } else {
                                ISOTOPE_COUNT[currentElement - 1] = isotopeCountForElement;
                                // isotopeCount was already incremented, so the current row sits at
                                // isotopeCount - 1.
                                ISOTOPE_POSITION[atNo - 1] = isotopeCount - 1;
                                currentElement = atNo;
                                isotopeCountForElement = 1;
                            }
                            line = br.readLine();
                        }
                    }
                    // After the last row the final element's count is stored, and its start is
                    // recomputed from the running totals, since the loop only records counts when
                    // the element changes.
                    ISOTOPE_COUNT[currentElement - 1] = isotopeCountForElement;
                    ISOTOPE_POSITION[currentElement - 1] = isotopeCount - isotopeCountForElement;
                    br.close();

                    ISOTOPE_MASS = isotope_mass.toArray();
                    ISOTOPE_MASS_PRECISION = isotope_mass_precision.toArray();
                    ISOTOPE_NEUTRON = isotope_neutron.toArray();
                    ISOTOPE_ABUNDANCE = isotope_abundance.toArray();

                } catch (IOException ioe) {
                    throw new RuntimeException("Can't read isotope file.", ioe);
                } catch (NumberFormatException nfe) {
                    throw new RuntimeException("Can't read isotope file. Malformed number ", nfe);
                }
            }

            private boolean readIsotopesFromOldFormat() {
                InputStream dis = null;
                try {
                    dis = DotfileUtil.open(ISOTOPE_FILE_OLD_FORMAT);
                    if (dis == null) {
                        // A null stream means no user file exists, so the caller falls back to the
                        // text format.
                        return false;
                    }
                    logger.log(System.Logger.Level.WARNING, "Isotopes defined in old format. This may be removed in further versions.");
                    readIsotopesOldFormat(dis, true);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            void readIsotopesOldFormat(InputStream is, boolean userSpecified) {
                int elements = PeriodicSystem.getElementCount();
                int elementIndex = 0;
                // The stream is closed by try-with-resources in every case.
                try (var in = new DataInputStream(is)) {
                    if (in.readInt() != ISOTOPE_FILE_HEADER) {
                        throw new IOException("Malformed isotopes.data file. You might need to recreate isotopes.data file, and/or clean the client side Java cache.");
                    }
                    // The count is read as an unsigned short, so the file holds at most 65535
                    // isotopes.
                    int isotopes = in.readShort() & 0xFFFF;

                    ISOTOPE_MASS = new double[isotopes];
                    ISOTOPE_MASS_PRECISION = new int[isotopes];
                    ISOTOPE_NEUTRON = new int[isotopes];
                    ISOTOPE_ABUNDANCE = new double[isotopes];
                    ISOTOPE_COUNT = new int[elements];
                    ISOTOPE_POSITION = new int[elements];
                    MOST_FREQUENT_NATURAL_ISOTOPE = new int[elements];

                    int i = 0;
                    for (i = 0; i < elements; i++) {
                        MOST_FREQUENT_NATURAL_ISOTOPE[i] = -1;
                    }

                    int atno = 0;
                    int neutrons = 0;

                    for (i = 0; i < isotopes; i++) {
                        byte flags = in.readByte();

                        // Isotopes must be stored grouped by element in ascending atomic number,
                        // with no element skipped, because this flag only increments atno by one;
                        // the first isotope of each element carries its own neutron count.
                        if ((flags & 0x01) != 0) { // new atno
                            atno++;
                            neutrons = in.readByte() & 0xFF;
                        } else {
                            // Within one element, consecutive records are assumed to differ by
                            // exactly one neutron.
                            neutrons++;
                        }

                        int imass = in.readInt();
                        // The stored int is an offset from the mass number scaled by 2e9 and
                        // shifted by 0.125, so the decoded mass stays within roughly 0.125 below
                        // to about 0.95 above atno + neutrons; imass 0 gives exactly mass number
                        // minus 0.125.
                        double mass = atno + neutrons + imass / 2000000000.0 - 0.125;
                        double abundance = 0.0;

                        if ((flags & 0x02) != 0) { // abundance
                            int iabundance = in.readInt();
                            // Abundance is stored in units of 1e-7 percent; records without the
                            // 0x02 flag keep abundance 0.
                            abundance = iabundance / 10000000.0;
                        }

                        elementIndex = atno - 1;
                        // The start position is recorded only for the first isotope met for an
                        // element, which relies on an element's isotopes being contiguous.
                        if (ISOTOPE_COUNT[elementIndex] == 0) {
                            ISOTOPE_POSITION[elementIndex] = i;
                        }
                        ISOTOPE_COUNT[elementIndex]++;

                        ISOTOPE_NEUTRON[i] = neutrons;
                        // Bits 2 to 5 of the flag byte hold the mass precision, giving a range of
                        // 0 to 15 decimal digits.
                        ISOTOPE_MASS_PRECISION[i] = (flags >> 2) & 15;
                        ISOTOPE_MASS[i] = mass;
                        ISOTOPE_ABUNDANCE[i] = abundance;
                        if (ISOTOPE_ABUNDANCE[i] == 100.0) {
                            MOST_FREQUENT_NATURAL_ISOTOPE[elementIndex] = i;
                        }
                    }
                } catch (Exception ex) {
                    if (userSpecified) {
                        throw new RuntimeException("Error during reading user specified isotopes file. Check user_home/beldetia/" + ISOTOPE_FILE_OLD_FORMAT, ex);
                    }
                    else {
                        ex.printStackTrace();
                    }
                }
            }
        }

        public IsotopeDataHolder getIsotopeDataHolder() {
            // Isotope data is loaded lazily on first use; this is not synchronized, so concurrent
            // first calls may each load it.
            if (isotopeData == null) {
                isotopeData = new IsotopeDataHolder();
            }
            return isotopeData;
        }

        int indexOfIsotope(int z, int m) {
            // Out-of-range atomic numbers and unknown mass numbers both yield -1.
            if (z <= 0 || z > getElementCount()) {
                return -1;
            }
            for (int i = 0; i < getIsotopeDataHolder().ISOTOPE_COUNT[z - 1]; i++) {
                // The mass number is compared as protons plus neutrons.
                if (z + getIsotopeDataHolder().ISOTOPE_NEUTRON[getIsotopeDataHolder().ISOTOPE_POSITION[z - 1] + i] == m) {
                    return getIsotopeDataHolder().ISOTOPE_POSITION[z - 1] + i;
                }
            }
            return -1;
        }


        /**
         * number of elements in the database
         */
        public int getElementCount() {
            return ELEMENT_SYMBOL.length;
        }


        /**
         * number of isotopes in the database
         */
        public int getIsotopeCount() {
            return getIsotopeDataHolder().ISOTOPE_NEUTRON.length;
        }


        /**
         * number of isotopes of the given element in the database
         */
        public int getIsotopeCount(int z) {
            if (z <= 0 || z > getElementCount()) {
                return 0;
            }
            return getIsotopeDataHolder().ISOTOPE_COUNT[z - 1];
        }


        /**
         * get isotope with atomic number and index
         *
         * @param z atomic number (number of protons)
         * @param i index of the isotope
         * @return isotope mass number (number of protons + neutrons)
         */
        public int getIsotope(int z, int i) {
            if (z <= 0 || z > getElementCount() || i < 0 || i >= getIsotopeCount(z)) {
                return 0;
            }
            return z + getIsotopeDataHolder().ISOTOPE_NEUTRON[getIsotopeDataHolder().ISOTOPE_POSITION[z - 1] + i];
        }


        /**
         * element name
         *
         * @param z atomic (proton) number
         * @return element name
         */
        public String getName(int z) {
            if (z <= 0 || z > getElementCount()) {
                return "";
            }
            return ELEMENT_NAME[z - 1];
        }


        /**
         * element symbol corresponding to the atomic number
         *
         * @param z atomic number (number of protons)
         * @return element symbol
         */
        public String getSymbol(int z) {
            if (z <= 0 || z > getElementCount()) {
                return "";
            }
            return ELEMENT_SYMBOL[z - 1];
        }


        /**
         * element or isotope mass
         *
         * @param z atomic number
         * @return element or isotope mass
         */
        public double getMass(int z) {
            return getMass(z, 0);
        }

        /**
         * element or isotope mass
         *
         * @param z atomic number (number of protons)
         * @param m mass number (number of protons + neutrons) 0 is the average mass
         * @return element or isotope mass
         */
        public double getMass(int z, int m) {
            if (z <= 0 || z > getElementCount()) {
                return 0.0;
            }
            // A mass number of 0 selects the average element mass; an unknown isotope yields 0.0.
            if (m == 0) {
                return ELEMENT_MASS[z - 1];
            }
            int i = indexOfIsotope(z, m);
            return (i != -1) ? getIsotopeDataHolder().ISOTOPE_MASS[indexOfIsotope(z, m)] : 0.0;
        }

        /**
         * element or isotope mass precision
         *
         * @param z atomic number
         * @return element or isotope mass precision in decimal digits
         */
        public int getMassPrecision(int z) {
            return getMassPrecision(z, 0);
        }

        /**
         * element or isotope mass precision
         *
         * @param z atomic number (number of protons)
         * @param m mass number (number of protons + neutrons) 0 is the average mass
         * @return element or isotope mass precision in decimal digits
         */
        public int getMassPrecision(int z, int m) {
            if (z <= 0 || z > getElementCount()) {
                return 0;
            }
            if (m == 0) {
                return ELEMENT_MASS_PRECISION[z - 1];
            }
            int i = indexOfIsotope(z, m);
            return (i != -1) ? getIsotopeDataHolder().ISOTOPE_MASS_PRECISION[indexOfIsotope(z, m)] : 0;
        }


        /**
         * isotope abundance
         *
         * @param z atomic number
         * @param m mass number
         * @return abundance of the isotope as a percentage, 60.0 means 60%
         */
        public double getAbundance(int z, int m) {
            int i = indexOfIsotope(z, m);
            return (i != -1) ? getIsotopeDataHolder().ISOTOPE_ABUNDANCE[i] : 0.0;
        }


        /**
         * most frequent natural isotope
         *
         * @param z atomic number
         * @return mass number of the most frequent natural isotope (0 if data is unknown)
         */
        public int getMostFrequentNaturalIsotope(int z) {
            int i = -1;
            if (z > 0 && z <= getElementCount()) {
                i = getIsotopeDataHolder().MOST_FREQUENT_NATURAL_ISOTOPE[z - 1];
            }
            return (i != -1) ? z + getIsotopeDataHolder().ISOTOPE_NEUTRON[i] : 0;
        }


        public int getAtomicNumber(String symbol) {
            // Null, empty or longer-than-two-character symbols return -1.
            if (symbol == null || symbol.isEmpty() || symbol.length() > 2) {
                return -1;
            }

            // Letters are matched case-insensitively, so "cl", "CL" and "Cl" all resolve to the
            // same element.
            int c1 = symbol.charAt(0);
            if (c1 >= 'A' && c1 <= 'Z') {
                c1 = c1 - 'A';
            } else if (c1 >= 'a' && c1 <= 'z') {
                c1 = c1 - 'a';
            } else {
                return -1;
            }

            if (symbol.length() == 1) {
                return ATOMIC_NUMBER_1[c1];
            }

            int c2 = symbol.charAt(1);
            if (c2 >= 'A' && c2 <= 'Z') {
                c2 = c2 - 'A';
            } else if (c2 >= 'a' && c2 <= 'z') {
                c2 = c2 - 'a';
            } else {
                return -1;
            }

            return ATOMIC_NUMBER_2[c1 * 26 + c2];
        }


        public int findAtomicNumber(String symbol) throws IllegalArgumentException {
            int atno = getAtomicNumber(symbol);
            if (atno < 0) {
                throw new IllegalArgumentException("Unknown chemical element: " + symbol);
            }
            return atno;
        }


        public boolean isAtomicSymbol(String symbol) {
            if (getAtomicNumber(symbol) < 0) {
                return false;
            }
            return true;
        }


        public double getAtomicRadius(int z) {
            double result = 0.0;
            if (z > 0 && z <= getElementCount()) {
                result = ATOMIC_RADIUS[z - 1];
            }
            // A zero or missing radius falls back to 1.5.
            return (result != 0.0) ? result : 1.5;
        }


        public double getCovalentRadius(int z) {
            return getCovalentRadius(z, 1);
        }


        public double getCovalentRadius(int z, int t) {
            double result = 0.0;
            if (z > 0 && z <= getElementCount()) {
                // Bond orders other than 2 or 3 use the single-bond radius.
                switch (t) {
                    case 2:
                        result = COVALENT_RADIUS_DOUBLE[z - 1];
                        break;
                    case 3:
                        result = COVALENT_RADIUS_TRIPLE[z - 1];
                        break;
                    default:
                        result = COVALENT_RADIUS_SINGLE[z - 1];
                        break;
                }
            }
            // fall back to a default radius when no value is known
            return (result != 0.0) ? result : 1.5;
        }


        public double getVanDerWaalsRadius(int z) {
            double result = 0.0;
            if (z > 0 && z <= getElementCount()) {
                result = VANDERWAALS_RADIUS[z - 1];
            }
            // A zero or missing Van der Waals radius falls back to 2.0.
            return (result != 0.0) ? result : 2.0;
        }


        /**
         * Returns the period for atomic numbers 1 to 118, and 0 when z is out of range or beyond
         * 118.
         */
        public int getRow(int z) {
            if (z < 1 || z > getElementCount()) {
                return 0;
            }
            if (z <= 2) {
                return 1;
            }
            if (z <= 10) {
                return 2;
            }
            if (z <= 18) {
                return 3;
            }
            if (z <= 36) {
                return 4;
            }
            if (z <= 54) {
                return 5;
            }
            if (z <= 86) {
                return 6;
            }
            if (z <= 118) {
                return 7;
            }
            return 0;
        }


        public boolean isMetal(int z) {
            // Special cases
            if (z >= 6 && z <= 8) {
                return false;
            }
            return z == 3 || z == 4 || (z >= 11 && z <= 13) || (z >= 19 && z <= 32) || (z >= 37 && z <= 51) || (z >= 55 && z <= 84) || (z >= 87 && z <= 116);
        }


        public boolean isAlkaliMetal(int z) {
            // Special cases
            if (z >= 6 && z <= 8) {
                return false;
            }
            // Hydrogen shares the first column but is excluded from the alkali metals.
            return getColumn(z) == 1 && z != 1;
        }


        public boolean isAlkalineEarthMetal(int z) {
            // Special cases
            if (z >= 6 && z <= 8) {
                return false;
            }
            return getColumn(z) == 2;
        }


        public boolean isOtherMetal(int z) {
            // Special cases
            if (z >= 6 && z <= 8) {
                return false;
            }
            return z == 13 || z == 31 || z == 49 || z == 50 || (z >= 81 && z <= 83) || (z >= 113 && z <= 116);
        }


        public boolean isTransitionMetal(int z) {
            // Special cases
            if (z >= 6 && z <= 8) {
                return false;
            }
            return (z >= 21 && z <= 30) || (z >= 39 && z <= 48) || (z >= 72 && z <= 80) || (z >= 104 && z <= 112);
        }


        public boolean isLanthanideMetal(int z) {
            return z >= 57 && z <= 71;
        }


        public boolean isActinideMetal(int z) {
            return z >= 89 && z <= 103;
        }


        public boolean isMetalloid(int z) {
            return (z == 5 || z == 14 || z == 32 || z == 33 || z == 51 || z == 52 ||
                    z == 84);
        }


        public boolean isHalogen(int z) {
            return getColumn(z) == 17;
        }


        public boolean isNobleGas(int z) {
            return getColumn(z) == 18;
        }
    }
}

package beldetia.calculations.pka;

import beldetia.struc.Molecule;

/**
 * Utility class for calculating the pKa distribution of Gallium, Iron, Aluminium, Indium, Thallium
 * and Sulfur ions. Creates a {@link PKaLargeModel} object and feeds it
 * with the pKa values of the ion.
 */

public class PKaMetalIons {

    /**
     * Created afresh by every charge distribution run, so the getters that read it throw before
     * the first run.
     */
    PKaLargeModel pKaL;
    private Molecule mol;
    /**
     * Atomic numbers, matched against the first column of the pKa table.
     */
    static final int Ga = 31;
    static final int Fe = 26;
    static final int Al = 13;
    static final int In = 49;
    static final int Tl = 81;
    static final int S = 16;

    /**
     * Default pH range 0 to 14 in steps of 0.5; copied into each new model when a calculation
     * starts.
     */
    double pHL = 0.0;
    double pHU = 14.0;
    double pHStep = 0.5;

    boolean criticalErrorFlag = false;
    /**
     * Set by every table lookup; true when the atom had no row and the first row was used.
     */
    boolean missingMetalParameter;

    /*   pKa UNITS!     Acidic stepwise pKa values */
    private final double[][] pKa =new double[][]{
            //Atno,   pKa1,pKa2,  pKa3,  pKa4,  pKa5,...
            {Ga,     3.09,  3.55,  4.4,   6.05},
            {Fe,     2.68,  3.73,  6.33,  9.35},
            {Al,     5.46,  4.58,  5.7,   7.75},
            {In,     4.49,  4.07,  4.58,  9.42},
            {Tl,     1.11,  1.2,   1.73,  11.45},
            {S,      6.9,   13.8}

    };     

    /**
     * Returns with the corresponding pKa values.
     * @return the pKa values.
     */
    public double[] getMetalIonpKaValues() {
        // Uses only the first atom of the molecule, so the molecule must hold at least one atom.
        return getpKaValue(mol);
    }

    /**
     * Set the molecule for calculation.
     * @param mol the molecule.
     */
    public void setMolecule(Molecule mol){
        this.mol = mol;
    }

    /**
     * The calculation of  metal ion charge distribution.
     */
    public void calcMetalIonChargeDistribution(){
            // A new model replaces the previous one, so earlier distributions are discarded.
            initCalc();
            pKaL.setMolecule(mol);
            pKaL.calcMetalIonChargeDistribution(getpKaValue(mol));

    }

    /**
     * The calculation of metal ion macrospecies distribution.
     */
    public void calcMacroSpeciesDistribution() {
        // Reruns the charge distribution, so the macrospecies result always matches the current pH
        // settings.
        calcMetalIonChargeDistribution();
        pKaL.calcMacroSpeciesDistribution();
    }

     /**
      * Returns with the number of species.
      * @return the species count.
      */
    public int getMicroSpecCount(){
        // Returns the macrospecies count from the current model.
        return getMacroSpeciesCount();
    }

    /**
     * Returns with the macrospecies distribution.
     * @return the distribution.
     */
    public double[][] getMacroSpeciesDistribution() {
        return pKaL.getMacroSpeciesDistribution();
    }

    /**
     * Return with the pH points.
     * @return the points.
     */
    public double[] getpHPoints() {
        return pKaL.getpHPoints();
    }

     /**
      * Returns with the critical error flag.
      * @return the critical error flag.
      */
    public boolean getCriticalErrorFlag() {
        return criticalErrorFlag;
    }

    /**
     * Finds the row of the given atomic number in the pKa table.
     * If there is no such row, the first row is used and the missing parameter flag is set.
     * @param pc the atomic number.
     * @return the pKa values
     */
    private double[] getpKa(int pc){

        int row=0;
        // Rows differ in length: sulfur has two values, the metals four.
        int L = pKa.length;
        boolean find =false;
        missingMetalParameter=false;
        for(;row<L && !find;row++)
                if (pKa[row][0] == pc) find=true;
        // Unknown atoms fall back to the gallium row and set the missing parameter flag.
        if(! find){
            row=0;
            missingMetalParameter=true;
        } else {
            row--; // the loop steps past the matching row
        }

        // Copies the row without its leading atomic number; for Fe this gives {2.68, 3.73, 6.33,
        // 9.35}.
        L = pKa[row].length-1;
        double x[]= new double[L];
        for(int i=0;i<L;i++) x[i]=pKa[row][i+1];
        return x;
    }

    /**
     * Returns with the pKa values belonging to the first atom of the molecule.
     * @param m the molecule.
     * @return the pKa
     */
    private double[] getpKaValue(Molecule m){
            return getpKa(m.getAtom(0).getAtno());
    }

      /**
       * Set the main pH parameters in a quick way.
       * @param pHL the lower bound of pH range.
       * @param pHU the upper bound of pH range.
       * @param pHStep the pH step.
       */
    public void setPhParameters(double pHL, double pHU, double pHStep) {
        // Takes effect only at the next calculation, since the running model was given the old
        // values.
        this.pHL=pHL;
        this.pHU=pHU;
        this.pHStep=pHStep;
    }

    /**
     * Initialize parameters of calculation.
     */
    private void initCalc() {
        criticalErrorFlag = false;
        pKaL = new PKaLargeModel();

        pKaL.setpHL(pHL);
        pKaL.setpHU(pHU);
        pKaL.setpHS(pHStep);
    }

 /**
  * Returns with the species count.
  * @return the species count.
  */
 private int getMacroSpeciesCount() {
       
        return pKaL.getMacroSpeciesCount();
    }

}

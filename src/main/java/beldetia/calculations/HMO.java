/*
 * Computes Hückel molecular orbitals for the conjugated atoms of a molecule, and from them
 * per-atom pi charges, pi charge densities and a total pi energy. setHMOVariables must run first,
 * because it fixes the atom count, the list of participating atoms, the connection table with
 * hydrogen neighbours, the per-atom group codes and the matrix dimension that every later step
 * reads. calcHMO then numbers the participating atoms from 1 and gives each a core charge and a pi
 * electron count. It fills the matrix with Coulomb terms on the diagonal and resonance terms
 * between bonded pairs, reduces it to tridiagonal form and diagonalises it by implicit-shift QL.
 * Orbitals are sorted, filled from the largest eigenvalue, and squared coefficients give densities
 * that are subtracted from the core charges. There are two parameter schemes: a standard one using
 * the HCol and Kres tables, and an incremental one driven by element, neighbour count, group code,
 * charge state and parameter set.
 */
package beldetia.calculations;

import beldetia.core.calculations.LonePairCounter;
import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.util.moleculeutil.ConnectionTableUtil;

/** This class can be used to calculate hueckel molecular orbitals and electron densities.
 */
public class HMO { 
	/**
	 * Replaced by a new counter on each isUnSaturatedAtom call that gets past its bond and charge
	 * tests.
	 */
	LonePairCounter LPc;
	private double P1;
	private double P2;
	private double P3;
	private double P4;
	/**
	 * Resonance-structure generator, used only inside generateResStructure.
	 */
	private Tautomerization res;
	/**
	 * Recomputes the group codes after mol is switched to a chosen resonance structure.
	 */
	private PolarGroups pg;
	private Charge chg;
	
    
    /** the Hueckel matrix */
	private double[][] a;
	
 
    /** eigenvectors */
    public double[][] EigenVector;
    
    /** eigenValue */
    private double[]    real;
    /**
     * Eigenvalues moved to 0-based indexing in descending order; null until setEigenValue runs.
     */
    private double[]    EigenValue;
    
	private int[]      hyperC;
	/**
	 * Group code per molecule atom, copied in setHMOVariables and rebuilt after a resonance
	 * switch; codes such as NO2, ARNO2, CYANO and the isChargeOne set select special parameters.
	 */
	private int[]      carboxy;
	/**
	 * Partner atom index per atom as given by Aza.calculate, or -1 when there is none; isDoubleAza
	 * reads the bond to that partner.
	 */
	private int[]      azaA;
	/**
	 * Pi electrons donated by each atom, indexed by map index starting at 1; slot 0 is unused.
	 */
	private int[]      electrons;
	 /** charges */
    private double[]   qh;
    
    /** pi electron densities for each atom */ 
    private double[]   pic;
    
    /** pi charge densities for each atom */ 
    private double[]   piCdens;
    
    /** sigma charges for each atom */ 
    private int[]   sigmaC;
    
    /** maps atom indices to Hueckel matrix indices (0: atom is not in the delocalized system) */
	public int[]       map; 
	/**
	 * 1-based diagonal and off-diagonal buffers for the tridiagonal solver; d ends up holding the
	 * eigenvalues.
	 */
	private double[]   d;
	private double[]   e; 
   
    
    /** energylevels: 1: HOMO 2: LUMO 3: BONDING 4: NON-BONDING 5: ANTIBONDING*/
    public int[]  orbType;
	/**
	 * Electrons placed in each sorted orbital (0, 1 or 2), 1-based.
	 */
	private int[]        moe;
    /** the number of electrons */
    int ne=0;
    
    /** the number of electrons in the conjugated system */
    public int      islandECount= -1;
    
    /** the number of atoms in the conjugated system */
    public int      islandACount= -1;
    
    /** the charge of the conjugated system */
    public int      islandChg=0;
    /**
     * Set when the last two electrons are split over a degenerate pair of orbitals.
     */
    boolean radical=false;
    boolean takeResonance=false;
    /**
     * True when generateResStructure switched mol to another resonance structure; calcHMO then
     * points mol back at oMol.
     */
    boolean resCalculated;
    boolean allowResParam=false;
    protected Molecule mol;
    /**
     * Holds the molecule to restore after a step that replaces or modifies mol.
     */
    protected Molecule oMol;
    protected Molecule resMol;
    boolean standardHMO=false;
    /** sum of pi energy level energies*/
    public double  piEnergy;
   
    private boolean simpleHMO=true;

    /** whether the calculation can be performed */
    protected boolean calcStatus=true;
    /**
     * The value 1 selects charge density increments, and any other value selects ENu increments in
     * setSecularDeterminant; getHHResInc and the neighbour step of getHeteroIncrement instead test
     * for exactly 2.
     */
    private int ParamSet=1;
	
	
	/** charge state of the conjugated system before HMO calculation */
	int chgIsland;
	/**
	 * Counts of positively and negatively charged participating atoms; only the incremental path
	 * records them.
	 */
	int initChgP;
	int initChgN;
	/**
	 * Values of chgIsland. It stays UNCHARGED unless only one charge sign is present or a
	 * resonance structure decides the state.
	 */
	final int UNCHARGED = 0;
	final int CHARGED = 2;
	final int NEGATIVE = -1;
	final int POSITIVE = 1;

    /** atoms of the molecule */
    private MolAtom[] atomArray;

    /** number of dummy electrons added to molecule in standard HMO calculation */
	private int eCorrection=0;
	
    /** number of dummy atoms added to molecule in standard HMO calculation */
    private int aCorrection=0;
    
	/**
	 * Molecule atom indices forming the delocalized system; an atom takes part when
	 * getSphereAtomIndex finds it here.
	 */
	private int[] sa;
	/**
	 * Neighbour lists per atom; entries at or above MOLATOMS are treated as hydrogens and skipped
	 * wherever a heavy atom is needed.
	 */
	private int[][] cHtab;
    
    /**
     * Per-atom energy terms added to piEnergy after diagonalisation; initCalc resets them to zero.
     */
    double[] singleAtomE;

    
    /**
     * Order of the Hückel matrix; it must be at least the number of participating atoms, since map
     * indices run from 1 up to that count.
     */
    private int maxDelocLength;
    
    /**
     * Number of atoms handled; arrays indexed by molecule atom have this length.
     */
    private int MOLATOMS;
	/**
	 * Codes stored in orbType; printResult and getHOMOLevel compare against them.
	 */
	public final int HOMO = 1;
    public final int LUMO = 2;
    public final int BONDING = 3;
    public final int NONBONDING = 4;
    public final int ANTIBONDING = 5;
   
    /**
     * nelectrons and natoms are totals kept only by setStandardSigmaSceleton.
     */
    int nelectrons;
    int natoms;
    /**
     * Sign code of the island charge in standard mode, passed on through islandChg.
     */
    int netcharge;
    int actEcount;
    int addedchg;
    double actFGValue; 
    /**
     * Group codes compared against carboxy; isChargeOne and isEWDgroup use several of the same
     * values as bare numbers.
     */
    private final int RNO=1200;
    private final int ARNO2=1300;
    private final int CONH2=200;
    private final int NO2=100;
    private final int RNHSO2=800;
    private final int CARBOXYL=300;
    private final int CYANO=400; 
    /**
     * ENu parameters: resonance holds C–X and N–N resonance terms and coulomb holds nitrogen and
     * oxygen Coulomb increments; the case in getCHResIncENu, getColumbIncENu or getHHResInc picks
     * the index.
     */
    final double[] resonance={1.8,1.2,0.9,1.0,1.6,0.9};
    final double[] coulomb={1.6,1.5,1.8,0.7,1.0};
    /**
     * When set, an sp3 carbon neighbour raises a carbon's Coulomb term by 1.0 instead of 0.245.
     */
    boolean   enuCalc=false;
    
    
    /** resonance integral parameters; rows and columns follow the atom types used in getKres */
    double[][] Kres = {
      { (1.0),           (0.73),          (1.02),         (0.89),          (1.06),        (0.66),        (0.52),          (0.75),         (0.77),         (0.76),        (0.81),        (0.69),        (0.62)},
      { (0.73),          (0.87),          (0.66),         (0.53),          (0.6),         (0.35),        (0.26),          (0.57),         (0.53),         (0.54),        (0.51),        (0.44),        (0.41)},
      { (1.02),          (0.66),          (1.09),         (0.99),          (1.14),        (0.8),         (0.65),          (0.72),         (0.78),         (0.81),        (0.83),        (0.78),        (0.77)},
      { (0.89),          (0.53),          (0.99),         (0.98),          (1.13),        (0.89),        (0.77),          (0.43),         (0.55),         (0.64),        (0.68),        (0.73),        (0.80)},
      { (1.06),          (0.60),          (1.14),         (1.13),          (1.26),        (1.02),        (0.92),          (0.65),         (0.75),         (0.82),        (0.84),        (0.85),        (0.88)},
      { (0.66),          (0.35),          (0.80),         (0.89),          (1.02),        (0.95),        (0.94),          (0.24),         (0.31),         (0.39),        (0.43),        (0.54),        (0.70)},
      { (0.52),          (0.26),          (0.65),         (0.77),          (0.92),        (0.94),        (1.04),          (0.17),         (0.21),         (0.22),        (0.28),        (0.32),        (0.51)},
      { (0.75),          (0.57),          (0.72),         (0.43),          (0.65),        (0.24),        (0.17),          (0.64),         (0.62),         (0.52),        (0.61),        (0.40),        (0.34)},
      { (0.77),          (0.53),          (0.78),         (0.55),          (0.75),        (0.31),        (0.21),          (0.62),         (0.63),         (0.58),        (0.65),        (0.48),        (0.35)},
      { (0.76),          (0.54),          (0.81),         (0.64),          (0.82),        (0.39),        (0.22),          (0.52),         (0.58),         (0.63),        (0.65),        (0.60),        (0.55)},
      { (0.81),          (0.51),          (0.83),         (0.68),          (0.84),        (0.43),        (0.28),          (0.61),         (0.65),         (0.65),        (0.68),        (0.58),        (0.52)},
      { (0.69),          (0.44),          (0.78),         (0.73),          (0.85),        (0.54),        (0.32),          (0.40),         (0.48),         (0.60),        (0.58),        (0.63),        (0.59)},
      { (0.62),          (0.41),          (0.77),         (0.80),          (0.88),        (0.70),        (0.51),          (0.34),         (0.35),         (0.55),        (0.52),        (0.59),        (0.68)}};
    
    	/**
    	 * Holds the same values as Kres.
    	 */
    	double[][] KresPlus = {
      { (1.0),           (0.73),          (1.02),         (0.89),          (1.06),        (0.66),        (0.52),          (0.75),         (0.77),         (0.76),        (0.81),        (0.69),        (0.62)},
      { (0.73),          (0.87),          (0.66),         (0.53),          (0.6),         (0.35),        (0.26),          (0.57),         (0.53),         (0.54),        (0.51),        (0.44),        (0.41)},
      { (1.02),          (0.66),          (1.09),         (0.99),          (1.14),        (0.8),         (0.65),          (0.72),         (0.78),         (0.81),        (0.83),        (0.78),        (0.77)},
      { (0.89),          (0.53),          (0.99),         (0.98),          (1.13),        (0.89),        (0.77),          (0.43),         (0.55),         (0.64),        (0.68),        (0.73),        (0.80)},
      { (1.06),          (0.60),          (1.14),         (1.13),          (1.26),        (1.02),        (0.92),          (0.65),         (0.75),         (0.82),        (0.84),        (0.85),        (0.88)},
      { (0.66),          (0.35),          (0.80),         (0.89),          (1.02),        (0.95),        (0.94),          (0.24),         (0.31),         (0.39),        (0.43),        (0.54),        (0.70)},
      { (0.52),          (0.26),          (0.65),         (0.77),          (0.92),        (0.94),        (1.04),          (0.17),         (0.21),         (0.22),        (0.28),        (0.32),        (0.51)},
      { (0.75),          (0.57),          (0.72),         (0.43),          (0.65),        (0.24),        (0.17),          (0.64),         (0.62),         (0.52),        (0.61),        (0.40),        (0.34)},
      { (0.77),          (0.53),          (0.78),         (0.55),          (0.75),        (0.31),        (0.21),          (0.62),         (0.63),         (0.58),        (0.65),        (0.48),        (0.35)},
      { (0.76),          (0.54),          (0.81),         (0.64),          (0.82),        (0.39),        (0.22),          (0.52),         (0.58),         (0.63),        (0.65),        (0.60),        (0.55)},
      { (0.81),          (0.51),          (0.83),         (0.68),          (0.84),        (0.43),        (0.28),          (0.61),         (0.65),         (0.65),        (0.68),        (0.58),        (0.52)},
      { (0.69),          (0.44),          (0.78),         (0.73),          (0.85),        (0.54),        (0.32),          (0.40),         (0.48),         (0.60),        (0.58),        (0.63),        (0.59)},
      { (0.62),          (0.41),          (0.77),         (0.80),          (0.88),        (0.70),        (0.51),          (0.34),         (0.35),         (0.55),        (0.52),        (0.59),        (0.68)}};
	/**
	 * Standard-scheme Coulomb parameters, using the same type index as Kres: 0 C, 1 B, 2 and 3 N
	 * with one or two versus more connections, 4 and 5 O with one versus more, 6 F, 7 Si, 8 and 9
	 * P, 10 and 11 S, 12 Cl.
	 */
	double[] HCol={(0),(-0.45),(0.51),(1.37),(0.97),(2.09),(2.71),(0),(0.19),(0.75),(0.46),(1.11),(1.48)};

	public HMO() {
		
	}
	
	/**
	 * Only stores the molecule; setHMOVariables must still run before calcHMO.
	 */
	public HMO(Molecule m) {
		 mol = m;	
	}

	/**
	 *  Method to set the molecule which is going to be examined
	 *<p>@param m the molecule
	 */
	public void setMolecule(Molecule m) {
		mol = m;
	}

	/**
	 * True sends initCalc down the standard skeleton and the HCol/Kres matrix; false uses the
	 * incremental parameters.
	 */
	protected void setStdHMOCalc(boolean stdHMO) {
		standardHMO = stdHMO;
	}
	
	protected void setTakeResonance(boolean takeRes) {
		takeResonance = takeRes;
		takeResonance = false;
	}
	
	protected void setENuCalc(boolean enuc) {
		enuCalc = enuc;
	}
	
	// reduces the symmetric matrix to tridiagonal form (indices start at 1)
	private void transformMatrix (double[][] a,double[] d,double[] e)	{

				int l;
				int N = a[0].length-1;
          double f,g,h,hh,scale;

          for (int i=N; i>=2; i--)		{
            l=i-1;
           	h=0.0;
            scale=0.0;
            // For i==2 there is nothing below the subdiagonal to remove, so the element is copied
            // straight into e.
            if (l > 1) {
                    for (int k=1; k<=l; k++)
                            scale +=  Math.abs(a[i][k]);
                    // A zero row needs no reflection, and skipping it avoids dividing by a zero
                    // scale.
                    if (scale == 0.0)
                            e[i]=a[i][l];
                    else {
                            // Scaling by the row's absolute sum keeps h, the squared norm, away
                            // from overflow and underflow.
                            for (int k=1; k<=l; k++)	{
                                    a[i][k] = a[i][k]/scale;
                                    h += a[i][k]*a[i][k];
                            }
                            f = a[i][l];
                            // g takes the sign opposite to f, so f-g adds magnitudes instead of
                            // cancelling.
                            g = f >= 0 ? -Math.sqrt(h) : Math.sqrt(h);
                            e[i]=scale*g;
                            h -= f*g;
                            a[i][l] = f-g;
                            f=0.0;
                            for (int j=1; j<=l; j++) {
                                    a[j][i] = a[i][j]/h;
                                    g = 0.0;
                                    for (int k=1; k<=j; k++)
                                            g += a[j][k]*a[i][k];
                                    for (int k=j+1; k<=l; k++)
                                            g += a[k][j]*a[i][k];
                                    e[j] = g / h;
                                    f += e[j]*a[i][j];
                            }
                            hh = f/(h+h);
                            for (int j=1; j<=l; j++) {
                                    f = a[i][j];
                                    e[j] = g = e[j] - hh*f;
                                    for (int k=1; k<=j; k++)
                                            a[j][k] -= (f*e[k]+g*a[i][k]);
                            }
                    }
            }
						else
								e[i]=a[i][l];
						// d[i] holds h for now; zero marks a row with no reflection, which the
						// accumulation pass below tests before using it.
						d[i]=h;
          }

					d[1]=0.0;
					e[1]=0.0;

          // Accumulates the reflections into a; each finished row has its diagonal moved into d,
          // and its row and column reset to identity.
          for (int i=1; i<=N; i++) {
            l=i-1;
						if (d[i] != 0) {
               for (int j=1; j<=l; j++) {
               	g=0.0;
                 for (int k=1; k<=l; k++)
                    g += a[i][k]*a[k][j];
                 for (int k=1; k<=l; k++)
                    a[k][j] -= g*a[k][i];
               }
						}
						d[i]=a[i][i];
						a[i][i]=1.0;
						for (int j=1; j<=l; j++) a[i][j]=a[j][i]=0.0;
          }
	}

	/**
	 * Method to set the parameter set to be used in HMO calculations.<br>
	 * ParamSet==1 - charge density parameters<br>
	 * ParamSet==2 - ENu parameters<br>
	 *@param paramType 1: charge density parameters, 2: ENu parameters
	 */
	public void setRequiredParameterType(int paramType)	{
		ParamSet=paramType;
	}

	/**
	 *Method to set flag of type of hueckel matrix calculation (HMOPredict or simple HMO calculation)
	 */
	
	public void setHMOCalcType(boolean calcType)	{
		simpleHMO = calcType;
	}

	/**
	 * Must be called before calcHMO. It copies the first atoms entries of sphereA, hpc and carb,
	 * so each array needs at least that length, and builds the connection table and aza partners
	 * from mol. atomArray keeps this molecule's atoms; later steps read charges through it and
	 * bonds through the mol field.
	 */
	public void setHMOVariables(int atoms,Molecule mol,int[] sphereA,int mdl, int[] hpc,int[] carb) {
		atomArray=mol.getAtomArray();  
		cHtab = ConnectionTableUtil.createCHTable(mol);
		MOLATOMS=atoms;
		 hyperC=new  int[MOLATOMS];
		carboxy=new  int[MOLATOMS];
		sa=new int[MOLATOMS];
		azaA=Aza.calculate(mol);
		
		for (int i=0; i<MOLATOMS; i++)	{
			sa[i]=sphereA[i];
			hyperC[i]=hpc[i];
			carboxy[i]=carb[i];
		}
		maxDelocLength=mdl;
	}	
	/**
	 * Method for <b> setting added charge </b> for HMO calculation
	 * @param adchg the added charge value
	 */
	public void setAddedCharge(int adchg)
	{
		addedchg = adchg;
	}
	
	private int getNetIslandCharge() {
		return netcharge;
	}

	/**
	 * Allocates the matrix and numbers the participating atoms in molecule order into map, then
	 * works out the charge state and builds electron counts and matrix. Example: with atoms 4, 0
	 * and 7 in sa, map becomes 0→1, 4→2, 7→3 and 0 everywhere else.
	 */
	private void initCalc(Molecule m) {
		int size=maxDelocLength;
	
		a=new double[size+1][size+1];
		map = new int[MOLATOMS];
		int k=1;
		piEnergy=0.0;
		int nchg=0;
		int pchg=0;
		chgIsland=UNCHARGED;
		resCalculated=false;
		singleAtomE=new double[MOLATOMS];
			for (int i=0;i<MOLATOMS;i++) {
				singleAtomE[i]=0.0;
				if (getSphereAtomIndex(i)!=-1) {
				  map[i]=k;
				  k++;
				  //resonant structure generation 
					int chg=atomArray[i].getCharge();
					if (chg<0) nchg++;
					if (chg>0) pchg++;
				}
			}
			// Standard mode keeps only the net sign: two negative atoms and one positive give
			// NEGATIVE.
			if (standardHMO) {
				if (pchg==nchg) netcharge=0;
				else if (nchg>pchg) netcharge=NEGATIVE;
				else if (pchg>nchg) netcharge=POSITIVE;
			}
			if (!standardHMO)
			{
				
				this.initChgP = pchg;
				this.initChgN = nchg;
				
				// Mixed signs may start the resonance search, while a single sign sets chgIsland
				// directly; that state switches several increment tables when takeResonance or
				// allowResParam is on.
				if (nchg!=0 || pchg!=0) {
					if (nchg!=0 && pchg!=0 ) {
						if (takeResonance) generateResStructure();
					} else {
						if (nchg>pchg) chgIsland=NEGATIVE;
						else if (pchg>nchg) chgIsland=POSITIVE;
					}
				}
			}
			// k is one past the last map index, i.e. the participating atom count plus one.
			setCalcStatus(k);
			if (calcStatus) {
				// The skeleton must come before the matrix because it fills electrons and sigmaC.
				// The standard variant may clear map entries, and such atoms then write into row
				// or column 0, which the solver never reads.
				if (!standardHMO) {
					setSigmaSceleton();
					setSecularDeterminant();
				} else {
					setStandardSigmaSceleton();
					setStandardSecularDeterminant();
				}
			}  else
					this.setFinishInfo();
		 
	}
	
	/**
	 * Leaves zero-filled arrays so that readers of electrons and sigmaC still find arrays when no
	 * matrix was built.
	 */
	private void setFinishInfo()
	{
		electrons = new int[this.MOLATOMS];
		sigmaC = new int[this.MOLATOMS];
	}
	
	/**
	 * True when any heavy neighbour of ai is also a participating atom.
	 */
	private boolean isDelocNbExist(int ai)
	{   
		
		for (int i = 0; i<cHtab[ai].length; i++)
		{
			int nb = cHtab[ai][i];
			if (nb<MOLATOMS && getSphereAtomIndex(nb)!=-1 )
			return true;
			
		}
		return false;
	}
	
	protected boolean isNewResStrucGenerated()
	{
		return resCalculated;
	}
	
	protected Molecule getNewResStruct()
	{
		return resMol;
	}
	
	/**
	 * Looks for a resonance structure with fewer charged participating atoms. The original is
	 * cloned into oMol first, and each exit that gives up switches mol to that clone. The search
	 * is capped at 200 structures, and map, built on the original, is applied to each structure's
	 * atom indices.
	 */
	private void generateResStructure()
	{
		
		oMol = mol.cloneMoleculeWithDocument();
		mol.dearomatize();
		mol.aromatize(2);
		int H = a.length-1;
		res = new Tautomerization();
		res.setMolecule(mol);
		res.setSymmetryFiltering(false);
		res.setImplicitizeFlag(false);
		res.setResonantCalc(true);
		res.setMajorResonantCalc(true);
			res.setMaxSpeciesCount(200);
		res.setCanReso(true);
		res.createDACouples();
		res.setResChargeCalc(false);
		res.setImplicitizeFlag(true);
		int resCount = res.getTCount();
		res.setCanReso(false);
		// A single structure leaves nothing to choose.
		if (resCount==1)
		{
			resCount=0;
			mol = oMol;
			return;
		}
		int c = 0;
		int minChg=1000;
		int minInd=-1;
		int minChgP = 0;
		int minChgN = 0;
		for (int i=0; i< resCount; i++)
		{
			mol=res.getTMolecule(i);
			int nchg=0;
			int pchg=0;
			c = 0;
			int radCount = 0;
			for (int j=0; j <this.MOLATOMS; j++)
			{
				
				if (map[j]!=0)
				{
					MolAtom a = mol.getAtom(j);
					int chg = a.getCharge();
					radCount+=a.getRadicalCount();
					if (chg!=0)
					{
						c++;
						if (chg<0) nchg++;
						else pchg++;
					}
				}
			}
			// Only radical-free structures qualify and the test is strict, so the first of equally
			// charged structures wins; counts 2, 0, 0 pick structure 1.
			if (c<minChg && radCount==0) 
			{
				minChg=c;
				minInd = i;
				minChgP = pchg;
				minChgN = nchg;
			}
			
		}
		if (minInd!=-1)
		{
			// If the best structure still carries both signs, the original is kept and the island
			// is marked CHARGED.
			if (minChgP!=0 && minChgN!=0)
			{
				mol=oMol;
				chgIsland=CHARGED;
				return;
			}
			if (minChgN>minChgP) chgIsland=NEGATIVE;
			else if (minChgP>minChgN) chgIsland=POSITIVE;
			else if (minChgP==minChgN) chgIsland=UNCHARGED;
			mol=res.getTMolecule(minInd);
		
			// atomArray, cHtab and carboxy are rebuilt because every later parameter lookup reads
			// them and must see the chosen structure.
			mol.aromatize(1);
			atomArray=mol.getAtomArray();
			cHtab = ConnectionTableUtil.createCHTable(mol);
			pg = new PolarGroups(mol);
			pg.setGroups();
			for (int i=0; i<this.MOLATOMS; i++)
				carboxy[i]=pg.carboxy[i];
				
			resCalculated=true;
		 resMol=mol.cloneMoleculeWithDocument();
			
		}
		else 
			mol=oMol;
	}

	/**
	 * Returns the HCol value for an isolated atom and sets actEcount to 2 when the atom donates a
	 * pair. Cationic N, O, P and S, like unlisted elements, return 0.0 with actEcount 0; a neutral
	 * O gives HCol[5]=2.09 with actEcount 2.
	 */
	private double getSingleAtomColumb_h(int ai) {
		
		MolAtom a = mol.getAtom(ai);
		int pc=a.getAtno();
		a.getImplicitHcount();
		int chg=a.getCharge();
		actEcount=0;
		switch (pc) {

			case  5 :  {
				if (chg<0) actEcount=2;
				return HCol[1];
		    }
		    case  6 : {
		       return HCol[0];
		    }
		    case  7 : {
		    	if (chg<0 || chg==0) {
		    		actEcount=2;	
		    		return HCol[3];
		    	} else return 0.0;	
		    }
		    case  8 : {
		    	 if (chg<0 || chg==0) {
		    	 	actEcount=2;
			       return HCol[5];
		    	 } else return 0.0;
		    }
		    case  9 : {
		    	actEcount=2;
		     return HCol[6];
		    }
		    case 14 : {
		    	if (chg<0) actEcount=2;
		     return HCol[7];
		    }
		    case 15 : {
		    	if (chg<0 || chg==0) {
			    	actEcount=2;
			     return HCol[9];
		    	} else return 0.0;
		    }
		    case 16 : {
		    	if (chg<0 || chg==0) {
		    	actEcount=2;
			     return HCol[11];
		    	} else return 0.0;
		
		    }
		    case 17 : {
		    	actEcount=2;
		     	return HCol[12];
		    }
		    default : {
		     return 0.0;
		    }
		}
		
	}

    /** get the coulomb integral parameter of the given atom */
	private double getCoulomb_h(int ai) {
			// Example: a nitrogen with two connections (bonds plus implicit hydrogens) gets
			// HCol[2]=0.51, and with three it gets HCol[3]=1.37; unlisted elements get 0.0.
			MolAtom a = mol.getAtom(ai);
			int pc=a.getAtno();
		switch (pc) {

			case  5 :  {
				return HCol[1];
		    }
		    case  6 : {
		       return HCol[0];
		    }
		    case  7 : {
		    	 if (isN1(a)) {
		    	return HCol[2];
		    } else return HCol[3];
		    }
		    case  8 : {
		    	 if (isO1(a)) {
			       return HCol[4];
		    } else return HCol[5];
		    }
		    case  9 : {
		     return HCol[6];
		    }
		    case 14 : {
		     return HCol[7];
		    }
		    case 15 : {
		    	 if (isP1(a)) {
			     return HCol[8];
		    } else return HCol[9];
		    }
		    case 16 : {
		    	 if (isS1(a)) {
			     return HCol[10];
		    } else return HCol[11];
		    }
		    case 17 : {
		     return HCol[12];
		    }
		    default : {
		     return 0.0;
		    }
		}
	}

	/**
	 * Connections are explicit bonds plus implicit hydrogens; one or two put nitrogen in the
	 * lower-coordination type.
	 */
	private boolean isN1(MolAtom ai) {
		int impHc=ai.getImplicitHcount();
		int nbc=getNbCount(ai)+impHc;
		int c=ai.getCharge();
		int eCorr=getElectronCorrection();
		int aCorr=getAtomCorrection();
		if (nbc==1) return true;
		else if (nbc==2)  return true;
		else if (nbc==3) return false;
		else return false;
	}

	/**
	 * Only one connection qualifies, as for a carbonyl oxygen; a hydroxyl or ether oxygen has two.
	 */
	private boolean isO1(MolAtom ai) {
		int impHc=ai.getImplicitHcount();
		int nbc=getNbCount(ai)+impHc;
		int c = ai.getCharge();
		int eCorr=getElectronCorrection();
		int aCorr=getAtomCorrection();
		if (nbc==1) return true;
		else return false;	
	}

    private boolean isP1(MolAtom a) {
        int impHc=a.getImplicitHcount();
        int nbc=getNbCount(a)+impHc;
        int c = 0;
        if (nbc==1)  return true;
        else if (nbc==2) return true;
        else return false;
    }

    private boolean isS1(MolAtom a) {
        int impHc=a.getImplicitHcount();
        int nbc=getNbCount(a)+impHc;
         int c = 0;
         if (nbc==1) return true;
        else return false;
    }

    /** get the resonance integral parameter between the two atoms */
	private double getResonant_k(int atom,int ai)	{
			MolAtom a = mol.getAtom(atom);
			int pc=a.getAtno();
		switch (pc) {

			case  5 :  {
				return getKres(1,ai);
		    }
		    case  6 : {
		      return getKres(0,ai);
		    }
		    case  7 : {
		    	 if (isN1(a)) {
			      return getKres(2,ai);
			    } else return getKres(3,ai);
		    }
		    case  8 : {
		    	 if (isO1(a)) {
			      return  getKres(4,ai);
			    } else return getKres(5,ai);
		    }
		    case  9 : {
		     return getKres(6,ai);
		    }
		    case 14 : {
		       return getKres(7,ai);
			}
		    case 15 : {
		    	 if (isP1(a)) {
			      	return getKres(8,ai);
			    } else return getKres(9,ai);
		   }
		   case 16 : {
		    	if (isS1(a)) {
				    return getKres(10,ai);
				} else return getKres(11,ai);
		    }
			case 17 : {
			     return getKres(12,ai);
		    }
			default : {
			     return 1.0;
		    }
		}
	}

	/**
	 * Column lookup for getResonant_k; Kres is symmetric, so for listed elements the order of the
	 * pair does not change the value.
	 */
	private double getKres (int indx, int ai) {
		
		MolAtom other = mol.getAtom(ai);
		int pc_other=other.getAtno();
		 switch (pc_other) {
			case 5: {
					return Kres[indx][1];
		    }
		    case 6: {
					return Kres[indx][0];
		    }
		    case 7: {
		    	if (isN1(other)) {
		      		return Kres[indx][2];
		    	} else return Kres[indx][3];
		    }
		    case 8: {
		    	if (isO1(other)) {
		      		return Kres[indx][4];
		    	} else return Kres[indx][5];
		    }
		    case 9: {
			   	return Kres[indx][6];
		    }
		    case 14: {
					return Kres[indx][7];
		    }
	 	    case 15: {
		    	if (isP1(other)) {
		      		return Kres[indx][8];
		    	} else return Kres[indx][9];
		    }
		    case 16: {
		    	if (isS1(other)) {
		      		return Kres[indx][10];
		    	} else return Kres[indx][11];
		    }
			case 17: {
			    	return Kres[indx][12];
		    }
			default: {
	 		    return 0.0;
		    }
		  }
	}

	/**
	 * Scans the atom's own bonds; nbc-impHc equals the bond count, so each bond is checked once.
	 */
	private boolean isDBExist(MolAtom a)	{
		
		int impHc=a.getImplicitHcount();
		int nbc=getNbCount(a)+impHc;
		for (int i=0;i<nbc-impHc;i++)
		{
			if (a.getBond(i).getType()>MolBond.SINGLE)  return true;
		}
		return false;
	}
	
    private int  getNbCount(MolAtom a)	{
     	 return a.getBondCount();
    }
	
	/**
	 * Standard-scheme matrix: a nitro override from setColNO2Value or setResNO2Value wins,
	 * otherwise HCol and Kres apply. Each bonded pair is visited from both ends and writes both
	 * triangles, but only the lower one reaches the solver.
	 */
	private void setStandardSecularDeterminant()	{
		
		for (int i=0; i<MOLATOMS; i++)	{
			if (getSphereAtomIndex(i)!=-1) {
				double ci = setColNO2Value(i);
				if (Double.isNaN(ci))
				ci=getCoulomb_h(i);
					a[map[i]][map[i]]=ci;
			
				int n = cHtab[i].length;
				for (int w=0; w<n; w++) {
					int nb = cHtab[i][w];
					if (nb<MOLATOMS && getSphereAtomIndex(nb)!=-1) {
						double ri_nb = setResNO2Value(i,nb);
						if (Double.isNaN(ri_nb))
							ri_nb=getResonant_k(i,nb);
						a[map[i]][map[nb]]=ri_nb;
					}
				}
			}
		}
	}
	
	/**
	 * NaN means no override. Two nitro atoms give 1.67, and exactly one nitro atom with a carbon
	 * in the pair gives 1.2, as for a ring carbon bonded to the nitro nitrogen.
	 */
	private double setResNO2Value(int i, int nb) {
		int ti = carboxy[i];
		boolean tiOk = false;
		int tnb = carboxy[nb];
		boolean tnbOk = false;
		if (ti==ARNO2 || ti==NO2) tiOk=true;
		if (tnb==ARNO2 || tnb==NO2) tnbOk=true;
		if (tiOk && tnbOk) return 1.67;
		if ((!tiOk && !tnbOk) || (!getSymbol(i).equals("C") && !getSymbol(nb).equals("C"))) return Double.NaN;
		return 1.2;
	}
	
	/**
	 * Diagonal override: 1.4 on the oxygen and 2.2 on the nitrogen of an ARNO2 group, 0.11 on a
	 * carbon next to any nitro atom, NaN otherwise. Atoms coded NO2 fall through to the carbon
	 * test, so they get no override themselves.
	 */
	private double setColNO2Value(int i) {
		
		if (carboxy[i]==ARNO2)
		{
			if (getSymbol(i).equals("O")) return 1.4;
 			else if (getSymbol(i).equals("N")) return 2.2;
		} else 
		{
			if (getSymbol(i).equals("C") && isARNO2NbExist(i)) return 0.11;
		}
		return Double.NaN;
	}
	
	/**
	 * True when any heavy neighbour is coded ARNO2 or NO2.
	 */
	private boolean isARNO2NbExist(int ai)
	{
		for (int i = 0; i<cHtab[ai].length; i++)
		{
			int nb = cHtab[ai][i];
			if (nb<MOLATOMS && (carboxy[nb]==ARNO2  || carboxy[nb]==NO2))
			return true;
		}
		return false;
	}

	/**
	 * Incremental-scheme matrix: the diagonal is a heteroatom or substituent increment, and each
	 * off-diagonal depends on the bond's element pair, with nitro overrides first as in the
	 * standard scheme.
	 */
	private void setSecularDeterminant()
	{
		double ci = 0.0;
		double ri=0.0;
		for (int i=0; i<MOLATOMS; i++) {
			if (getSphereAtomIndex(i)!=-1) {
				ci = setColNO2Value(i);
				if (Double.isNaN(ci))
					ci = getHeteroIncrement(i);
				a[map[i]][map[i]]=ci;
				int n = cHtab[i].length;
				for (int w=0; w<n; w++) {
					int nb = cHtab[i][w];
					if (nb<MOLATOMS && getSphereAtomIndex(nb)!=-1) {
						ri = setResNO2Value(i,nb);
						if (Double.isNaN(ri))	{
							// With at least one carbon, a C–X bond takes the heteroatom's
							// increment whichever end is i. A C–C bond gets 0.7 next to an sp3
							// carbon, 3.0 when triple and 1.0 otherwise; pairs without carbon go
							// to getHHResInc.
							if (getSymbol(nb).equals("C") || getSymbol(i).equals("C")) {
								if ( !getSymbol(nb).equals("C") ) {
									if (ParamSet==1)
										ri=getCHResIncCDens(nb);
									else
										ri=getCHResIncENu(nb);
								} else if ( !getSymbol(i).equals("C") ) {
										if (ParamSet==1)
											ri=getCHResIncCDens(i);
										else
											ri=getCHResIncENu(i);
								} else
									if (isHyperCRes(nb,i)) ri=0.7;
									else
										if (isTripleBond(nb,i)) ri=3.0;
										else
											ri=1.0;
							} else ri=getHHResInc(nb,i);
						}
						a[map[i]][map[nb]]=ri;
					}
				}
			}
		}
	}

	private boolean isHyperCRes(int atom1,int atom2)	{
		if (isHyperC(atom1) || isHyperC(atom2)) return true;
		else return false;
	}

	private boolean isTripleBond(int atom1,int atom2)	{
		if ( getBond(mol,atom1,atom2).getType() == MolBond.TRIPLE ) return true;
		else return false;
	}

	/**
	 * Symbols are concatenated, so each pair is tested in both orders (N and S give "NS"). Only
	 * nb's code is checked for nitro, giving 0.7, or resonance[0]=1.8 with ParamSet 2. Two RNHSO2
	 * atoms give 1.2 for S–O and 0.5 for S–N. Otherwise B–N is 0.8, S–O 1.2, N–N 4.0, resonance[4]
	 * or 1.4, and any other pair 1.0.
	 */
	private double getHHResInc(int nb,int i)	{

		double resInc=0;
		if (carboxy[nb]==ARNO2 || carboxy[nb]==NO2) {
			if (ParamSet==2) resInc=resonance[0];
			else resInc=0.7;
		}
		else if (carboxy[nb]==RNHSO2 && carboxy[i]==RNHSO2) {
			String symb1=getSymbol(nb);
			String symb2=getSymbol(i);
			String bond=symb1+symb2;
			if (bond.equals("SO") || bond.equals("OS")) resInc=1.2;
			else if (bond.equals("SN") || bond.equals("NS")) resInc=0.5;
			else resInc=1;
		}
		else {
			String symb1=getSymbol(nb);
			String symb2=getSymbol(i);
			String bond=symb1+symb2;
			if (bond.equals("BN") || bond.equals("NB")) resInc=0.8;
			else {
				if (bond.equals("SO") || bond.equals("OS")) resInc=1.2;
				else {
					if (bond.equals("NN") && isDiazonium(nb)) resInc=4.0;
					else if (bond.equals("NN") && azaA[nb]!=-1 && isDoubleAza(nb)) resInc=resonance[4];
					else if (bond.equals("NN")) resInc=1.4;
					else resInc=1;
				}
			}
		}
		return resInc;
	}

	
	/**
	 * Heteroatoms take their Coulomb increment from the table chosen by ParamSet. Carbons are
	 * split by neighbour count, hydrogens included: with four neighbours, 1.0 next to a
	 * heteroatom, else the charge density value; a carbon coded 400 gives -0.15; two neighbours
	 * without the ketene pattern give 0.1 when neutral and 1.1 when charged. Other carbons take
	 * the largest neighbour contribution, starting from 0.
	 */
	private double getHeteroIncrement(int atom) {
		double resInc, maxResInc=0;
		int charge=atomArray[atom].getCharge();
		if (!getSymbol(atom).equals("C")) {
			if (ParamSet==1) {
				maxResInc=getColumbIncCDens(atom);
				
			}
			else maxResInc=getColumbIncENu(atom);
			
		} else {
				if ( cHtab[atom].length == 4 ) {
					//CH2 group adjacent to a hetero-atom
					if (isCH2X(atom)) maxResInc=1.0;
					else maxResInc=getColumbIncCDens(atom);
				} else {
					if ( carboxy[atom] == 400 ) {
						//carbon in a cyano (C#N) group
						if (ParamSet==1) maxResInc=-0.15;
						else maxResInc=-0.15;
					} else {
						 //although, alkenyl group and carbonyl increment is counted before by pi-energy level corrections,
						//here a secondary resonance effect is approximated
						if ( cHtab[atom].length == 2 && !this.isKetene(atom,charge)) {
							if (charge==0) maxResInc=0.1;
							else if (ParamSet==1) maxResInc=1.1;
							else maxResInc=1.1;
						} else {
							// Example: a ring CH whose methyl neighbour is a participating atom
							// gets 0.07*3.5=0.245 with enuCalc off, while a plain benzene CH stays
							// at 0.
							for (int i=0; i<cHtab[atom].length; i++)	{
								int nb=cHtab[atom][i];
								if (nb<MOLATOMS) {
									if (!getSymbol(nb).equals("C")) {
										if (ParamSet==2 )  {
											//secondary effect of (Xy) substituent
											charge=atomArray[nb].getCharge();
											if (carboxy[nb]==ARNO2) {
												resInc=0.1*getColumbIncENu(nb);
											} else if (carboxy[nb]==CYANO) resInc=0.1*getColumbIncENu(nb);
											else if (charge!=0) resInc=0.1*getColumbIncENu(nb);
											else if (azaA[nb]!=-1) resInc=0.1*getColumbIncENu(nb);
											else resInc=0.0;
										} else resInc=0.0;
										if (resInc>maxResInc) maxResInc=resInc;
									} else { 
										if (isHyperC(nb)) {
											if (enuCalc) resInc=1.0;
											else resInc	=0.07*3.5;
											if (resInc>maxResInc) maxResInc=resInc;
										} else if (carboxy[nb]==400) {
											// This sets the value to 0.15 directly instead of
											// through the max test, so a later neighbour with a
											// larger contribution can still raise it.
											maxResInc=0.15;
										}
									}
									
								}		
							}
						}
					}	
				}
				
		
		}
		
		return maxResInc;
		
	}
	
	/**
	 * Reads exactly four entries, which relies on the caller having checked that the carbon has
	 * four neighbours; hydrogen entries are skipped.
	 */
	private boolean isCH2X(int atom)	{
		
		for (int i=0; i<4; i++) {
			int nb=cHtab[atom][i];
			if (nb<MOLATOMS) {
				String s = getSymbol(nb);
				if ( !s.equals("C") && !s.equals("H")) return true;
			}
		}
		return false;
	}

    /** method to set parameters for substituents which have prorbitals to account for resonance 
        interaction with alreday delocalized pi electron system 
        by default, these substituents are included in pi system by calculation of energy level
        corrections due to charges on the atoms */
	protected void setAllowedResParameters(boolean arp)	{
			allowResParam=arp;
	}
    	
	/**
	 * Resonance term for a C–X bond, keyed by X's element. For N and O, a set chgIsland with
	 * takeResonance or allowResParam makes the island state decide; otherwise charge, neighbour
	 * count and group code do. A neutral three-neighbour nitrogen gives 1.0, or 0.7 with a
	 * charge-one group code; unlisted elements, phosphorus among them, give 1.0.
	 */
	private double getCHResIncCDens(int atom) {
		double resInc;
		int pc=atomArray[atom].getAtno();
		int n=cHtab[atom].length;
		int c=atomArray[atom].getCharge();
		AtomProperty.Radical x = mol.getAtom(atom).getRadicalValue() ;
		switch (pc)
		{
			case 5:
			{
				resInc=0.7;
				break;
			}
			case 6:
			{
				resInc=1.0;
				break;
			}
			case 7:
			{
				if (chgIsland!=0 && (takeResonance || allowResParam)) {
					switch (chgIsland) {
						case NEGATIVE:  resInc=1.0; break;
						case POSITIVE:  resInc=1.0; break;
						case CHARGED:   resInc=1.0; break;
						default:        resInc=0.7; break;
					}
				}
				else {
					if (c==1) 
					{
						if (this.isDiazonium(atom)) resInc=3.5;
						else if (x != AtomProperty.Radical.NO_RADICAL) resInc=1.0;
						else resInc=2.0;
					}
					else if (n==3) 
					{
						if (isChargeOne(atom)) resInc=0.7;
						else resInc=1.0;
					}
					else
					{
						if (isChargeOne(atom) ) resInc=1.0;
						else if (carboxy[atom]==400) resInc=0.7;
						else resInc=1.0;
					}
				}
				break;
			}	
			case 8:
			{
				if (chgIsland!=0 && (takeResonance || allowResParam)) {
					switch (chgIsland) {
						case NEGATIVE:  resInc=0.8; break;
						case POSITIVE:  resInc=0.8; break;
						case CHARGED:   resInc=0.8; break;
						default:        resInc=0.7; break;
					}
				}
				else {
					if (c==1) resInc=0.8;
					else if (c==-1 ||  n==2) resInc=0.8;
					else if (n==1)
					{
						if (isChargeOne(atom)) resInc=1.0;
						else resInc=1.0;
					}
					else resInc=0.7;
				}
				break;
			}
			case 9:	{ resInc=0.7; break; }
			case 16: { resInc=0.9; break; }
			case 17: { resInc=0.4; break; }
			case 35: { resInc=0.3; break; }
			case 53: { resInc=0.15; break; }
			default : {resInc=1.0; break; }
		}
		return resInc;
	}

	/**
	 * Coulomb counterpart of getCHResIncCDens. Outside the charged-island override a carbon gets
	 * 2.0 when it has an sp3 carbon neighbour, else 0.8. A neutral aromatic nitrogen with three
	 * neighbours and no group code gives 1.5, and a cationic four-neighbour nitrogen not coded 400
	 * gives 0.20; unlisted elements give 0.8.
	 */
	private double getColumbIncCDens(int atom)	{
		double resInc;
		int pc=atomArray[atom].getAtno();
		int n=cHtab[atom].length;
		int c=atomArray[atom].getCharge();
		AtomProperty.Radical x = mol.getAtom(atom).getRadicalValue() ;
		switch (pc)
		{
			case 5:
			{
				resInc=-1.0;
				break;
			}
			case 6:
			{
				
				if (chgIsland!=0 && (takeResonance || allowResParam)) {
					switch (chgIsland) {
						case NEGATIVE:  resInc=0.8; break;
						case POSITIVE:  resInc=0.8; break;
						case CHARGED:   resInc=0.8; break;
						default:        resInc=0.8; break;
					}
				}
				else
				{
					if (isCH3NbExist(atom))
					resInc=2.0; // CH3Nb/N increment
					else
						resInc=0.8;
				}
				break;
			}
			case 7:
			{
				if (chgIsland!=0 && (takeResonance || allowResParam)) {
					switch (chgIsland) {
						case NEGATIVE:  resInc=0.5; break;
						case POSITIVE:  resInc=0.5; break;
						case CHARGED:   resInc=0.5; break;
						default:        resInc=3.0; break;
					}
				}
				else
				{
					if (c==1) 
					{
						if (this.isDiazonium(atom)) resInc=0.3;
						else if (this.isNR4(atom)) resInc=0.20; 
						else if (x != AtomProperty.Radical.NO_RADICAL) resInc=0.5;
						else resInc=2.0;
					}
					else if (c==-1) resInc=0.5; 
					else if (isChargeOne(atom)) 
					{
						if (carboxy[atom]==100 || carboxy[atom]==1300) resInc=2.0;
						else resInc=1.25;
					} else if (carboxy[atom]==400) resInc=1.0; 
					else if (cHtab[atom].length==3 && isAromatic(atom)) resInc=1.5; 
					else resInc=0.5;
				}
				break;
			}	
			case 8:
			{
				if (chgIsland!=0 && (takeResonance || allowResParam)) {
					switch (chgIsland) {
						case NEGATIVE:  resInc=2.0; break;
						case POSITIVE:  if (x != AtomProperty.Radical.NO_RADICAL) resInc=1.0; else resInc=2.5; break;
						case CHARGED:   resInc=1.0; break;
						default:        resInc=3.0; break;
					}
				}
				else
				{
					if (c==1) 
					{
						if (x != AtomProperty.Radical.NO_RADICAL) resInc=1.0;
						else resInc=2.5;
					} else 
					if (n==2) resInc=2.0; 
					else if (n==1)
					{
						if (isChargeOne(atom)) resInc=1.5; 
						else if (c==-1) resInc=2.0; 
						else
							resInc=1.0; 
					}
					else 
						resInc=3.0; 
				}
				break;
			}
			case 9:	{ resInc=3.0; break; } 
			case 16: {
				
				
				if (chgIsland!=0 && (takeResonance || allowResParam)) {
					switch (chgIsland) {
						case NEGATIVE:  resInc=2.0; break;
						case POSITIVE:  resInc=1.5; break;
						case CHARGED:   resInc=1.0; break;
						default:        resInc=0.8; break;
					}
				}
				else
				{
					if (isChargeOne(atom)) 
						resInc=1.5; 
					else if (c==-1)
						resInc=2.0; 
					else
						resInc=1.5;
				}
				break;
			}
			case 17: { resInc=2.0; break; }
			case 35: { resInc=1.5; break; }
			case 53: { resInc=1.0; break; }
			default : {resInc=0.8; break; }
		}
		return resInc;
	}

	/**
	 * True when a heavy neighbour passes isHyperC.
	 */
	private boolean isCH3NbExist(int ai)
	{
		for (int i = 0; i<cHtab[ai].length; i++)
		{
			int nb = cHtab[ai][i];
			if (nb<MOLATOMS &&  isHyperC(nb) )
			return true;
		}
		return false;
		
	}

	/**
	 * A participating carbon with no aromatic bond, no multiple bond, no charge and no lone pair
	 * counts as sp3.
	 */
	private boolean isHyperC(int ai)
	{ 
		if (getSphereAtomIndex(ai)==-1) return false;
		if (getSymbol(ai).equals("C")) {
        MolAtom a = mol.getAtom(ai);
        if (!a.hasAromaticBond() && !this.isUnSaturatedAtom(ai)) return true;
      }
    return false;
	}

/**
 * A multiple bond, a nonzero charge or a lone pair makes the atom unsaturated; lone pairs are
 * recounted for the whole molecule each time the first two tests fail.
 */
private boolean isUnSaturatedAtom(int atom) {
      
      MolAtom ma=mol.getAtom(atom);
      if (isDBbonded(ma)) return true;
      if (ma.getCharge()!=0) return true;
      
      int[] LPCount = new int[MOLATOMS];
      LPc = new LonePairCounter();
      LPCount = LPc.getLonePairCount(mol);
      if (LPCount[atom]!=0) return true;
      return false;
      
    }

private boolean isDBbonded(MolAtom a) {
  for (int i = 0; i < a.getBondCount(); i++) {
    MolBond b = a.getBond(i);
    int t = b.getType();
    // Any type code above SINGLE counts as a multiple bond.
    if (t > MolBond.SINGLE) {
      return true;
    }
  }
  
  return false;
}

	/**
	 * ENu counterpart of getCHResIncCDens, with extra nitrogen cases for aromatic, amine, pyrrole,
	 * aza and pyridine nitrogens. A neutral aromatic two-neighbour nitrogen with no group code or
	 * aza partner gives resonance[5]=0.9, and a non-aromatic three-neighbour nitrogen gives
	 * resonance[2]=0.9.
	 */
	private double getCHResIncENu(int atom) {
	
		double resInc;
		int pc=atomArray[atom].getAtno();
		int n=cHtab[atom].length;
		int c=atomArray[atom].getCharge();
		switch (pc)
		{
			case 5:
			{
				resInc=0.7;
				break;
			}
			case 6:
			{
				resInc=1.0;
				break;
			}
			case 7: {
				if (chgIsland!=0 && (takeResonance || allowResParam)) {
					switch (chgIsland) {
						case NEGATIVE:  resInc=0.2; break;
						case POSITIVE:  resInc=1.0; break;
						case CHARGED:   resInc=1.25; break;
						default:        resInc=0.7; break;
					}
				}
				else
				{
					if (c==1) 
					{
						if (this.isAromatic(atom)) resInc=1.2;
						else if (this.isNR4(atom)) resInc=1.0; 
						else if (isDiazonium(atom))	resInc=1.5;
						else resInc=0.5;
					} else if (c==-1) resInc=0.2; 
					else if (n==3) {
							if (isChargeOne(atom)) {
								if (carboxy[atom]==1300) resInc=resonance[1];
								else resInc =1.0; 
							} else if (isAliAmin(atom)) resInc=resonance[2]; 
							 else if (isPyrrole(atom)) resInc=1.0; 
								else resInc=0.8;
					}
						else {
							if (isChargeOne(atom) ) resInc=1.0; 
							else if (carboxy[atom]==400) resInc=0.1;//it's resonance
							else if (azaA[atom]!=-1) {
								if (isDoubleAza(atom)) resInc=resonance[3]; 
								else resInc=0.4;//it's resonance
							} else if (isPyridine(atom)) resInc=resonance[5]; 
								else resInc=1.0;
					}
				}
				break;
			}	
			case 8: {
				if (chgIsland!=0 && (takeResonance || allowResParam)) {
					switch (chgIsland) {
						case NEGATIVE:  resInc=0.8; break;
						case POSITIVE:  resInc=0.8; break;
						case CHARGED:   resInc=1.0; break;
						default:        resInc=0.7; break;
					}
				}
				else
				{
					if (c==1) resInc=0.8;
					else if (c==-1 ||  n==2) resInc=0.8;
					else if (n==1)
					{
						if (isChargeOne(atom)) resInc=0.9;
						else resInc=1.0;
					}
					else resInc=0.7;
				}
				break;
			}
			case 9:	{ resInc=0.7; break; }
			case 16: { 
				if (chgIsland!=0 && (takeResonance || allowResParam)) {	
					switch (chgIsland) {
						case NEGATIVE:  resInc=0.9; break;
						case POSITIVE:  resInc=0.9; break;
						case CHARGED:   resInc=1.0; break;
						default:        resInc=1.0; break;
					}
				}
				else
				{
					if (isChargeOne(atom)) resInc=0.2; else resInc=0.9;
				}
				break;
			}
			case 17: { resInc=0.4; break; }
			case 35: { resInc=0.3; break; }
			case 53: { resInc=0.15; break; }
			default : {resInc=1.0; break; }
		}
		return resInc;
	}
	
	/**
	 * Coulomb increments for the ENu scheme. The pyridine-type nitrogen above gives
	 * coulomb[4]=1.0, an amine nitrogen coulomb[2]=1.8 and an anionic nitrogen 0.0. After charge
	 * and group codes, the aza, amine, pyridine and pyrrole tests run in that order, and the first
	 * match decides.
	 */
	private double getColumbIncENu(int atom)	{
		double resInc;
		int pc=atomArray[atom].getAtno();
		int n=cHtab[atom].length;
		int c=atomArray[atom].getCharge();

		switch (pc)
		{
			case 5:
			{
				resInc=-1.0;
				break;
			}
			case 6:
			{
				resInc=0.8;
				break;
			}
			case 7:
			{
				if (chgIsland!=0 && (takeResonance || allowResParam)) {
					switch (chgIsland) {
						case NEGATIVE:  resInc=0.0; break;
						case POSITIVE:  resInc=1.5; break;
						case CHARGED:   resInc=1.25; break;
						default:        resInc=3.0; break;
					}
				}
				else
				{
					if (c==1) 
					{
						if (this.isAromatic(atom)) resInc=1.5;
						else if (this.isNR4(atom)) resInc=0.2; 
						else if (isDiazonium(atom)) resInc=3.0;
						else resInc=2.0;
						
					} else	if (c==-1) resInc=0.0; 
					else if (isChargeOne(atom)) {
						if (carboxy[atom]==1300) resInc=coulomb[1];
						else resInc =1.25; 
					} else if (carboxy[atom]==400) resInc=0.8;//it's resonance in cyano groups
					else if (azaA[atom]!=-1) {
						if (isDoubleAza(atom)) resInc=coulomb[3]; 
						else resInc=0.5;
					} else if (isAliAmin(atom)) resInc=coulomb[2]; 
					else if (isPyridine(atom)) resInc=coulomb[4]; 
					else if (isPyrrole(atom)) resInc=0.5; 
					else resInc=0.5;
				}
				break;
			}
			case 8:
			{
				if (chgIsland!=0 && (takeResonance || allowResParam)) {
					switch (chgIsland) {
						case NEGATIVE:  resInc=1.5; break;
						case POSITIVE:  resInc=1.5; break;
						case CHARGED:   resInc=1.5; break;
						default:        resInc=3.0; break;
					}
				}
				else
				{
					if (c==1)
					{
							resInc=2.5;
					} else
					if (n==2) 
					{
							resInc=2.0;
					} else
					if (n==1)
					{
						if (isChargeOne(atom)) {
							if (carboxy[atom]==1300) resInc=coulomb[0];
							else resInc=1.5;
						} else resInc=1.0;
					}
					else 
					{
								resInc=3.0;
					}
				}
				break;
			}
			case 9:
			{
				resInc=3.0;
				break;
			}
			case 16:
			{
				if (chgIsland!=0 && (takeResonance || allowResParam)) {
					switch (chgIsland) {
						case NEGATIVE:  resInc=1.5; break;
						case POSITIVE:  resInc=1.5; break;
						case CHARGED:   resInc=1.5; break;
						default:        resInc=0.8; break;
					}
				}
				else
				{
					if (isChargeOne(atom)) resInc=2.0; else resInc=1.5;
				}
				break;
			}
			case 17:
			{
				resInc=2.0;
				break;
			}
			case 35:
			{
				resInc=1.5;
				break;
			}
			case 53: {
				resInc=1.0;
				break;
			}
			default : {
				resInc=0.8;
				break;
			}
		}
		return resInc;
	}
	
	/**
	 * Aromatic with two neighbours, hydrogens counted.
	 */
	private boolean isPyridine(int atom)	{
		if (isAromatic(atom))
			if (cHtab[atom].length==2) return true;
		return false;
	}
	
	/**
	 * Aromatic with three neighbours, hydrogens counted.
	 */
	private boolean isPyrrole(int atom)	{
		if (isAromatic(atom))
			if (cHtab[atom].length==3) return true;
		return false;
	}
	
	/**
	 * Callers check azaA[atom] != -1 before calling.
	 */
	private boolean isDoubleAza(int atom)	{
			if (getBond(mol,atom,this.azaA[atom]).getType()==MolBond.DOUBLE) return true;
			else return false;
	}
	
	/**
	 * Non-aromatic with three neighbours, hydrogens counted.
	 */
	private boolean isAliAmin(int atom)	{
		if (!isAromatic(atom))
			if (cHtab[atom].length==3) return true;
		return false;
	}
	
	private boolean isAromatic(int atom)
	{
		if (atomArray[atom].hasAromaticBond()) return true;
		return false;
	}
	
	/**
	 * Tests only for group code 400.
	 */
	private boolean isDiazonium(int atom)
	{
		if (carboxy[atom]==400) return true;
		return false;
	}
	
	/**
	 * Four neighbours, hydrogens included.
	 */
	private boolean isNR4(int atom)
	{
		if (cHtab[atom].length==4) return true;
		return false;
	}
	
	/**
	 * Group codes under which heteroatom parameters take their charge-one values; CYANO is not
	 * among them, unlike in isEWDgroup.
	 */
	private boolean isChargeOne(int atom) {
		
		switch (this.carboxy[atom])
		{
			case 1: return true;
			case NO2: return true;
			case 200: return true;
			case 500: return true;
			case 600: return true;
			case 700: return true;
			case 800: return true;
			case 1200: return true;
			case 1300: return true;
			default: return  false;
		}
	}
	
	/**
	 * Drops padding slot 0, so EigenValue[i] belongs to sorted orbital i+1.
	 */
	private void setEigenValue(double[] eigval)
	{
		int size=eigval.length;
		EigenValue=new double[size-1];
		for (int i=0;i<size-1;i++)	{
			EigenValue[i]=eigval[i+1];
		}
	}
	
	/**
	 * Null until a calculation has filled it.
	 */
	public double[] getRealEigenValue() {
		return EigenValue;
	}

	/**
	 * Any positive count enables the calculation; zero or less disables it.
	 */
	private void setCalcStatus(int delAtomCount) {
		if (delAtomCount>2) calcStatus=true;
		else if (delAtomCount>0) calcStatus=true;
			 else calcStatus=false;
	} 

	/**
	 * Reads symbols from atomArray, i.e. from the structure set by setHMOVariables or a resonance
	 * switch, not from mol.
	 */
	private String getSymbol( int atomIndex )
	  {
	    if( atomIndex >= MOLATOMS )
	      return "H";
	    else
	      return atomArray[atomIndex].getSymbol();
	  }

	 /**
	  * Returns the magnitude of value with the sign of direction; a zero direction gives a
	  * positive result.
	  */
	 private double sign(double value, double direction)	{
       if (direction<0)     value = -1*Math.abs(value);
       else    value =  1*Math.abs(value);
       return value;
    }

 /**
     *  Calculates eigenvalues and eigenvector for 	a tridiagonal matrix
     *@param  d  diagonal elements (it contains eigenvalues finally.)
     *@param  e   subdiagonal (will be destroyed)
     *@param  a   eigenvectors are stored in the columns of a
     */
    private void eig2(double[] d, double[] e, double[][] a) {

        int n = (a[0].length-1);
        int i;
        // Shifts the subdiagonal so e[i] couples i and i+1, the layout the QL sweep uses.
        for (i = 2; i <= n; i++) e[i-1] = e[i];

        e[n] =  0.0;
        int l = 1;
        // Each outer step settles one eigenvalue in d[l]; l moves on once the element coupling it
        // to l+1 is negligible.
        while (l <= n) {
            int iter = 0;
            while (true) {
              int m;
              // look for a negligible subdiagonal element
              for (m = l; m <= n-1; m++) {
                double dd = Math.abs(d[m]) + Math.abs(d[m+1]);
                double v = Math.abs(e[m]) + dd;

                // If adding e[m] leaves dd unchanged, e[m] is below floating-point resolution next
                // to its diagonal neighbours, so the matrix splits here.
                if (v == dd) break;
              }
              if ( m != l && iter <= 30 )	{
                    iter++;
                    // Shift taken from the leading 2x2 block of the unsplit part.
                    double g = (d[l+1]-d[l])/(2.0*e[l]);
                    double r = Math.sqrt(g*g+1.0);
                    g = d[m]-d[l]+e[l]/(g+sign(r,g));
                    double s=1.0;
                    double c=1.0;
                    double p=0.0;
                    for (i = m-1; i >= l; i--)	{
                        double f = s*e[i];
                        double b = c*e[i];
                        // Plane rotations chase the bulge from m-1 up to l; the branch on |f|>=|g|
                        // always divides by the larger value.
                        if ( Math.abs(f) >= Math.abs(g) )	{
                          c = g/f;
                          r = Math.sqrt(c*c+1.0);
                          e[i+1] = f*r;
                          s = 1.0/r;
                          c *= s;
                        } else {
                          s = f/g;
                          r = Math.sqrt(s*s+1.0);
                          e[i+1] = g*r;
                          c = 1.0/r;
                          s *= c;
                        }
                        g = d[i+1]-p;
                        r = s*(d[i]-g)+2.0*c*b;
                        p = s*r;
                        d[i+1] = g+p;
                        g = c*r-b;
                        // Applying each rotation to the columns of a turns the Householder
                        // transform into eigenvectors.
                        for (int k = 1; k <= n; k++) {
                          f = a[k][i+1];
                          a[k][i+1] = s*a[k][i]+c*f;
                          a[k][i] = c*a[k][i]-s*f;
                        }
                    }
                    d[l] -= p;
                    e[l] = g;
                    e[m] = 0.0;
              }
              if (m == l) {
                  l++;
                  break;
              }
            }
        }
    }

	/** Builds the Hueckel matrix and evaluates its eigenvalues and eigenvectors,
	 * then calculates the charges and the pi energy.
	 */
	public void calcHMO(Molecule m) {
		
		// The work reads the mol field rather than m, so the constructor or setMolecule must have
		// set it; setHMOVariables must also have run.
		initCalc(m);
		if (calcStatus) {
			// H is maxDelocLength, not the participating atom count; rows left at zero give zero
			// eigenvalues.
			int H=a[0].length-1;
			real=new double[H+1];
			d=new double[H+1];
			e=new double[H+1];
			transformMatrix(a,d,e);
			eig2(d,e,a);
			for(int i=1;i<=H;i++)
				real[i]=d[i];
			calcPiCharge(a,real);
		}
		addSingleAtomPienergy();
		// Points mol back at the pre-resonance copy; the structure used stays available from
		// getNewResStruct.
		if (resCalculated) mol=oMol;
	}
	
	private void printEigv(int size, double[][] eigVec) {
		for(int i=1;i<=size;i++) {
			for (int j=1;j<=size;j++)
					System.out.print(eigVec[i][j]+" ");
			System.out.println();
		}
		System.out.println();
	}
	
	/**
	 * Reads qh, real, moe and orbType, so it needs a finished calculation, and size must not
	 * exceed the matrix order.
	 */
	public void printResult(int size) {
		
		
		System.out.println();
		
		for (int i=1; i<=MOLATOMS; i++) System.out.println(i+"HMO charge  " +qh[i-1]);
		System.out.println();
		System.out.println("EIGENVALUE");
		for (int i=1; i<=size; i++) {
			System.out.print(real[i]+" ("+moe[i]+")  ");
			if (orbType[i]==1) System.out.println("HOMO  ");
			else if (orbType[i]==2) System.out.println("LUMO");
			else if (orbType[i]==3) System.out.println("BONDING");
			else if (orbType[i]==4) System.out.println("NONBONDING");
			else if (orbType[i]==5) System.out.println("ANTIBONDING");
		}
		System.out.println();

		if(radical) System.out.println("RADICAL");
		System.out.println();
		System.out.println("PI ENERGY= "+piEnergy);
		
	}
	
	private int getElectronCorrection() {
		return eCorrection;
	}
	
	private int getAtomCorrection() {
		return aCorrection;
	}
	
	
	/**
	* Method for setting a supplementary atom count value
	*/
	public void setAtomCorrection(int atomCorr) {
		aCorrection=atomCorr;
	}
	
	/**
	* Method for setting a supplementary electron count value, added to the
     *  electron count of the conjugated system in standard HMO calculation
	*/
	public void setElectronCorrection(int eCorr) {
		eCorrection=eCorr;
	}
	
	/**
	 * ne is replaced, not increased, and only after setIslandECount has set a positive count;
	 * islandECount starts at -1.
	 */
	private void addElectronCorrection() {
		if (islandECount>0) ne = islandECount + eCorrection;
	}
	
	/**
	 * Sums electrons over map indices 1 to size, so a prior calcHMO must have built them;
	 * islandChg comes from netcharge, which only the standard path sets.
	 */
	public void setIslandECount(int size) {
		islandECount=0;
		islandACount=size;
		for (int i = 1; i <= size; i++) {
			islandECount+=electrons[i];
		}
		
		 islandChg=this.getNetIslandCharge();   
	}
	
	public void reSetIslandEACount()
	{
		islandECount=0;
		islandACount=0;
		islandChg=0;
	}
	
	/**
	 * Fills the sorted orbitals and turns coefficients into charges. ne is the sum of donated
	 * electrons. Each orbital takes two electrons while two or more remain, else one; the orbital
	 * that brings the count to zero becomes HOMO and the next one LUMO.
	 */
	private void calcPiCharge(double[][] eigVec,double[] eigVal) {
		
		sortEig(eigVec,eigVal);
		setEigenVector( eigVec);
		setEigenValue(eigVal);
		
		int H=eigVec[0].length-1;
		
	   ne = 0;
		for(int i=1; i<=H; i++)
			ne = ne+electrons[i];
		if (standardHMO)
			addElectronCorrection();
		
		   pic=new double[H+1];
		  moe=new int[H+1];
			
		  orbType=new int[H+1];
		double el=ne;
		 radical=false;
		piEnergy=0.0;
		
		for (int moOrb=1;moOrb<=H;moOrb++)	{
			int moElectrons=0;
	 		
			if (el>0)	{
				if( (el-2) >= 0 ) moElectrons = 2;
				else {
					if( (el-1) >= 0 ) moElectrons = 1;
					else moElectrons = 0;
				}
				// With exactly two electrons left and the next eigenvalue within 1e-7, one
				// electron goes into each orbital. ne=4 with eigenvalues 2, 0, 0, -2 fills 2, 1,
				// 1, 0, flags radical, and makes orbital 3 the HOMO and orbital 4 the LUMO.
				if ( ((moOrb < H? 1 : 0) & (el == 2? 1 : 0)) != 0 ) {
					if ( Math.abs(real[moOrb] - real[moOrb + 1]) < 0.0000001) {
						moElectrons = 1;
						radical=true;
					}
				}
				el-=moElectrons;
					if (el==0) {
						orbType[moOrb]=HOMO;
							if (moOrb<H) orbType[moOrb+1]=LUMO;
					} else {
						// Occupied non-frontier orbitals are typed by the sign alone: negative is
						// antibonding, zero or positive bonding.
						if (real[moOrb]<0) orbType[moOrb]=ANTIBONDING;
					else orbType[moOrb]=BONDING;}
			} else if ((((orbType[moOrb]!=LUMO?1:0) & (orbType[moOrb]!=HOMO?1:0)) &  (orbType[moOrb]!=ANTIBONDING?1:0)) != 0) {
					if (Math.abs(real[moOrb])<0.00000001) orbType[moOrb]=NONBONDING;
					else orbType[moOrb]=ANTIBONDING;
			}
			for (int atom=1;atom<=H;atom++)	{
				 // Accumulates minus the electron density: occupancy times squared coefficient,
				 // summed over orbitals.
				 pic[atom]+=-1*moElectrons*eigVec[atom][moOrb]*eigVec[atom][moOrb];
			}
			
			piEnergy+=moElectrons*real[moOrb];
			moe[moOrb]=moElectrons;
			
		}
      
        // piCdens is copied before sigmaC is added, so it holds only the negative density, and pic
        // becomes core charge minus density. A carbon with sigmaC 1 and density 1.0 ends at 0.0; a
        // nitrogen with sigmaC 2 and density 1.8 ends at +0.2.
        setPiChargeDens(pic);
        for (int atom=1;atom<=H;atom++) {
        	 pic[atom]+=sigmaC[atom];
        }
        
		 // qh is indexed by molecule atom; non-participating atoms get NaN.
		 qh=new double[MOLATOMS];
		for (int i=0; i<MOLATOMS; i++) {
			if (map[i]!=0) {
				qh[i]=pic[map[i]];
			} else qh[i]=Double.NaN;
		}
	}
	
	/**
	 * Runs even when no matrix was built, adding the per-atom terms from singleAtomE.
	 */
	private void addSingleAtomPienergy()
	{
		for (int i=0; i<MOLATOMS; i++)
			piEnergy+=singleAtomE[i];
	}
	
	/** returns with the PIE value of the HMO program*/
	public double getPiEnergy()
	{
		return this.piEnergy;
	}
	
	private void setPiChargeDens(double[] picd) {
		piCdens=new double[MOLATOMS];
		for (int i=0; i<MOLATOMS; i++) {
			if (map[i]!=0) {
				piCdens[i]=picd[map[i]];
			} else piCdens[i]=Double.NaN;
		}
	}
	
		public double[] getPiChargeDens() {
		return piCdens;
	}
		
	/**
	 * Drops padding row and column 0; EigenVector[r][c] is the coefficient of map index r+1 in
	 * sorted orbital c+1.
	 */
	private void setEigenVector(double[][] eigv)	{
		int size=eigv.length;
		EigenVector=new double[size-1][size-1];
		for (int i=0;i<size-1;i++) {
			for (int j=0;j<size-1;j++) {
				EigenVector[i][j]=eigv[i+1][j+1];
			} /* for */
		} /* for */
	}
		
	public double[][] getEigenVector() {
			return EigenVector;
	}

/** returns with a Hueckel orbital matrix
 * <BR>Hueckel(i,j) is the coefficent of [i]th atomic orbital at the [j]th hueckel orbital*/
	public double[][] getHuckelOrbital()	{

		// Transposes EigenVector, so y[i][j] is the coefficient of map index j+1 in orbital i+1;
		// null before any calculation.
		double[][] y=null;
		if (EigenVector!=null)	{
			int L=EigenVector[0].length;
			y=new double[L][L];
			for (int i=0;i<L;i++){
				for (int j=0;j<L;j++){
					y[i][j]=EigenVector[j][i];
				}
			}
		}
		return y;
	}
		
	// sorts eigenvalues in descending order together with their eigenvectors
	private void sortEig(double[][] eigVec,double[] eigVal)	{
		int H=eigVec[0].length-1;
		// Selection sort: each slot i receives the largest remaining eigenvalue, >= picking the
		// last of equal values, and its column moves with it. calcPiCharge starts filling at slot
		// 1, the largest value.
		for (int i=1;i<=H-1;i++)	{
			int k=i;
			double p=eigVal[i];
			for(int j=i+1;j<=H;j++){
				if(eigVal[j]>=p){
					k=j;
					p=eigVal[j];
				}
			}
			if(k!=i){
				eigVal[k]=eigVal[i];
				eigVal[i]=p;
				for(int j=1;j<=H;j++){
					p=eigVec[j][k];
					eigVec[j][k]=eigVec[j][i];
					eigVec[j][i]=p;
				}
			}
		}
	
	}

	 /**
	  * Standard-scheme skeleton. For each participating atom it sets sigmaC, the core charge, and
	  * electrons, the pi electrons donated, from element, neighbour count (hydrogens included),
	  * charge and bond orders, and counts natoms and nelectrons. oMol gets an aromatic clone, the
	  * working molecule is dearomatized in place, and mol ends up pointing at the clone. Elements
	  * other than N, C, Si, P, O, F, Cl, B and S leave the system through a cleared map entry, and
	  * unlisted combinations stay at 0 and 0.
	  */
	 private void setStandardSigmaSceleton()	{
		 
		 int size=MOLATOMS;
		 sigmaC = new int[size+1];
		 electrons = new int[size+1];
		 int k;
		 int[] y=new int[2];
		 oMol = mol.cloneMoleculeWithDocument();
		 mol.dearomatize();
		 natoms = 0;
		 for (int i=0; i<MOLATOMS; i++) {
			 if (map[i] != 0) {
				 natoms++;
				 k = map[i];
				 int na = cHtab[i].length;
				 int c = atomArray[i].getCharge();
				 AtomProperty.Radical x = mol.getAtom(i).getRadicalValue() ;
				 int vs=0;
				 String symbol = getSymbol(i);
				 // A neutral three-neighbour nitrogen donates a pair (2 and 2), while a
				 // two-neighbour nitrogen with one double and one single bond has vs 3 and gets 1
				 // and 1.
				 if (symbol.equals("N"))	{ 
					 if ( na == 5 && carboxy[i]==RNO )	{
						 sigmaC[k]=1;
						 electrons[k]=1;
					 } else if (na == 3) {
						 if (c > 0) {
							 if (isDBExist(i)) {
								 sigmaC[k]=c + 1;
								 electrons[k]=1;
							 } else	{
								 sigmaC[k]=c;
								 electrons[k]=0;
							 }
						 } else {
							 if (c==0 )	{
								 sigmaC[k]=2;
								 electrons[k]=2;
							 }
						 }
					 } else {
						 if (na == 2) {
							 if (c > 0) {
								 sigmaC[k]=1;
								 electrons[k]=0;
							 } else {
								 if (c==0 )	{
									 vs= this.getBondingElectrons(i);
									 if (vs==4) 	{
										 sigmaC[k]=2;
										 electrons[k]=2;
									 } else {
										 sigmaC[k]=1;
										 electrons[k]=1;
									 }
								 } else {
									 if (c<0) {
										 sigmaC[k]=1;
										 electrons[k]=2;
									 }
								 }
							 }
						 } else {
							 if (na == 1) if (c == 0) {
								 sigmaC[k]=1;
								 electrons[k]=1;
							 }
						 }
					 }
				 } else {
					 if (symbol.equals("C") || symbol.equals("Si"))	{
						 if (na == 3) {
							 if (c == 0) {
								 sigmaC[k]=1;
								 electrons[k]=1;
							 } else {
								 if (c > 0) {
									 sigmaC[k]=c;
									 electrons[k]=0;
								 } else {
									 if (c < 0) {
										 sigmaC[k]=1;
										 electrons[k]=2;
									 }
								 }
							 } 
						 } else {
							 if (na == 2) {
								 if (c == 0) {
									 if (isKetene(i,c)) {
										 sigmaC[k]=2;
										 electrons[k]=2;
									 } else {
										 sigmaC[k]=1;
										 electrons[k]=1;
									 }
								 } else {
									 if (c > 0) {
										 vs=getBondingElectrons(i);
										 if (vs==3) {
											 sigmaC[k]=2;
											 electrons[k]=1;
										 }
										 else
											 if (vs==2) {
												 sigmaC[k]=2;
												 electrons[k]=0;
											 }
									 } else {
										 if (c < 0) {
											 vs=getBondingElectrons(i);
											 if (vs==3) {
												 sigmaC[k]=1;
												 electrons[k]=1;
											 }
											 if (vs==2) {
												 sigmaC[k]=1;
												 electrons[k]=2;
											 }
										 }
									 }
								 }
							 }
						 }
					 } else {
						 if (symbol.equals("P") )	{
							 // Phosphorus takes its counts from its double bonds: a neutral P with
							 // one double bond gets 1 and 1.
							 y = this.getDBandSBCount(i);
							 if (c == 0) {
								 sigmaC[k]=y[0];
								 electrons[k]=y[0];
							 } else {
								 if (c < 0) {
									 sigmaC[k]=1;
									 electrons[k]=2;
								 } else {
									 if (c > 0) {
										 sigmaC[k]=y[0]+c;
										 electrons[k]=y[0];
									 }
								 }
							 }
						 } else {
							 if (symbol.equals("O") )	{
								 if (na == 1) {
									 if (c == 0) {
										 sigmaC[k]=1;
										 electrons[k]=1;
									 } else {
										 if (c <0 ) {
											 sigmaC[k]=1;
											 electrons[k]=2;
										 } else {
											 if (c > 0) {
												 if (x != AtomProperty.Radical.NO_RADICAL) {
													 sigmaC[k]=1;
													 electrons[k]=0;
												 } else {
													 sigmaC[k]=2;
													 electrons[k]=1;
												 }
											 }
										 }
									 }
								 } else {
									 if (na == 2) 	{
										 if (c > 0) {
											 sigmaC[k]=2;
											 electrons[k]=1;
										 } else {
											 sigmaC[k]=2;
											 electrons[k]=2;
										 }
									 }
								 }
							 } else {
								 if (symbol.equals("F") )	{
									 sigmaC[k]=2;
									 electrons[k]=2;
								 } else {
									 if (symbol.equals("Cl") )	{
										 sigmaC[k]=2;
										 electrons[k]=2;
									 } else {
										 if (symbol.equals("B") )	{
											 sigmaC[k]=0;
											 electrons[k]=0;
										 } else {
											 if (symbol.equals("S") )	{
												 if (na == 1) {
													 if (c == 0) {
														 sigmaC[k]=1;
														 electrons[k]=1;
													 } else {
														 if (c < 0) {
															 sigmaC[k]=1;
															 electrons[k]=2;
														 } else {
															 if (c > 0) {
																 if (x != AtomProperty.Radical.NO_RADICAL) {
																	 sigmaC[k]=1;
																	 electrons[k]=0;
																 } else {
																	 sigmaC[k]=2;
																	 electrons[k]=1;
																 }
															 }
														 }
													 }
												 } else {
													 if (na == 2) {
														 if (c > 0) {
															 if (this.isResAtomColSix(i)) {
																 sigmaC[k]=2;
																 electrons[k]=2;
															 } else {
																 sigmaC[k]=2;
																 electrons[k]=1;
															 }
														 } else {
															 sigmaC[k]=2;
															 electrons[k]=2;
														 }
													 } else {
														 if (na == 3) {
															 y = this.getDBandSBCount(i);
															 if (c > 0) {
																 if (y[0] == 0 && y[1] == 3) {
																	 sigmaC[k]=c;
																	 electrons[k]=0;
																 } else {
																	 if (y[0] == 2 && y[1] == 1) {
																		 sigmaC[k]=2 + c;
																		 electrons[k]=2;
																	 } else {
																		 sigmaC[k]=y[0] + c;
																		 electrons[k]=y[0];
																	 }
																 }
															 } else {
																 if (c == 0) {
																	 if (y[0] == 2 && y[1] == 1) {
																		 sigmaC[k]=2;
																		 electrons[k]=2;
																	 } else {
																		 sigmaC[k]=y[0];
																		 electrons[k]=y[0];
																	 }
																 }
															 }
														 } else {
															 y = this.getDBandSBCount(i);
															 sigmaC[k]=y[0] + c;
															 electrons[k]=y[0];
														 }
													 }
												 }
											 } else {
												 map[i]=0;
											 }
										 }
									 }
								 }
							 }
						 }
					 }
				 }
			 }
		 }
		 mol=oMol;				 // dearomatizalas miatt
		 nelectrons=0;
		 // Slots of atoms that no branch set stay 0 in this sum.
		 for (int i=0;i<size+1;i++)
			 nelectrons=nelectrons+electrons[i]; 
	 }
	
	 private void setSigmaSceleton()	{
		 
		 int size=MOLATOMS;
		 sigmaC = new int[size+1];
		 electrons = new int[size+1];
		 int k;
		 int[] y=new int[2];
		 // mol is cloned and the clone is dearomatized so bond types read as Kekulé single and
		 // double bonds for the electron counts. The original is restored at the end. atomArray and
		 // cHtab are not rebuilt here.
		 oMol = mol;
		 mol = oMol.cloneMoleculeWithDocument();
		 mol.dearomatize();
		 for (int i=0; i<MOLATOMS; i++) {
			 if (map[i] != 0) {
				 k = map[i];
				 int na = cHtab[i].length;
				 int c = atomArray[i].getCharge();
				 AtomProperty.Radical x = mol.getAtom(i).getRadicalValue() ;
				 int vs=0;
				 String symbol = getSymbol(i);
				 if (symbol.equals("N"))	{ 
					 // Electrons -1 lowers the island's total electron count by one.
					 if ( na == 4 )	{
						 sigmaC[k]=1;
						 electrons[k]=-1;
					 } else {
						 if ( na == 5 && carboxy[i]==RNO )	{
							 sigmaC[k]=1;
							 electrons[k]=1;
						 } else if (na == 3) {
							 if (c > 0) {
								 if (isDBExist(i)) {
									 sigmaC[k]=c + 1;
									 electrons[k]=1;
								 } else	{
									 sigmaC[k]=c;
									 electrons[k]=0;
								 }
							 } else {
								 if (c==0 )	{
									 vs= this.getBondingElectrons(i);
									 if (vs==5 )	{
										 sigmaC[k]=2;
										 electrons[k]=2;
									 } else {
										 sigmaC[k]=2;
										 electrons[k]=2;
									 } 
								 }
							 }
						 } else {
							 if (na == 2) {
								 if (c > 0) {
									 sigmaC[k]=1;
									 electrons[k]=0;
								 } else {
									 if (c==0 )	{
										 vs= this.getBondingElectrons(i);
										 if (vs==4) 	{
											 sigmaC[k]=2;
											 electrons[k]=2;
										 } else {
											 sigmaC[k]=1;
											 electrons[k]=1;
										 }
									 } else {
										 if (c<0) {
											 sigmaC[k]=1;
											 electrons[k]=2;
										 }
									 }
								 }
							 } else {
								 if (na == 1) if (c == 0) {
									 sigmaC[k]=1;
									 electrons[k]=1;
								 }
							 }
						 }
					 }
				 } else {
					 if (symbol.equals("C"))	{
						 // An sp3 carbon is counted as donating two electrons with core charge 2,
						 // so its charge starts at 0 when its density reaches 2.
						 if (na == 4) {
							 sigmaC[k]=2;
							 electrons[k]=2;
						 } else {
							 if (na == 3) {
								 if (c == 0) {
									 sigmaC[k]=1;
									 electrons[k]=1;
								 } else {
									 if (c > 0) {
										 sigmaC[k]=c;
										 electrons[k]=0;
									 } else {
										 if (c < 0) {
											 sigmaC[k]=1;
											 electrons[k]=2;
										 }
									 }
								 }
							 } else {
								 if (na == 2) {
									 if (c == 0) {
										 if (isKetene(i,c)) {
											 sigmaC[k]=2;
											 electrons[k]=2;
										 } else {
											 sigmaC[k]=1;
											 electrons[k]=1;
										 }
									 } else {
										 if (c > 0) {
											 vs=getBondingElectrons(i);
											 if (vs==3) {
												 sigmaC[k]=2;
												 electrons[k]=1;
											 } else {
												 if (vs==2) {
													 sigmaC[k]=2;
													 electrons[k]=0;
												 }
											 }
										 } else 	{
											 if (c < 0) {
												 vs = getBondingElectrons(i);
												 if (vs==3) {
													 sigmaC[k]=0;
													 electrons[k]=1;
												 }
												 if (vs==2) {
													 sigmaC[k]=-2;
													 electrons[k]=2;
												 }
											 }
										 }
									 }
								 }
							 }
						 }
					 } else {
						 if (symbol.equals("O") )	{
							 if (na == 1) {
								 if (c== 0 ) {
									 sigmaC[k]=1;
									 electrons[k]=1;
								 }
								 else {
									 if (c <0 ) {
										 sigmaC[k]=1;
										 electrons[k]=2;
									 } else  
										 if (c > 0) {
											 if (x != AtomProperty.Radical.NO_RADICAL) {
												 sigmaC[k]=1;
												 electrons[k]=0;
											 } else {
												 sigmaC[k]=2;
												 electrons[k]=1;
											 }
										 }
								 }
							 } else {
								 if (na == 2)	{
									 if (c > 0) {
										 sigmaC[k]=2;
										 electrons[k]=1;
									 } else {
										 sigmaC[k]=2;
										 electrons[k]=2;
									 }
								 }
							 }
						 } else {
							 if (symbol.equals("F") )	{
								 sigmaC[k]=2;
								 electrons[k]=2;
							 } else {
								 if (symbol.equals("Cl") )	{
									 sigmaC[k]=2;
									 electrons[k]=2;
								 } else {
									 if (symbol.equals("Br") )	{
										 sigmaC[k]=2;
										 electrons[k]=2;
									 } else {
										 if (symbol.equals("I") )	{
											 sigmaC[k]=2;
											 electrons[k]=2;
										 } else {
											 if (symbol.equals("B") )	{
												 sigmaC[k]=0;
												 electrons[k]=0;
											 } else {
												 if (symbol.equals("S") )	{
													 if (na == 1) {
														 if (c == 0) {
															 sigmaC[k]=1;
															 electrons[k]=1;
														 } else {
															 if (c < 0) {
																 sigmaC[k]=1;
																 electrons[k]=2;
															 } else {
																 if (c > 0) {
																	 if (x != AtomProperty.Radical.NO_RADICAL) {
																		 sigmaC[k]=1;
																		 electrons[k]=0;
																	 } else {
																		 sigmaC[k]=2;
																		 electrons[k]=1;
																	 }
																 }
															 }
														 }
													 } else {
														 if (na == 2) {
															 if (c > 0) {
																 if (this.isResAtomColSix(i)) {
																	 sigmaC[k]=2;
																	 electrons[k]=2;
																 } else {
																	 sigmaC[k]=2;
																	 electrons[k]=1;
																 }
															 } else {
																 sigmaC[k]=2;
																 electrons[k]=2;
															 }
														 } else {
															 if  (na == 3) {
																 y = this.getDBandSBCount(i);
																 if (c > 0) {
																	 if (y[0] == 0 && y[1] == 3) {
																		 sigmaC[k]=c;
																		 electrons[k]=0;
																	 } else {
																		 if (y[0] == 2 && y[1] == 1) {
																			 sigmaC[k]=2 + c;
																			 electrons[k]=2;
																		 } else {
																			 sigmaC[k]=y[0] + c;
																			 electrons[k]=y[0];
																		 }
																	 }
																 } else {
																	 if (c == 0) {
																		 if (y[0] == 2 && y[1] == 1) {
																			 sigmaC[k]=2;
																			 electrons[k]=2;
																		 } else {
																			 sigmaC[k]=y[0];
																			 electrons[k]=y[0];
																		 }
																	 }
																 }
															 } else {
																 y = this.getDBandSBCount(i);
																 sigmaC[k]=y[0] + c;
																 electrons[k]=y[0];
															 }
														 }
													 }
												 } else {
													 // Any other element donates two electrons with core
													 // charge 2 when neutral; otherwise the counts come
													 // from its double bonds plus its charge.
													 y = this.getDBandSBCount(i);
													 if (c == 0) {
														 sigmaC[k]=2;
														 electrons[k]=2;
													 } else {
														 sigmaC[k]=y[0] + c;
														 electrons[k]=y[0];
													 }
												 }
											 }
										 }
									 }
								 }
							 }
						 }
					 }
				 }
			 }
		 }
		 mol=oMol;				 // dearomatizalas miatt
			
	 }

	/**
	 * True when at least two heavy neighbours exist and at least one bond to them is double or
	 * aromatic; in both skeletons this raises a cationic two-neighbour S from one donated electron
	 * to two.
	 */
	private boolean isResAtomColSix(int ai) {
		 int c=0;
		 boolean cond=false; 
		 for (int i = 0; i<cHtab[ai].length; i++)
		{
			int nb = cHtab[ai][i];
			if (nb<MOLATOMS)
			{
				int bt = (this.getBond(mol,ai,nb)).getType();
				if (bt==MolBond.DOUBLE || bt==MolBond.AROMATIC)
					cond=true;
				c++;	
			}
			
		}
	 
		 if (cond && c>=2) return true;
		 return false;
	 }
	
	 /**
	  * Reads bonds from mol, so during a skeleton build it sees whichever molecule mol points to
	  * at that moment.
	  */
	 private boolean isDBExist(int ai) {
		
		 for (int i = 0; i<cHtab[ai].length; i++)
		{
			int nb = cHtab[ai][i];
			if (nb<MOLATOMS)
			{
				if (this.getBond(mol,ai,nb).getType()>MolBond.SINGLE) return true;
			}
			
		}
		return false;
	 }
	 
	 /**
	  * True if a heavy neighbour is cationic or has an electron-withdrawing group code, or, with
	  * the override flags on, if the island is POSITIVE or CHARGED.
	  */
	 private boolean isPartialPlus(int ai) {
	 	
	 	
	 	for (int i = 0; i<cHtab[ai].length; i++)
		{
			int nb = cHtab[ai][i];
			if (nb<MOLATOMS)
			{
				 int chg = atomArray[nb].getCharge();
				 if (chg>0) return true;
				 else if ((chgIsland == POSITIVE || chgIsland == CHARGED) && (takeResonance || allowResParam))
	 					return true;
					else if (isEWDgroup(nb)) return true;	 
			}
			
		}
		return false;
	}
	 
	/**
	 * Same codes as isChargeOne plus CYANO, 1400 and 1700.
	 */
	private boolean isEWDgroup(int ai) {
		
		switch (this.carboxy[ai])
		{
			case 1: return true;
			case NO2: return true;
			case 200: return true;
			case CYANO: return true;
			case 500: return true;
			case 600: return true;
			case 700: return true;
			case 800: return true;
			case 1200: return true;
			case 1300: return true;
			case 1400: return true;
			case 1700: return true;
			default: return  false;
		}
	 }
	 
	/**
	 * Neutral with exactly two heavy neighbours and neither bond triple; a CH with one heavy
	 * neighbour fails the heavy-atom test, and an alkyne or nitrile carbon fails the triple test.
	 */
	private boolean isKetene(int atom, int ch)	{
		if (this.cHtab[atom].length==2 && ch==0)	{
			int nb1=cHtab[atom][0];
			int nb2=cHtab[atom][1];
			if (nb1<MOLATOMS && nb2<MOLATOMS) {
				if (getBond(mol,atom, nb1).getType() != MolBond.TRIPLE && getBond(mol,atom, nb2).getType()!=MolBond.TRIPLE ) return true;
			}
		}
		return false;
	}
	 
	/**
	 * Adds the bond type codes of all neighbours as orders; a null bond, which covers indices
	 * beyond the molecule's atom count, counts as 1. A nitrogen with one double and one single
	 * bond gives 3.
	 */
	private int getBondingElectrons(int atom1)	{
		
		int atom2;
		int j=cHtab[atom1].length;
		int valence=0;
		 MolBond mb;
		for(int i=0;i<j;i++) {
			atom2=cHtab[atom1][i];
			mb = this.getBond(mol,atom1, atom2);
			if (mb == null)
			valence += 1;
			else
			valence+=mb.getType();
		}
		
		return valence;
	 }
	 
	/**
	 * b[0] counts double bonds and b[1] single bonds, hydrogen entries count as single, and triple
	 * bonds count in neither. A neutral three-neighbour S with one double and two single bonds
	 * gives {1,2}, so the skeleton assigns 1 and 1.
	 */
	private int[] getDBandSBCount(int atom) {
	
			int j=cHtab[atom].length;
			int[] b = new int[2];
			for(int i=0;i<j;i++)	{
				 int nb = cHtab[atom][i];
				if (nb<MOLATOMS)	{
					int bt = getBond(mol,nb,atom).getType();
					if (bt==MolBond.DOUBLE) b[0]++;
					else if (bt==MolBond.SINGLE) b[1]++;
				}
				else
					b[1]++;	 
			}
	
			return b;
		}
	
	/**
	 * Per molecule atom, with NaN for non-participating atoms.
	 */
	public double[] getTotalCharge() {
		return qh;
	}
	
	public int[] getMappingVector()	{
			return map;
	}
	
	/**
	 * 1-based position in the sorted order, or 0 when no orbital is marked HOMO, as with no pi
	 * electrons.
	 */
	public int getHOMOLevel()	{
		
			for ( int i = 1; i<orbType.length; i++)
	
			if (orbType[i]==HOMO) return i;
			
			return 0;
	}
	
	public void setP1P2P3P4(double p1,double p2,double p3,double p4) {
		P1=p1;
		P2=p2;
		P3=p3;
		P4=p4;
	}
	
	/**
	 * Linear scan of sa that returns the position found, or -1 when the atom does not take part.
	 */
	private int getSphereAtomIndex(int atomIndex) {
		for(int i=0; i<sa.length; i++) {
			if (sa[i]== atomIndex)	return i;
		}
		return -1;
	}
	
	/**
	 * Reverse of map: the molecule index for a matrix index, or -1.
	 */
	private int getMappedAtom(int mapIndx)	{
		for (int i=0; i<this.MOLATOMS; i++)	{
				if (map[i]==mapIndx) return i;
		}
		return -1;
	}
	
	private MolBond getBond(int atom1,int atom2)
	{
	 	return getBond( this.mol, atom1,atom2);
	}
	
	/**
	 * Null when either index is at or beyond the molecule's atom count; otherwise the result of
	 * getBondTo.
	 */
	private MolBond getBond(Molecule molecule, int atom1,int atom2)	{
		
		MolBond mb=null;
	 	
	 	int ac = molecule.getAtomCount();
	 	if (atom1<ac && atom2<ac){
		 	MolAtom a1=molecule.getAtom(atom1);
		 	MolAtom a2=molecule.getAtom(atom2);
		 	mb=a1.getBondTo(a2);
		 }
		return mb;
	}
	
	private int getBondType(int atom1,int atom2)
	{
		return getBond(atom1,atom2).getType();
	}

}

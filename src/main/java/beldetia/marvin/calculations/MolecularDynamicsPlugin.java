/*
 * Runs a molecular dynamics simulation on one input molecule and serves the trajectory as a series
 * of frame structures. setParameters passes force field, integrator, step count, time step and
 * temperature to the MolecularDynamics engine, and keeps step count, sampling start and sampling
 * interval in local fields. setInputMolecule gives the engine a 3D molecule. run resets the frame
 * state, steps to the sampling start, stores frame 0 and computes how many frames there will be.
 * getNextStructure then produces later frames lazily. getStructure, getStructures and the result
 * iterator all use the frame state that run sets: firstStep, currentFrameNumber and framesList.
 */
package beldetia.marvin.calculations;

import beldetia.calculations.clean.Cleaner;
import beldetia.common.util.MProgressMonitor;
import beldetia.formats.MolExporter;
import beldetia.marvin.io.MPropHandler;
import beldetia.marvin.modelling.md.MDException;
import beldetia.marvin.modelling.md.MolecularDynamics;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.PluginMDocSource;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

@PublicApi
public class MolecularDynamicsPlugin extends CalculatorPlugin{

    /**
     * Allowed values of the comma-separated type parameter; setParameters checks each token
     * against them with checkType.
     */
    private static final String TYPE_RANGE[] = {"structure", "structures", "count"};
    /**
     * Result types reported by getResultTypes; setParameters replaces this array when a type
     * parameter is given.
     */
    private Object types[] = { "structure" };
    private MolecularDynamics md = null;

    /**
     * Pulls frames from the outer plugin's shared counter, so the iterator and getStructure
     * advance the same currentFrameNumber.
     */
    private class ResultIterator implements Iterator
    {
        public boolean hasNext()
        {
        	return hasNextStructure();
        }

        public Object next() {
        	try
        	{
                // The first call returns frame 0, which run stored. Once currentFrameNumber
                // reaches totalFrameNumber, this returns null rather than throwing.
                return hasNext() ? getDocument(getNextStructure()) : null;
        	}
        	catch (PluginException ex)
        	{
        		// Iterator.next cannot throw checked exceptions, so a simulator failure becomes
        		// NoSuchElementException and its cause is not attached.
        		throw new NoSuchElementException();
        	}
        }

        public void remove() throws UnsupportedOperationException {
            throw new UnsupportedOperationException("Element removal is not supported.");
        }        
    }

    private static class ResultSource extends PluginMDocSource
    {
        ResultSource(Iterator iterator, int maxCount)
        {
        	super(iterator, maxCount);
        }

        public String getDocLabel(int k, MDocument doc)
        {
            Molecule mol = (Molecule) doc.getMainMoleculeGraph();
            // Energy is rounded to two decimals. For example, k=0 with Energy "-12.3456" gives
            // rint(-1234.56)/100 = -12.35, so the label reads "Frame: 1  Energy: -12.35 kcal/mol "
            // plus the comment. A missing or non-numeric Energy property makes parseDouble throw.
            return "Frame: " + (k+1) + "  Energy: " + Math.rint(Double.parseDouble(MPropHandler.getPropertyString(mol, "Energy")) *100) / 100 +" kcal/mol " + mol.getComment();
        }        
    }
    
    public MolecularDynamicsPlugin()
    {
        md = new MolecularDynamics(); //default settings

    }

    public void setForceField( String forcefield)
    {
    	// Only "mmff94", in any letter case, turns multi-fragment handling on. A later call with
    	// another force field does not turn it off again.
    	if( forcefield.equalsIgnoreCase( "mmff94" )) {
    		handlesMultiFragment = true;
    	}
        md.setForceField(forcefield);
    }

    public void setIntegrator( String integrator )
    {
        md.setIntegrator(integrator);
    }

    public void setStepNumber(int stepno)
    {
        // The step count is also kept locally because run uses it for the frame count and
        // getNextStructure uses it as the stepping limit.
        stepNumber=stepno;
        md.setStepNo(stepno);
    }

    public void setStepTime(double timestep)
    {
        // The engine takes the time step as a string; run reads it back with getTimeStep to
        // compute the frame count.
        md.setTimeStep(Double.toString(timestep));
    }

    public void setInitialTemperature(double temperature)
    {
        md.setTemperature(temperature);
    }

    public void setSamplingStart(double sampstart)
    {
        samplingStartTime=sampstart;
    }

    public void setSamplingInterval(double sampinterval)
    {
        samplingInterval=sampinterval;
    }

    public void setCenterMolecule(boolean centerMolecule)
    {
    	md.setCenterMolecule(centerMolecule);
    }

    public String getProductName()
    {
        return "Conformation Plugin Group";
    }

    public void setParameters( Properties params) throws PluginException {
        String chtypes = params.getProperty("type");
        if( chtypes != null)
        {
            StringTokenizer st = new StringTokenizer(chtypes, ",");
            types = new Object[st.countTokens()];
            for (int i = 0; st.hasMoreTokens();)
            {
                String t = st.nextToken();
                checkType(t, TYPE_RANGE);
                types[i++] = t;
            }
        }

        // Molecule centering is always switched on here, whatever an earlier setCenterMolecule
        // call chose.
        setCenterMolecule(true);

        // Defaults are dreiding, velocityverlet, 1000 steps, step time 0.1, sampling start 0,
        // interval 10 and temperature 300. A value that does not parse throws
        // NumberFormatException out of this method.
        setForceField( params.getProperty( "forcefield", "dreiding"));
        setIntegrator( params.getProperty( "integrator", "velocityverlet"));
        setStepNumber( Integer.parseInt( params.getProperty( "stepno", "1000")));
        setStepTime( Double.parseDouble( params.getProperty( "steptime", "0.1")));
        setSamplingStart( Double.parseDouble( params.getProperty( "savestart", "0")));
        setSamplingInterval( Double.parseDouble(params.getProperty( "samplinginterval", "10")));
        setInitialTemperature(Double.parseDouble(params.getProperty( "temperature", "300")) );
    }

    private boolean handlesMultiFragment = false;
  
    
    @Override
    public boolean handlesMultiFragmentMolecules() {
    	return handlesMultiFragment;
    }

    
    @Override
    public void checkMolecule( Molecule mol) throws PluginException
    {
        super.checkMolecule(mol);
        if (mol.isReaction()) {
            throw new PluginException("Calculation result is not defined for reactions.");
        }
        if (isRgrouped(mol)) {
            throw new PluginException("Calculation result is not defined for molecules with R-groups.");
        }
    }

	@Override
    protected void setInputMolecule( Molecule mol) throws PluginException
    {
    	// Input with fewer than three dimensions is cleaned in place to 3D with the given options
    	// before the engine receives it.
    	if( mol.getDim() < 3)
    	{
    		Cleaner.clean(mol, 3, "c3[prehydrogenize]");
    	}
    	
        try {
            md.setInputMolecule( mol );
        } catch (MDException ex) {
            throw new PluginException( ex );
        }

    }


    public boolean run() throws PluginException
    {
    	checkLicense();
        try {
            md.InitMD();
            firstStep=true;
            currentFrameNumber = 0;
            framesList = null;
            // Counts the frames from the simulated time after the sampling start. With the
            // defaults, (1000 × 0.1 − 0) / 10 = 10 frames; with a start of 5, ceil(95 / 10) = 10.
            totalFrameNumber = (int) Math.ceil((stepNumber * md.getTimeStep()-samplingStartTime)/samplingInterval); 
            if (progressMonitor!=null)
                progressMonitor.initProgressMonitor("Calculating trajectories",0,totalFrameNumber);
            framesList = new ArrayList<Object>();
            Molecule molMinimum = null;
            // Steps until the elapsed time passes the sampling start. The state returned by the
            // last step becomes frame 0.
            while(md.getElapsedTime()<=samplingStartTime)
                molMinimum=md.NextStep();
            // A clone is stored rather than the object the engine returned.
            framesList.add(molMinimum.clone());
            // The counter is now 1, so frame 0 counts as produced for hasNextStructure and
            // getStructure.
            currentFrameNumber += 1;
            return true;
        } catch (MDException ex) {
            throw new PluginException( ex );
        }
    }

    @Override
    public PluginMDocSource getResultSource() throws PluginException
    {
        return new ResultSource( new ResultIterator(), getStructureCount());
    }

    public int getStructureCount()
    {
        return totalFrameNumber;
    }

    private Molecule getNextStructure() throws PluginException
    {
        try {
            // The first request after run returns the stored frame 0 without stepping the engine.
            if(firstStep && framesList!=null)
            {
                firstStep=false;
                return (Molecule)framesList.get(0);
            }

            Molecule nextStepMol = null;
            // Steps until the elapsed time reaches start + currentFrameNumber × interval, or until
            // the step limit. For example, with start 0, interval 10 and frame 1 pending, it steps
            // until the elapsed time is at least 10.
            while(md.getCurrentStepNo()<stepNumber &&
                    md.getElapsedTime()<samplingStartTime+currentFrameNumber*samplingInterval)
            {
                nextStepMol=md.NextStep();
            }

            // When the loop took no step, because the target time was already reached or the step
            // limit was hit, one step is forced so that each call yields a new frame.
            if(nextStepMol==null)
            {
                nextStepMol=md.NextStep();
            }
            nextStepMol = nextStepMol.clone();
            // Frames are appended in order, so a frame's position in framesList equals its frame
            // number.
            framesList.add(nextStepMol);
            currentFrameNumber +=1;
            if (progressMonitor!=null)
                progressMonitor.setProgressValue(currentFrameNumber);
            return nextStepMol;
        } catch (MDException ex) {
            throw new PluginException( ex );
        }
    }

    private boolean hasNextStructure()
    {
        return currentFrameNumber<totalFrameNumber;
    }

    private int getCurrentFrameNumber()
    {
        return currentFrameNumber;
    }
    
    public Molecule getStructure( int index) throws PluginException
    {
    	// Generates frames only up to the requested index; frames already produced are returned
    	// from framesList without stepping.
    	while( getCurrentFrameNumber() <= index)
    		getNextStructure();
        return (Molecule)framesList.get(index);
    }

    public Molecule[] getStructures() throws PluginException
    {
    	// Produces any remaining frames, then copies all of them into an array sized by the frame
    	// count.
    	while( getCurrentFrameNumber() < getStructureCount())
    		getNextStructure();

        Molecule[] frames=new Molecule[getStructureCount()];
        framesList.toArray(frames);
        return frames;
    }

    public Object[] getResultTypes()
    {
        return types;
    }

    /**
     * Returns 4.
     */
    public int getResultDomain( Object type)
    {
        return 4;
    }

    public int getResultCount( Object type)
    {
        String typestr = type.toString();
        // "structure" yields one result per frame; "structures" and "count" yield a single result.
        return typestr.equalsIgnoreCase("structure") ? getStructureCount() : 1; 
    }

    public Object getResult( Object type, int index ) throws PluginException
    {
        String typestr = type.toString();
        if( typestr.equalsIgnoreCase("structure") )
        {
            return getStructure( index );
        }
        if( typestr.equalsIgnoreCase("structures") )
        {
            return getStructures();
        }
        if( typestr.equalsIgnoreCase("count") )
        {
            return Integer.valueOf( getStructureCount() );
        }
        throw new PluginException("Unknown type: " + type);
    }

    public String getResultAsString( Object type, int index, Object result ) throws PluginException
    {
    	if(result instanceof Molecule) {
    		// Each molecule is exported as SDF with the "-a" option; arrays are concatenated frame
    		// by frame.
    		return MolExporter.toFormat( (Molecule) result, "sdf:-a");
        } else if (result instanceof Molecule[]) {
            StringBuilder buffer = new StringBuilder();
            Molecule[] mols = (Molecule[]) result;
            for (int i = 0; i < mols.length; i++) {
                buffer.append(MolExporter.toFormat(mols[i], "sdf:-a"));
            }
            return new String(buffer);
        } else if (result instanceof Integer)  {
        	return result.toString();
        }
        throw new PluginException("Unknown result: "+result);
    }

    private MProgressMonitor progressMonitor= null;
    
    /**
     * These defaults match the fallbacks that setParameters uses.
     */
    private int stepNumber=1000;

	/**
	 * Stays true until frame 0, stored by run, has been handed out once.
	 */
	private boolean firstStep=true;
    private int currentFrameNumber=0;
    private int totalFrameNumber=0;
    private double samplingStartTime=0;
    private double samplingInterval=10;
    private ArrayList framesList=null;

    
    public void setProgressMonitor( MProgressMonitor pmon )
    {
        this.progressMonitor=pmon;
    }

    @Override
    public void standardize(Molecule mol) {
		// Ungroups the S-groups of the molecule.
		mol.ungroupSgroups();
    }
}

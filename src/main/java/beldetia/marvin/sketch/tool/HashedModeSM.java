/*
 * Cycles the bond type and stereo flags of the clicked bond with each mouse press, working in two
 * chains. Plain single and double bonds toggle between hashed and unhashed. Aromatic bonds step
 * through a fixed series of flag values. Two fields carry state from one click to the next, and
 * pointerMove clears them, so only clicks made without moving the pointer in between continue a
 * chain. Each handled click changes flags under the molecule lock and records one history step;
 * some paths also ungroup the bond's sgroup, recheck valences or fire a bond change event.
 */
package beldetia.marvin.sketch.tool;

import beldetia.marvin.paint.internal.util.sgroup.SgroupBondUtil;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.hit.BondPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.marvin.sketch.hit.collector.Collectors;
import beldetia.marvin.sketch.modules.SgroupUtilShadow;
import beldetia.marvin.util.ValenceUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.StereoConstants;

import java.awt.event.MouseEvent;

public class HashedModeSM extends SketchMode implements StereoConstants {
	
	/**
	 * Set when an exact AROMATIC bond is turned into 0x80000004; it steers the next aromatic
	 * clicks until pointerMove clears it.
	 */
	private boolean  incType;
	/**
	 * Toggled on each swap in the incType chain; when it is already true, the swap is followed by
	 * a reset to plain AROMATIC.
	 */
	private boolean  changeDown;
	
	
    public HashedModeSM(MolEditor e, ToolOwner owner) {
       super(e, owner);
    }
    protected TargetCollector[] getHitTargetCollectors() {
        return new TargetCollector[] {Collectors.bondCollector()};
    }
    public boolean containedObjectEquals(EditorTool o) {
        return o!=null && o instanceof HashedModeSM;
    }
    public boolean canPointToBond() {
        return true;
    }
    
    public boolean canPointToSgroup(){
        return true;
    }
     
    
    public int buttonDown(boolean dblClick, int mod, MouseEvent ev) {
        int ret = 0;
        // In persistent move mode the press is ignored and returns 0, with no change and no
        // history.
        if (editor.isMoveModePersistent()) {
        	return 0;
        }
        Molecule mol = editor.getMol();

        editor.setMoveMode(0, false);
        
        boolean changed = false;
        boolean bondSwapped =  false;
        // Only acts when no current fragment is being placed; otherwise nothing changes and 0 is
        // returned.
        if (editor.getCurfrag().isEmpty()) {
            synchronized(mol.getLock()) {
                editor.getContext().unselect();

                PointedObject po = editor.getPointedObject();
                MolBond pbond = po != null &&  po instanceof BondPO ? ((BondPO)po).getBond() : null;
                
                // Bonds registered as sgroup bonds are left untouched and ret stays 0.
                if(pbond != null && !SgroupBondUtil.isBondRegisteredAsSgroupBond(pbond)){
                    int pflags = pbond.getFlags();
                    int pt = pflags&MolBond.TYPE_MASK;
                    int pstereo = pflags&0x3f0;
                    int ptopo = pflags&MolBond.TOPOLOGY_MASK;
                    boolean changedTS = false;
                    
                    // The flags must match exactly, so SINGLE becomes HASHED|SINGLE; the next
                    // click hits the branch below, where setFlags(pt) drops HASHED along with
                    // every other non-type bit.
                    if (pflags==MolBond.SINGLE || pflags==MolBond.DOUBLE) {
                        pbond.setFlags(MolBond.HASHED | pflags);

                    }
                    else if (pbond.isHashed()
                        && (pt==MolBond.SINGLE || pt==MolBond.DOUBLE)) {
                        pbond.setFlags(pt);

                    }
                    else if (pflags==MolBond.AROMATIC) {
                        pbond.setFlags(0x80000004);
                        incType = true;
                    }
                    else if (pbond.isHashed() && pt==MolBond.AROMATIC && pstereo==0) {
                        // incType true means the previous click, with no pointer move since,
                        // started the aromatic chain here.
                        if (incType) {
                            pbond.setFlags(36);
                            changedTS = true;
                        } else {
                            pbond.setFlags(MolBond.AROMATIC);
                        }
                    }
                    else if (pt==MolBond.AROMATIC && pstereo==MolBond.DOWN && ptopo == 0){
                        // A down aromatic bond alternates between swapped-and-kept and
                        // swapped-and-reset while incType holds; without incType it goes to
                        // 0x80000004.
                        if(incType){
                            pbond.swap();
                            if(changeDown){
                                pbond.setFlags(MolBond.AROMATIC);
                            }
                              changeDown = !changeDown;
                             bondSwapped = true;
                        } else {
                        	pbond.setFlags(0x80000004);
                        }
                        changedTS = true;
                    }
                    else {
                        // Any flag combination not matched above falls back to 0x80000001.
                        pbond.setFlags(0x80000001);
                        changedTS = true;
                    }
                    
                    // Only branches that set changedTS ungroup the bond's sgroup and rerun valence
                    // checks; the plain hashed toggles skip this step.
                    if(changedTS){
                        SgroupUtilShadow.ungroupSgroupOf(pbond, editor.getContext());
                        ValenceUtil.setValenceCheckIfEnabled(pbond.getParent());
                        MolAtom a1 = pbond.getAtom1();
                          MolAtom a2 = pbond.getAtom2();
                          a1.valenceCheck();
                          a2.valenceCheck();
                   }
                   changed = true;
                   ret =  2;
               }
            }
        }
        
        // Only the swap path fires a bond change event.
        if (bondSwapped) {
            fireBondChanged();
        }
        
        
        // One history step per handled click.
        if (changed || bondSwapped){
            editor.historize(changed);
        }
        
        return ret;
    }


    public int buttonUp(int mod, boolean doHist, MouseEvent ev) {
        return 0;
    }


    public boolean pointerMove(int mod, MouseEvent ev) {
        // Moving the pointer ends the click chain, so the next click starts from the bond's
        // current flags alone.
        incType = false;
        changeDown = false;
        return false;
    }
    public boolean pointerDrag(int mod, MouseEvent ev) {
        return false;
    }
}

/*
 * Sets up a wider set of display defaults, written into the inherited defaults object by
 * initialize. Document-wide values come first: scale 18, property saving off, the property label
 * font, and black lines on white fill. initialize then passes the atom, bond, molecule and
 * reaction property objects from defaults to one helper each, and each helper sets the values for
 * its own group. Unlike the CXON and MRV defaults, position-variation highlighting is turned off
 * here.
 */
package com.beldetia.noam.io.cambridgesoft.cdxml;

import com.beldetia.noam.io.DisplayDefaults;
import com.beldetia.noam.model.ComponentFactory;
import com.beldetia.noam.model.display.AtomDisplayProperties;
import com.beldetia.noam.model.display.AtomNumberingAlgorithm;
import com.beldetia.noam.model.display.AtomNumberingVisibility;
import com.beldetia.noam.model.display.BondDisplayProperties;
import com.beldetia.noam.model.display.BondStyle;
import com.beldetia.noam.model.display.ColorScheme;
import com.beldetia.noam.model.display.DisplayCharge;
import com.beldetia.noam.model.display.DisplayPeptide;
import com.beldetia.noam.model.display.DownWedge;
import com.beldetia.noam.model.display.MoleculeDisplayProperties;
import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.display.PositionVariationHighlight;
import com.beldetia.noam.model.display.ReactionDisplayProperties;
import com.beldetia.noam.model.display.RsVisibility;
import com.beldetia.noam.model.display.StructureDisplay;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.internal.DefaultAtomNumbering;
import com.beldetia.noam.model.text.FormattedText;

import java.util.Collections;

public class CdxmlDisplayDefaults extends DisplayDefaults
{
    public CdxmlDisplayDefaults(ComponentFactory factory)
    {
        super(factory);
    }

    protected void initialize()
    {
        defaults.setSaveProperties(false);
        defaults.setScale(18);
        // Property labels use 8-point Arial, while initAtom gives atom labels 10-point Arial.
        defaults.setPropertyLabelFont(new NoamFont("Arial", 8));
        defaults.setDefaultLineColor(Color.BLACK);
        defaults.setDefaultFillColor(Color.WHITE);
        initAtom(defaults.getAtomDisplayProperties());
        initBond(defaults.getBondDisplayProperties());
        initMolecule(defaults.getMoleculeDisplayProperties());
        initReaction(defaults.getReactionDisplayProperties());
    }

    private void initAtom(final AtomDisplayProperties adp)
    {
        // A new numbering object is configured and then attached with setAtomNumbering. Its
        // algorithm is off but its visibility is set to visible.
        final DefaultAtomNumbering atomNumbering = new DefaultAtomNumbering();
        atomNumbering.setAlgorithm(AtomNumberingAlgorithm.OFF);
        atomNumbering.setVisibility(AtomNumberingVisibility.VISIBLE);
        adp.setAtomNumbering(atomNumbering);
        adp.setAtomPropertiesVisible(true);
        adp.setAtomMappingVisible(true);
        adp.setLabelFont(new NoamFont("Arial", 10));
        // Charge, map and stereo label colors all match the black line color set in initialize.
        adp.setChargeColor(Color.BLACK);
        adp.setMapColor(Color.BLACK);
        adp.setStereoLabelColor(Color.BLACK);
        // These three settings hide lone pairs, stop them from being calculated, and stop them
        // from being drawn as lines.
        adp.setLonePairsVisible(false);
        adp.setCalculateLonePairs(false);
        adp.setLonePairsAsLine(false);
        adp.setCharge(DisplayCharge.PLAIN);
        adp.setPeptide(DisplayPeptide.THREE_LETTER);
    }

    private void initBond(final BondDisplayProperties bdp)
    {
        bdp.setAminoAcidBondColoringEnabled(false);
        // The bond length of 14.4 equals 0.8 times the scale of 18 set in initialize.
        bdp.setBondLength(14.4);
        bdp.setBondLengthVisible(false);
        bdp.setBondSpacing(2.6);
        bdp.setBondHashSpacing(2.5);
        // Coordinate bonds are drawn as arrows, and at a multicenter they are drawn as dashed
        // lines instead.
        bdp.setCoordinateBondStyle(BondStyle.ARROW);
        bdp.setCoordinateBondStyleAtMulticenter(BondStyle.DASHED);
        bdp.setAnyBond(BondStyle.AUTO);
        bdp.setBoldBondWidth(2.0);
        bdp.setDownWedge(DownWedge.MDL);
        bdp.setMargin(1.6);
        bdp.setPositionVariationHighlight(PositionVariationHighlight.OFF);
    }

    private void initMolecule(final MoleculeDisplayProperties mdp)
    {
        mdp.setEzVisible(false);
        mdp.setMpVisible(false);
        // Molecule-level stereo descriptors (E/Z, R/S) are hidden, while enhanced stereo and
        // valence errors stay visible.
        mdp.setRsVisible(RsVisibility.NONE);
        mdp.setEnhancedStereoVisible(true);
        mdp.setValenceErrorVisible(true);
        mdp.setChiralLabelVisible(false);
        mdp.setNonChiralLabelVisible(false);
        // Both label texts get Collections.emptyList, which throws on any add. The chiral and
        // non-chiral labels are hidden above in any case.
        mdp.setChiralLabelText(Collections.<FormattedText>emptyList());
        mdp.setNonChiralLabelText(Collections.<FormattedText>emptyList());
        mdp.setColorScheme(ColorScheme.CPK);
        mdp.setStructureDisplay(StructureDisplay.STRUCTURAL);
    }

    private void initReaction(final ReactionDisplayProperties rdp)
    {
        rdp.setAutomaticReactionDetection(false);
        // Reaction arrows get head and tail length 6 and width 1.5, much larger than the CXON
        // values of 0.8 and 0.5. Automatic reaction detection is turned off above.
        rdp.setSketchArrowHeadLength(6);
        rdp.setSketchArrowHeadWidth(1.5);
        rdp.setSketchArrowTailLength(6);
        rdp.setSketchArrowTailWidth(1.5);
    }
}

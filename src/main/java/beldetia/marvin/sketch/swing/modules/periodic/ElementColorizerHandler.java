/*
 * Chooses a colour scheme for the periodic table and styles the legend labels to match it.
 * colorize maps a mode number to one ElementColorSet, keeps it in colorset and lets it restyle
 * every label by its index. getForegroundColor and getBackgroundColor then delegate to that stored
 * set, so colorize must be called before them; until then colorset is null. Each scheme's legend
 * gives label i a text and the same colour its getBackgroundColor returns for that category, and
 * empties labels beyond its categories. The default set has transparent backgrounds, black text
 * and blank labels, and the other schemes inherit from it.
 */
package beldetia.marvin.sketch.swing.modules.periodic;

import beldetia.marvin.paint.internal.ColorCollection;
import beldetia.struc.PeriodicSystem;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

public class ElementColorizerHandler{

    public static final int CPK_MODE = 0;
    public static final int BLOCK_MODE = 1;
    public static final int AGGREGATION_MODE = 2;
    public static final int METAL_MODE = 3;

    private ElementColorSet colorset;

    /**
     * Each call builds a fresh set and replaces the previous one; any mode outside 0 to 3 falls
     * back to the default set.
     */
    public void colorize(final Vector<JLabel> labels, final int mode){
        switch (mode){
            case CPK_MODE: colorset = new CPKColorizer();   break;
            case BLOCK_MODE: colorset = new BlockColorizer(); break;
            case AGGREGATION_MODE: colorset = new AggregationColorizer(); break;
            case METAL_MODE: colorset = new MetalColorizer(); break;
            default: colorset = new DefaultElementColorizer();
        }
        colorset.colorizeLabels(labels);
    }

    public Color getForegroundColor(int atno){
        return colorset.getForegroundColor(atno);
    }
    public Color getBackgroundColor(int atno){
        return colorset.getBackgroundColor(atno);
    }

    /**
     * Contract shared by all schemes: per-element icon colours plus legend styling, where
     * colorizeLabels visits labels by position and colorizeLabel decides by that index.
     */
    interface ElementColorSet{
        public Color getForegroundColor(int atno);
        public Color getBackgroundColor(int atno);
        public void colorizeLabels(Vector<JLabel> labels);
        public void colorizeLabel(JLabel label, int index);
        public void emptyLabel(JLabel label);
        public void setBorder(JLabel label);
    }

    /**
     * Base colours use alpha 80 of 255 so icons stay translucent; black is opaque because it is
     * used for text.
     */
    static class DefaultElementColorizer implements ElementColorSet{
        int alpha = 80;
        Color blue = new Color(0, 128, 224, alpha);
        Color orange = new Color(255, 128, 0, alpha);
        Color yellow = new Color(255, 255, 0, alpha);
        Color green = new Color(0, 160, 64, alpha);
        Color red = new Color(224, 0, 0, alpha);
        Color white = new Color(255, 255, 255, alpha);
        Color black = new Color(0, 0, 0, 255);

        public Color getForegroundColor(int atno){
            return black;
        }

        public Color getBackgroundColor(int atno){
            // Alpha 0 makes the icon fill invisible, so only the template image and the symbol
            // show.
            return new Color(255, 255, 255, 0);
        }

        public void colorizeLabels(Vector<JLabel> labels){
            for(int i = 0; i < labels.size(); i++){
                JLabel label = labels.get(i);
                colorizeLabel(label, i);
            }
        }

        /**
         * The default scheme has no legend, so every label is reset.
         */
        public void colorizeLabel(JLabel label, int index){
            emptyLabel(label);
        }

        /**
         * Resets to the look-and-feel label background and removes border and text; the scheme
         * legends use it for their unused indexes.
         */
        public void emptyLabel(JLabel label){
            label.setBackground(UIManager.getColor("Label.background"));
            label.setBorder(null);
            label.setText(null);
        }

        public void setBorder(JLabel label){
            label.setBorder(LineBorder.createGrayLineBorder());
        }
    }

    static class CPKColorizer extends DefaultElementColorizer{
        private static final String NONE = "None";

        public Color getForegroundColor(int atno){
            return ColorCollection.getColor(atno, false);
        }

        /**
         * Only label 0 is used, reading "None" with a null background; the element background
         * stays the inherited transparent one, and only the text takes the CPK colour.
         */
        public void colorizeLabel(JLabel label, int index){
            setBorder(label);
            switch(index){
                case 0: label.setText(NONE); label.setBackground(null); break;
                default: emptyLabel(label);
            }
        }
    }


    static class BlockColorizer extends DefaultElementColorizer{
        private static final String S_BLOCK = "s Block";
        private static final String P_BLOCK = "p Block";
        private static final String D_BLOCK = "d Block";
        private static final String F_BLOCK = "f Block";

        /**
         * Row tests come first, so rows below 2 are blue and rows above 7 red whatever the column;
         * otherwise columns below 3 give blue, columns 3 to 12 yellow, and the rest green.
         */
        public Color getBackgroundColor(int atno){
            Color color;
            int c = PeriodicSystemPanel.getColumn(atno);
            int r = PeriodicSystemPanel.getRow(atno);
            if (r < 2)              color = blue;
            else if (r > 7)         color = red;
            else if (c < 3)         color = blue;
            else if (c < 13)        color = yellow;
            else                    color = green;
            // Alpha grows with the row and replaces the base alpha of 80: row 3 gives 50+30 = 80,
            // row 7 gives 120, and every row above 7 drops back to 50.
            return new Color(color.getRed(), color.getGreen(), color.getBlue(), r <= 7 ? 50 + r * 10 : 50);
        }

        /**
         * Legend indexes 0 to 3 pair s, p, d and f with blue, green, yellow and red, matching
         * getBackgroundColor.
         */
        public void colorizeLabel(JLabel label, int index){
            setBorder(label);
            switch(index){
                case 0: label.setText(S_BLOCK); label.setBackground(blue);   break;
                case 1: label.setText(P_BLOCK); label.setBackground(green);  break;
                case 2: label.setText(D_BLOCK); label.setBackground(yellow); break;
                case 3: label.setText(F_BLOCK); label.setBackground(red);    break;
                default: emptyLabel(label);
            }
        }
    }

    static class AggregationColorizer extends DefaultElementColorizer{
        public static final int GAS = 0;
        public static final int LIQUID = 1;
        public static final int SOLID = 2;
        private static final String GAS_TEXT = "Gas";
        private static final String LIQUID_TEXT = "Liquid";
        private static final String SOLID_TEXT = "Solid";
        
        /**
         * The listed atomic numbers and every column-18 element get yellow, the Gas legend colour;
         * 35 and 80 get red, the Liquid colour; all others get green, the Solid colour.
         */
        public Color getBackgroundColor(int atno){
            Color color;
            int r = PeriodicSystemPanel.getRow(atno);
            if ((atno == 1) || (atno == 7) || (atno == 8) || (atno == 9) || (atno == 17)) color = yellow;
            else if (PeriodicSystemPanel.getColumn(atno) == 18) color = yellow;
            else if ((atno == 35) || (atno == 80)) color = red;
            else color = green;
            // Same row-based alpha as the block scheme: row 2 gives 70, and rows above 7 give 50.
            return new Color(color.getRed(), color.getGreen(), color.getBlue(), r <= 7 ? 50 + r * 10 : 50);        
        }

        /**
         * The public GAS, LIQUID and SOLID constants double as the legend indexes 0, 1 and 2.
         */
        public void colorizeLabel(JLabel label, int index){
            setBorder(label);
            switch(index){
                case GAS: label.setText(GAS_TEXT); label.setBackground(yellow);   break;
                case LIQUID: label.setText(LIQUID_TEXT); label.setBackground(red);    break;
                case SOLID: label.setText(SOLID_TEXT); label.setBackground(green);  break;
                default: emptyLabel(label);
            }
        }
    }

    static class MetalColorizer extends DefaultElementColorizer{
        private static final String ALKALI_METAL = "Alkali metal";
        private static final String ALKALINE_EARTH_METAL = "Alkaline earth metal";
        private static final String OTHER_METAL = "Other metal";
        private static final String METALLOID = "Metalloid";
        private static final String TRANSITION_METAL = "Transition metal";
        private static final String NONMETAL = "Nonmetal";

        /**
         * Earlier tests win, so an element for which both isTransitionMetal and isMetal hold is
         * orange, not green. Colours are returned with their base alpha of 80, not recomputed per
         * row.
         */
        public Color getBackgroundColor(int atno){
            if (PeriodicSystem.isAlkaliMetal(atno))
                return white;
            else if (PeriodicSystem.isAlkalineEarthMetal(atno))
                return blue;
            else if (PeriodicSystem.isMetalloid(atno))
                return red;
            else if (PeriodicSystem.isTransitionMetal(atno))
                return orange;
            else if (PeriodicSystem.isMetal(atno))
                return green;
            else
                return yellow;
        }

        /**
         * Indexes 0 to 5 follow the same order as the tests in getBackgroundColor, so each legend
         * colour matches the elements it names.
         */
        public void colorizeLabel(JLabel label, int index){
            setBorder(label);
            switch(index){
                case 0: label.setText(ALKALI_METAL); label.setBackground(white);    break;
                case 1: label.setText(ALKALINE_EARTH_METAL); label.setBackground(blue);   break;
                case 2: label.setText(METALLOID); label.setBackground(red); break;
                case 3: label.setText(TRANSITION_METAL); label.setBackground(orange); break;
                case 4: label.setText(OTHER_METAL); label.setBackground(green);  break;
                case 5: label.setText(NONMETAL); label.setBackground(yellow);  break;
                default: emptyLabel(label);
            }
        }
    }

}

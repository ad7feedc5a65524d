/*
 * Decides whether a bond passes horizontally across a vertical bracket, comparing x coordinates
 * only.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Bracket;

class VerticalBracketCrossingBond {

    /**
     * Checks whether a bond crosses the bracket.
     *
     * Bracket orientation cannot be DOUBLE. This is checked at the beginning of the method.
     */
    public boolean checkCrossing(Bracket bracket, Bond bond) {

        if (bracket.getOrientation() == Bracket.BracketOrientation.DOUBLE) {
            throw new IllegalArgumentException("Double brackets are not supported");
        }

        // Missing bond locations fall back to the origin. Missing bracket bounds fall back to a
        // default Bounds, whose bottom-right x is taken as the bracket line.
        double startLocationX = bond.getStart().getLocation().orElse(Point.ORIGO).getX();
        double endLocationX = bond.getEnd().getLocation().orElse(Point.ORIGO).getX();

        double bracketX = bracket.getBounds().orElse(new Bounds()).getBottomRight().getX();

        // Bonds whose ends differ in x by 0.01 or less never cross. Otherwise the bracket x must
        // lie strictly between them: ends at 10 and 40 cross a bracket at 25, but not one at 40.
        return 0.01 < Math.abs(startLocationX - endLocationX)
                && (startLocationX < bracketX && bracketX < endLocationX
                        || endLocationX < bracketX && bracketX < startLocationX);
    }
}

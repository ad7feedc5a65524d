package com.beldetia.noam.model.geom;

/**
 * Class representing the four point bounds of a rectangle.
 * This class also models the case of a bounds of length and width 2 * r (square), thus this is suitable for describing circle-bounds.
 */
public final class Bounds {
    
    private final Point topLeft;
    private final Point bottomRight;
    private final Point topRight;
    private final Point bottomLeft;

    /**
     * Creates an empty bounds that have top-left, top-right, bottom-right, and bottom-left points of origo.
     */
    public Bounds() {
        // All four corners are the origin.
        this(Point.ORIGO, Point.ORIGO);
    }

    /**
     * Creates a rectangle-bounds with only two points: top-left and bottom-right.
     *
     * <p>
     * The other two corners are automatically calculated given the z-axis value of the 
     * existing corners.
     * </p>
     *
     * @param topLeft top-left corner coordinate of the bounds
     * @param bottomRight bottom-right corner coordinate of the bounds
     */
    public Bounds(Point topLeft, Point bottomRight) {
        if(topLeft == null){
            throw new IllegalArgumentException("'topLeft' parameter cannot be null.");
        }
        if(bottomRight == null){
            throw new IllegalArgumentException("'bottomRight' parameter cannot be null.");
        }

        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
        
        // The derived corners take their y and z from the corner whose row they share, so
        // top-right keeps the top-left z. For example, topLeft (0,10,1) and bottomRight (5,0,2)
        // give topRight (5,10,1) and bottomLeft (0,0,2).
        this.topRight = new Point(bottomRight.getX(), topLeft.getY(), topLeft.getZ());
        this.bottomLeft = new Point(topLeft.getX(), bottomRight.getY(), bottomRight.getZ());
    }
    
    /**
     * Creates a bounds with four points: one for each corners of the rectangle.
     * 
     * @param topLeft top-left corner coordinate of the bounds
     * @param topRight top-right corner coordinate of the bounds
     * @param bottomRight bottom-right corner coordinate of the bounds
     * @param bottomLeft bottom-left corner coordinate of the bounds
     */
    public Bounds(Point topLeft, Point topRight, Point bottomRight, Point bottomLeft) {
        if(topLeft == null){
            throw new IllegalArgumentException("'topLeft' parameter cannot be null.");
        }
        if(topRight == null){
            throw new IllegalArgumentException("'topRight' parameter cannot be null.");
        }
        if(bottomRight == null){
            throw new IllegalArgumentException("'bottomRight' parameter cannot be null.");
        }
        if(bottomLeft == null){
            throw new IllegalArgumentException("'bottomLeft' parameter cannot be null.");
        }
        
        // The corners are stored as given; nothing checks that they form a rectangle.
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }

    /**
     * Gets the top-left point of the bounds.
     *
     * @return the top-left point of the bounds
     */
    public Point getTopLeft() {
        return topLeft;
    }

    /**
     * Gets the bottom-right point of the bounds.
     *
     * @return the bottom-right point of the bounds
     */
    public Point getBottomRight() {
        return bottomRight;
    }

    /**
     * Gets the top-right point of the bounds.
     *
     * @return the top-right point of the bounds
     */
    public Point getTopRight() {
        return topRight;
    }

    /**
     * Gets the bottom-left point of the bounds.
     *
     * @return the bottom-left point of the bounds
     */
    public Point getBottomLeft() {
        return bottomLeft;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Bounds that = (Bounds) o;

        // All four corners are compared, because the four-point constructor allows shapes that two
        // corners alone do not determine.
        if (!getTopLeft().equals(that.getTopLeft())) return false;
        if (!getBottomRight().equals(that.getBottomRight())) return false;
        if (!getTopRight().equals(that.getTopRight())) return false;
        return getBottomLeft().equals(that.getBottomLeft());
    }

    @Override
    public int hashCode() {
        int result = getTopLeft().hashCode();
        result = 31 * result + getBottomRight().hashCode();
        result = 31 * result + getTopRight().hashCode();
        result = 31 * result + getBottomLeft().hashCode();
        return result;
    }

}

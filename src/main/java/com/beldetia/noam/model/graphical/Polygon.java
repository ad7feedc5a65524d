/*
 * Path that can also be filled, combining its points with a fill colour and gradient.
 */
package com.beldetia.noam.model.graphical;

public interface Polygon extends Path, WithFill {

}

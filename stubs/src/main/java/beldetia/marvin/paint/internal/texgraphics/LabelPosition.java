/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): alignments of
 * atom labels.
 */
package beldetia.marvin.paint.internal.texgraphics;

/**
 * Where a label lies relative to its atom: centred on it, starting at it or ending at it.
 */
public enum LabelPosition {
    CENTER,
    LEFT,
    RIGHT
}

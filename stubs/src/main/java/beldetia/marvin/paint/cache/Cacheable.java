/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): marks values
 * kept in paint caches.
 */
package beldetia.marvin.paint.cache;

/**
 * A value that a {@link PaintCache} may hold.
 */
public interface Cacheable {
}

package beldetia.struc;

/**
 * An object whose coordinates can be transformed as a whole.
 */
public interface MTransformable {

    /**
     * Applies a coordinate transformation.
     *
     * @param t the transformation
     */
    void transform(CTransform3D t);
}

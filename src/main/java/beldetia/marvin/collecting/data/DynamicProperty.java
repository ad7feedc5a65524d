/*
 * A value computed on demand each time session properties are read.
 */
package beldetia.marvin.collecting.data;

public interface DynamicProperty {

    Object calculate();
}

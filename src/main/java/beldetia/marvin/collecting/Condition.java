/*
 * A single yes-or-no check that decides whether usage data is collected.
 */
package beldetia.marvin.collecting;

public interface Condition {

    boolean shouldCollect();
}

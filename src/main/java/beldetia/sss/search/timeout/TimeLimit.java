package beldetia.sss.search.timeout;

/**
 * A deadline that searches poll.
 */
public interface TimeLimit {

    boolean isExpired();
}

package beldetia.marvin.sketch.search;

import beldetia.marvin.sketch.swing.actions.MoleculeNullOrEmptyException;

import java.io.IOException;

/**
 * Base class of the external structure searches.
 */
public abstract class AbstractExternalSearch {

    /**
     * Protocol, host and port are combined into the search URL by subclasses; port -1 means the
     * protocol's default port for java.net.URL.
     */
    protected String protocol;

    protected String host;

    protected int port;

    /**
     * Creates a new instance of an external search for a given protocol and host with undefined port.
     * 
     * @param protocol Protocol to use
     * @param host Hostname to use
     */
    protected AbstractExternalSearch(String protocol, String host) {
        // Passing -1 leaves the port out of URLs built with java.net.URL, so the scheme's default
        // port is used.
        this(protocol, host, -1);
    }

    /**
     * Creates a new instance of an external search for a given protocol, host and port.
     * 
     * @param protocol Protocol to use
     * @param host Host to use
     * @param port Port number to use
     */
    protected AbstractExternalSearch(String protocol, String host, int port) {
        super();
        this.protocol = protocol;
        this.host = host;
        this.port = port;
    }

    /**
     * Handles the search request. This default implementation checks if the molecule
     * is null or empty and then passes the process to {@link #performSearch(SearchContext)}.
     * 
     * @param context Search context provided
     * @throws IOException In case the results cannot be displayed
     * @throws MoleculeNullOrEmptyException If the molecule is null or empty.
     */
    public void open(SearchContext context) throws IOException, MoleculeNullOrEmptyException {
        // Validation runs before any subclass code, so performSearch never sees a null or empty
        // molecule when called through open.
        context.requireMoleculeNonNullOrEmpty();
        // Subclasses override this hook rather than open, so the molecule check cannot be skipped.
        performSearch(context);
    }

    /**
     * Performs the search on behalf of the context passed, which contains a parent {@link java.awt.Component}
     * and the current molecule in {@link SearchContext#getMolecule()}
     *
     * @param context Search context provided
     * @throws IOException In case the results cannot be displayed
     */
    protected abstract void performSearch(SearchContext context) throws IOException;

    /**
     * Returns the user friendly name of the external search.
     * @return User friendly name
     */
    public abstract String getName();

}

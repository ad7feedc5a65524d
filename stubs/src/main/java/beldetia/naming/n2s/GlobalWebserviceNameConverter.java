/*
 * Stand-in for the global name-to-structure web service converter, which is not part of this code
 * (name-to-structure is a stand-in, see the README). It only keeps the service URL set by the user.
 */
package beldetia.naming.n2s;

/**
 * The name converter shared by the whole program, calling the NameIO web service at a URL.
 */
public final class GlobalWebserviceNameConverter {

    private static volatile String url;

    private GlobalWebserviceNameConverter() {
    }

    /**
     * Sets the URL of the NameIO web service used by every user of this converter.
     * @param url the URL of the service, or null
     */
    public static void setUrl(String url) {
        GlobalWebserviceNameConverter.url = url;
    }
}

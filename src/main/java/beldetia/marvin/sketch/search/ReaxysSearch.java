/*
 * Opens a Reaxys query for the current structure or reaction in the browser after a modal dialog,
 * which is created once, reused and may cancel the search. The URL file part carries the molecule
 * as an encoded MOLfile, a context letter telling a reaction from a plain structure, and an
 * optional substructure flag.
 */
package beldetia.marvin.sketch.search;

import beldetia.marvin.sketch.swing.modules.searchdialog.ReaxysDialog;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.util.NetUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens Reaxys search site in web browser.
 */
public final class ReaxysSearch extends AbstractExternalSearch {

    private static final Logger LOG = LoggerFactory.getLogger(ReaxysSearch.class);

    private static final String NAME = "Reaxys";

    private static final String PATH = "/reaxys/secured/hopinto.do";

    private static final String URL_END = "&ln=";

    private static final String REACTION = "R";

    private static final String STRUCTURE = "S";
    
    private ReaxysDialog dialog;

    public ReaxysSearch() {
        // A port of -1 makes the URL built later use the default https port.
        super("https", "new.reaxys.com", -1);
    }

    @Override
    protected void performSearch(SearchContext context) throws IOException {
        
        if (dialog == null) {
            dialog = new ReaxysDialog(context.getParentFrame(), "Search in Reaxys", true);
        }
        dialog.open();
        if (dialog.isCanceled()) {
            return;
        }
        
        // The resulting file part looks like
        // "/reaxys/secured/hopinto.do?context=S&query=MOLFILE='<encoded
        // molfile>'&options=substructure&ln=", with the options part left out for an exact search.
        URL url = new URL(protocol, host, port, getFile(context, dialog.isSubstructure()));
        LOG.debug(url.toString());
        NetUtil.openURL(url);
    }

    @Override
    public String getName() {
        return NAME;
    }

    private String getFile(SearchContext context, boolean subStructure) throws IOException {
        return PATH + getQuery(context, subStructure) + URL_END;
    }

    /**
     * The MOLfile text is URL-encoded in full, so its line breaks and spaces stay inside the
     * single-quoted query value.
     */
    private String getQuery(SearchContext context, boolean subStructure) throws IOException {
        return "?context=" + (isReaction(context.getMolecule()) ? REACTION : STRUCTURE) + "&query=MOLFILE='"
                + encode(context.getMoleculeString("mol")) + "'" + (subStructure ? "&options=substructure" : "");
    }
    
    private String encode(String data) throws UnsupportedEncodingException {
        return URLEncoder.encode(data, StandardCharsets.UTF_8);
    }

    /**
     * A molecule counts as a reaction only if RxnMolecule finds a reaction for it; that choice
     * selects context "R" instead of "S".
     */
    private boolean isReaction(Molecule molecule) {
        return RxnMolecule.getReaction(molecule) != null;
    }
}

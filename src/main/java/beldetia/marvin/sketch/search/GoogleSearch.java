/*
 * Opens a Google Patents query for the molecule in the browser after the user picks the search
 * type and scope in a modal dialog. The dialog is created on the first search, reused later, and
 * cancelling it stops the search. The SMILES is URL-encoded, prefixed with a token for the chosen
 * search type, and combined with optional scholar and patents parameters into the query string of
 * an https URL.
 */
package beldetia.marvin.sketch.search;

import beldetia.marvin.sketch.swing.modules.searchdialog.GoogleSearchDialog;
import beldetia.util.NetUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens Google search site in web browser.
 */
public final class GoogleSearch extends AbstractExternalSearch {

    private static final Logger LOG = LoggerFactory.getLogger(GoogleSearch.class);

    private static final String NAME = "Google";

    private static final String PROTOCOL = "https";

    private static final String HOST = "patents.google.com";

    private static final String FULL_STRUCTURE_TOKEN = "SMILES";

    private static final String SUBSTRUCTURE_TOKEN = "SSS";

    private static final String SIMILARITY_TOKEN = "~SMILES";

    private static final String SCHOLAR_PARAMETER = "scholar";

    private static final String PATENTS_PARAMETER = "patents";

    /**
     * Created lazily by the first search so that it can be owned by the frame of the component
     * that triggered it.
     */
    private GoogleSearchDialog dialog = null;


    public GoogleSearch() {
        super(PROTOCOL, HOST);
    }

    @Override
    protected void performSearch(SearchContext context) throws IOException {

        if (dialog == null) {
            dialog = new GoogleSearchDialog(context.getParentFrame(), "Search in Google Patents", true);
        }

        dialog.open();
        if (dialog.isCanceled()) {
            return;
        }

        String encodedMolString = URLEncoder.encode(context.getMoleculeString("smiles"), StandardCharsets.UTF_8);
        String molQuery = getMolQueryString(encodedMolString, dialog.getSearchOption());

        String query = "q=" + molQuery;

        // Only the bare parameter name is appended, with no value.
        if (dialog.isNonPatentSearch()) {
            query += "&" + SCHOLAR_PARAMETER;
        }

        // When patent results are not wanted, "patents=false" is appended; when they are, nothing
        // is added.
        if (!dialog.isPatentsSearch()) {
            query += "&" + PATENTS_PARAMETER + "=" + Boolean.FALSE;
        }

        URL url = URI.create(protocol + "://" + host + "?" + query).toURL();
        LOG.debug(url.toString());
        NetUtil.openURL(url);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Puts the type token before an encoded "=" and the already-encoded SMILES: FULL with "CCO"
     * gives "SMILES%3dCCO" and SIMILARITY gives "~SMILES%3dCCO". An option that matches no case
     * gets no token, leaving just "%3dCCO".
     */
    private String getMolQueryString(String molString, GoogleSearchDialog.SearchOption option) {
        StringBuilder molQuery = new StringBuilder();
        switch (option) {
        case FULL:
            molQuery.append(FULL_STRUCTURE_TOKEN);
            break;
        case SUBSTRUCTURE:
            molQuery.append(SUBSTRUCTURE_TOKEN);
            break;
        case SIMILARITY:
            molQuery.append(SIMILARITY_TOKEN);
            break;
        default:
            break;
        }
        molQuery.append("%3d");
        molQuery.append(molString);

        return molQuery.toString();
    }
}

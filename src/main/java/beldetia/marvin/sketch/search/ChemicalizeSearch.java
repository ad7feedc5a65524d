/*
 * Asks the user to confirm in a modal dialog, then opens a Chemicalize search page for the
 * molecule's SMILES in the browser. The dialog is created on the first search and reused
 * afterwards, and cancelling it ends the search without opening anything.
 */
package beldetia.marvin.sketch.search;

import beldetia.marvin.sketch.swing.modules.searchdialog.ChemicalizeDialog;
import beldetia.util.NetUtil;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Opens Chemicalize search site in web browser.
 */
public final class ChemicalizeSearch extends AbstractExternalSearch {
    
    private static final String NAME = "Chemicalize";
    private static final String SEARCH_PATH = "/app/search/";
    
    private ChemicalizeDialog dialog;

    public ChemicalizeSearch() {
        super("http", "chemicalize.com");
    }

    @Override
    protected final void performSearch(SearchContext context) throws IOException {
        
        if (dialog == null) {
            dialog = new ChemicalizeDialog(context.getParentFrame(), "Search in Chemicalize", true);
        }
        dialog.open();
        if (dialog.isCanceled()) {
            return;
        }
        
        String molString = context.getMoleculeString("smiles");
        String urlMolString = URLEncoder.encode(molString, StandardCharsets.UTF_8);
         
        StringBuilder sb = new StringBuilder();
        sb.append(SEARCH_PATH);
        sb.append(urlMolString);
        
        // The inherited port is -1, which makes URL use the protocol's default port. With the
        // SMILES "C=O", the encoded string is "C%3DO" and the file part becomes
        // "/app/search/C%3DO".
        URL url = new URL(protocol, host, port, sb.toString());
        NetUtil.openURL(url);
    }

    @Override
    public final String getName() {
        return NAME;
    }

}

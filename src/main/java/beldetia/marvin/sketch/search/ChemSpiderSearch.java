/*
 * Sends the current molecule as SMILES to a ChemSpider web service over a hand-written HTTP/1.0
 * POST on a plain socket, then scans the XML reply for the first integer id. If an id is found,
 * the compound's page is opened in the browser; otherwise a "not found" message is shown over the
 * search's parent component. The inherited open method has already rejected a null or empty
 * molecule before this runs.
 */
package beldetia.marvin.sketch.search;

import beldetia.util.NetUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;

/**
 * Opens ChemSpider search site in web browser.
 */
public final class ChemSpiderSearch extends AbstractExternalSearch {
    
    private static final String NAME = "ChemSpider";

    public ChemSpiderSearch() {
        super("http", "www.chemspider.com");
    }

    @Override
    protected void performSearch(SearchContext context) throws IOException {
        
        String molstr = context.getMoleculeString("smiles");

        // The body is form-encoded: each key and value is URL-encoded and the pairs are joined
        // with "&", giving "query=<smiles>&token=<token>".
        String data = URLEncoder.encode("query", StandardCharsets.UTF_8) + "=" + URLEncoder.encode(molstr, StandardCharsets.UTF_8);
        data += "&" + URLEncoder.encode("token", StandardCharsets.UTF_8) + "=" 
                + URLEncoder.encode("YOUR_CHEMSPIDER_TOKEN", StandardCharsets.UTF_8);

        String hostname = "www.chemspider.com";
        // Host and port are fixed here rather than taken from the inherited fields; the
        // two-argument constructor leaves the inherited port at -1.
        int port = 80;
        InetAddress addr = InetAddress.getByName(hostname);
        Socket socket = new Socket(addr, port);
        String path = "/Search.asmx/SimpleSearch";
        BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
        // Request line, headers, then an empty CRLF line that separates the headers from the body
        // written next.
        wr.write("POST " + path + " HTTP/1.0\r\n");
        wr.write("Content-Length: " + data.length() + "\r\n");
        wr.write("Content-Type: application/x-www-form-urlencoded\r\n");
        wr.write("\r\n");
        wr.write(data);
        wr.flush();

        BufferedReader rd = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        String line;
        boolean found = false;
        // The status line, the headers and any XML before the id array are all skipped by this
        // loop, which stops at the first line starting with "<ArrayOfInt" or at the end of the
        // stream.
        while (!found && (line = rd.readLine()) != null) {
            if (line.startsWith("<ArrayOfInt")) {
                found = true;
            }
        }
        
        if (found) {
            // the first id is on the line after the array start, wrapped in "  <int>...</int>"
            String line1 = rd.readLine();
            if (line1 != null && line1.startsWith("  <int>")) {
                // The 7-character prefix "  <int>" and the 6-character suffix "</int>" are cut
                // off, so "  <int>1234</int>" yields the id 1234.
                int id = Integer.parseInt(line1.substring(7, line1.length() - 6));
                NetUtil.openURL("http://www.chemspider.com/Chemical-Structure." + id + ".html");
            } else {
                JOptionPane.showMessageDialog(context.getParent(), "Can not find structure in ChemSpider");
            }
        } else {
            JOptionPane.showMessageDialog(context.getParent(), "Can not find structure in ChemSpider");
        }

        wr.close();
        rd.close();
        socket.close();
    }

    @Override
    public String getName() {
        return NAME;
    }
    
}

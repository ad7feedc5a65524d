/*
 * Loads molecules from a file named in a script and hands them to a view cell. parseAttributes
 * resolves the name against the base URL and at once starts a thread that reads every record into
 * the shared list, so reading overlaps with the rest of script parsing. execute waits for that
 * thread with join, which also makes the list and any error written by it visible. It then loads
 * the list or prints the error.
 */
package beldetia.marvin.view.modules.rasmolscripter.command;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecordImporter;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.view.modules.rasmolscripter.RasmolScriptExecutor;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LoadCommand extends AbstractCommand {
    
    private Thread loaderThread = null;
    private Exception loaderError = null;
    private final List<Molecule> mols = new ArrayList<>();

    private URL baseURL = null;

    public LoadCommand(URL baseURL) {
        this.baseURL = baseURL;
    }

    @Override
    public void parseAttributes(StreamTokenizer tokenizer) throws IOException {
        tokenizer.nextToken();
        // A number (a name starting with a digit), a line end or the stream end carries no name.
        if (tokenizer.sval == null) {
            throw new IOException("Syntax error in load <file>");
        }
        // A relative name is resolved against the base URL's directory; an absolute URL replaces
        // the base entirely.
        URL molFileURL = new URL(baseURL, tokenizer.sval);
        loaderThread = new Thread(createBackgroundLoader(molFileURL));
        loaderThread.start();
    }

    @Override
    public void execute(RasmolScriptExecutor executor, CTransform3D baseTransform, DPoint3 rotationCenter) {
        try {
            // Blocks until the background read has finished; if the waiting thread is interrupted,
            // the catch below swallows it and nothing is loaded.
            loaderThread.join();
            if (loaderError == null) {
                executeImpl(executor);
            } else {
                loaderError.printStackTrace();
            }
        } catch (InterruptedException ex) {
        }
    }

    private void executeImpl(RasmolScriptExecutor executor) {
        executor.rasmolLoad(getTargetCellIndex(), mols.toArray(new Molecule[] {}));
    }

    private Runnable createBackgroundLoader(URL molFileURL) {
        return () -> {
            MRecordImporter importer = null;
            try (MolInputStream istream = new MolInputStream(molFileURL.openStream())) {
                importer = new MRecordImporter(istream, null);
                Molecule mol = importer.createMol();

                // Records are read until readMol returns null, and each one is appended in file
                // order.
                while ((mol = importer.readMol(null)) != null) {
                      mols.add(mol);
                }
            } catch (IOException ex) {
                // On an I/O failure the molecules read so far stay in the list, but execute still
                // skips loading because the error is set.
                loaderError = ex;
            } catch (MRecordParseException ex) {
                loaderError = ex;
                // A parse error discards everything read so far.
                mols.clear();
            } finally {
                if (importer != null) {
                    try {
                        importer.close();
                    } catch (IOException ex) {
                    }
                }
            }
        };
    }

}

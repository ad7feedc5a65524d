package beldetia.marvin.modules.print;

import beldetia.formats.MolExporter;
import beldetia.marvin.view.MDocStorage;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MDocument;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.SwingWorker;

/**
 * Saves the documents of a viewer table into a temporary SDfile on a background thread, for
 * multi-page printing. When saving ends, listeners get a {@code "fileSaveEnd"} event whose new
 * value is this serializer.
 */
class TableSerializer {

    private final ViewPanel viewPanel;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private File file = null;
    private int molCount = 0;

    TableSerializer(final ViewPanel viewPanel) {
        this.viewPanel = viewPanel;
    }

    void addListener(final PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }

    void removeListener(final PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(l);
    }

    /**
     * @return the saved file, null before saving ended
     */
    File getFile() {
        return file;
    }

    /**
     * @return the number of molecules saved
     */
    int getMolCount() {
        return molCount;
    }

    void saveViewPanelInBackground() {
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws IOException, MDocStorage.RecordUnavailableException {
                save();
                return null;
            }

            @Override
            protected void done() {
                try {
                    get();
                    changeSupport.firePropertyChange("fileSaveEnd", null, TableSerializer.this);
                } catch (final Exception ex) {
                    viewPanel.getErrorDisplay().error("Cannot save the table for printing.", ex);
                }
            }
        }.execute();
    }

    private void save() throws IOException, MDocStorage.RecordUnavailableException {
        final MDocStorage storage = viewPanel.getViewHandler().getStorage();
        final File f = File.createTempFile("mviewprint", ".sdf");
        f.deleteOnExit();
        int n = 0;
        try (OutputStream os = new FileOutputStream(f)) {
            final MolExporter exporter = new MolExporter(os, "sdf");
            for (int i = 0; i < storage.getSize(); i++) {
                final MDocument doc = storage.getMainDoc(i);
                if (doc != null && doc.getPrimaryMolecule() != null) {
                    exporter.write(doc.getPrimaryMolecule());
                    n++;
                }
            }
            exporter.close();
        }
        molCount = n;
        file = f;
    }
}

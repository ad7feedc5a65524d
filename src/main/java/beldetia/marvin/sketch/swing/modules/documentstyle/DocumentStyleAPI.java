/*
 * Public entry point listing document style names and their image-export parameter strings; each
 * instance builds its own repository, reading style files at construction.
 */
package beldetia.marvin.sketch.swing.modules.documentstyle;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

@PublicApi
public class DocumentStyleAPI {

    private final DocumentStyleRepository repository;
   
    public DocumentStyleAPI() {
	repository = new DocumentStyleRepository();
    }

    public List<String> getAvailableStyles() {
	return repository.getAvailableStyleNames();
    }
    
    public String getImageExportParameterStringForStyle(String name) {
	// getDocumentStyle returns null for an unknown name, which then fails here with a
	// NullPointerException.
	return repository.getDocumentStyle(name).getImageExportParameterString();
    }
}

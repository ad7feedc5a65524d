/*
 * Connects a document-style settings dialog to the application's user settings and to a style
 * repository. getUI builds the dialog once and hands it a style model derived from the current
 * settings, the unit converters and this object as its command handler. accept copies the chosen
 * style into the settings, records or clears its name, can strip molecule colors from the
 * document, and then notifies the exit listener; cancel only notifies it. addExitListener must be
 * called before accept or cancel, and getUI before save, because those methods use the fields
 * directly.
 */
package beldetia.marvin.sketch.swing.modules.documentstyle;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.paint.internal.converters.CCUnitToBLPConverter;
import beldetia.marvin.paint.internal.converters.CCUnitToCmConverter;
import beldetia.marvin.paint.internal.converters.CCUnitToInchConverter;
import beldetia.marvin.paint.internal.converters.CCUnitToPtConverter;
import beldetia.marvin.paint.internal.converters.UnitConverter;
import beldetia.marvin.sketch.swing.modules.documentstyle.swing.DocumentStyleSettingsUI;
import beldetia.marvin.sketch.swing.modules.documentstyle.swing.UICommandHandler;
import beldetia.struc.MDocument;

public class DocumentStyleSettings implements UICommandHandler {

    /**
     * Unit converters offered by the dialog, passed to the UI in this array order.
     */
    private static final UnitConverter[] SUPPORTED_UNIT_CONVERTERS = { 
        CCUnitToPtConverter.getInstance(),
        CCUnitToCmConverter.getInstance(),
        CCUnitToInchConverter.getInstance(),
        CCUnitToBLPConverter.getInstance()
    };
    
    private final MDocument document;
    private final UserSettings appSettings;
    private final DocumentStyleRepository repository;
    
    private DocumentStyleSettingsUI ui;
    /**
     * Only one listener is held; a later addExitListener call replaces the earlier one.
     */
    private ExitListener exiter;
    
    public DocumentStyleSettings(MDocument document, UserSettings settings) {
        this(document, settings, new DocumentStyleRepository());
    }
        
    public DocumentStyleSettings(MDocument document, UserSettings settings, DocumentStyleRepository stylesRepository) {
        this.document = document;
        this.appSettings = settings;
        this.repository = stylesRepository;
    }

    
    /**
     * Created lazily on first call and reused afterwards, so the style model reflects the settings
     * only as they were at that first call.
     */
    public DocumentStyleSettingsUI getUI() {
        if (ui == null) {
            ui = new DocumentStyleSettingsUI();
            ui.setStyleRepository(repository);
            ui.setStyleModel(createStyleModel());
            ui.setAvailableConverters(SUPPORTED_UNIT_CONVERTERS);
            ui.setUICommandHandler(this);
        }
        return ui;
    }
    
    public void addExitListener(ExitListener exiter) {
        this.exiter = exiter;
    }
    
    
    /**
     * If the saved style name is known to the repository and its properties are similar to all
     * current settings, a copy of that style is returned; otherwise the name is cleared and a
     * "Custom..." model is built from the current settings, then relabelled by any repository
     * definition it resembles.
     */
    private DocumentStyle createStyleModel() {
        if (!appSettings.getDocumentStyleName().isEmpty()) { // the AS defines a saved custom/built-in Style
            if (repository.getAvailableStyleNames().contains(appSettings.getDocumentStyleName())) {  
                DocumentStyle style = new DocumentStyle(repository.getDocumentStyle(appSettings.getDocumentStyleName()));
                DocumentStyle realAppStyle = new DocumentStyle("", appSettings.asProperties("all"));
                if (style.containsSimilarSettings(realAppStyle)) { // check if the appStyleProps are identical to the custom/built-in style 
                    return style; // if yes, set the style as the working style
                } // if not, continue to check other built-in styles (eg. in the case, the user created the custom style, and modifies the setting(s) again)
            } 
            appSettings.setDocumentStyleName(""); // if the name of the style doesn't equal to any previous existing style
                                                  // remove every reference to that style
        } 
        // The loop does not stop at the first match, so when several definitions are similar the
        // last one in repository order supplies the name and built-in flag, while the properties
        // stay the user's own.
        DocumentStyle style = new DocumentStyle("Custom...", appSettings.asProperties("all"));
        for (DocumentStyle s : repository.getAvailableStyleDefinitons()) { // is the user used any of the available built-in styles? 
            if (style.containsSimilarSettings(s)) {
                style.setName(s.getName());
                style.setBuiltInStyle(s.isBuiltInStyle());
            }
        }
        return style;
    }
    
	/**
	 * Writes six geometry properties, then the style name ("Custom..." clears it instead of
	 * storing it), then the two atom font properties, so the name is set before the font values
	 * change.
	 */
	@Override
	public void accept(DocumentStyle style, boolean eraseAtomSets) {
		appSettings.setProperty("bondLength", style.getProperty("bondLength"));
        appSettings.setProperty("bondSpacing", style.getProperty("bondSpacing"));
        appSettings.setProperty("wireThickness", style.getProperty("wireThickness"));
        appSettings.setProperty("bondHashSpacing", style.getProperty("bondHashSpacing"));
        appSettings.setProperty("boldBondWidth", style.getProperty("boldBondWidth"));
        appSettings.setProperty("marginSize", style.getProperty("marginSize"));
        
        if (!style.getName().equals("Custom...")) {
            appSettings.setDocumentStyleName(style.getName(), true);
        } else {
            appSettings.setDocumentStyleName("");
        }
        
        appSettings.setProperty("atomFont", style.getProperty("atomFont"));
        appSettings.setProperty("atomsize", style.getProperty("atomsize"));
        
        if (eraseAtomSets) {
            document.removeColorsFromMolecules();
        }
        // Runs last, after all settings and the optional color removal have been applied.
        exiter.exit();
	}

	
	/**
	 * Stores whatever model the UI currently holds.
	 */
	@Override
	public void save(DocumentStyle style) {
		this.repository.storeCustomStyle(this.ui.getStyleModel());
	}

	
	/**
	 * A known saved style is first pushed into the UI, then the name is cleared and the default
	 * style replaces it, so the UI always ends on the default; getUI creates the dialog if needed.
	 */
	@Override
	public void restoreDefault() {
		if (!appSettings.getDocumentStyleName().isEmpty()) { // reselecting the default style will remove the document style info
			if (this.repository.getAvailableStyleNames().contains(appSettings.getDocumentStyleName())) {
			    getUI().setStyleModel(new DocumentStyle(this.repository.getDocumentStyle(appSettings.getDocumentStyleName())));
			}
			appSettings.setDocumentStyleName("");
		} 
		getUI().setStyleModel(new DocumentStyle(this.repository.getDefaultStyle()));
	}

    
	@Override
	public void cancel() {
		this.exiter.exit();
	}
	
	/**
	 * Notified at the end of accept and cancel.
	 */
	public static interface ExitListener {
		
		public void exit();
	}
}

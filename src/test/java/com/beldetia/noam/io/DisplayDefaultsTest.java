package com.beldetia.noam.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.beldetia.noam.io.cambridgesoft.cdxml.CdxmlDisplayDefaults;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.display.ColorScheme;
import com.beldetia.noam.model.display.DisplayProperties;
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.model.internal.DefaultComponentFactory;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class DisplayDefaultsTest {

    private final DisplayDefaults cdxmlDefaults = new CdxmlDisplayDefaults(DefaultComponentFactory.INSTANCE);

    private ChemicalDocument documentWithOwnValues() {
        ChemicalDocument doc = DefaultComponentFactory.INSTANCE.createChemicalDocument();
        DisplayProperties dp = doc.getDisplayProperties();
        dp.setScale(1.5);
        dp.getMoleculeDisplayProperties().setColorScheme(ColorScheme.MONO);
        return doc;
    }

    @Test
    void setDefaultsOverwritesTheDocumentsValues() {
        ChemicalDocument doc = documentWithOwnValues();
        cdxmlDefaults.setDefaults(doc);
        DisplayProperties dp = doc.getDisplayProperties();
        assertEquals(Optional.of(18d), dp.getScale());
        assertEquals(Optional.of(ColorScheme.CPK), dp.getMoleculeDisplayProperties().getColorScheme());
        assertEquals(Optional.of(14.4), dp.getBondDisplayProperties().getBondLength());
    }

    @Test
    void setDefaultsOptionallyFillsOnlyWhatIsAbsent() {
        ChemicalDocument doc = documentWithOwnValues();
        DisplayProperties dp = doc.getDisplayProperties();
        cdxmlDefaults.setDefaultsOptionally(dp);
        assertEquals(Optional.of(1.5), dp.getScale());
        assertEquals(Optional.of(ColorScheme.MONO), dp.getMoleculeDisplayProperties().getColorScheme());
        assertEquals(Optional.of(14.4), dp.getBondDisplayProperties().getBondLength());
    }

    @Test
    void zOrderSetOnACopyOfDisplayPropertiesLeavesTheOriginalUnchanged() {
        DisplayProperties dp = documentWithOwnValues().getDisplayProperties();
        Atom first = DefaultComponentFactory.INSTANCE.createAtom("a1", ElementEnum.CARBON);
        Atom second = DefaultComponentFactory.INSTANCE.createAtom("a2", ElementEnum.CARBON);
        dp.getZOrderDisplayProperties().set(first, 1);
        DisplayProperties copy = dp.copy();
        copy.getZOrderDisplayProperties().set(second, 2);
        assertEquals(List.of(first), dp.getZOrderDisplayProperties().getElementsInZOrder());
        assertEquals(List.of(first, second), copy.getZOrderDisplayProperties().getElementsInZOrder());
    }
}

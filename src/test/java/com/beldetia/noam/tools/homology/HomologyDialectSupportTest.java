package com.beldetia.noam.tools.homology;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.beldetia.noam.model.homology.HomologyName;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class HomologyDialectSupportTest {

    private final HomologyDialectSupport support = new HomologyDialectSupport();

    @Test
    void everyTranslationIsRecognizedBackInItsDialect() {
        for (DialectName dialect : DialectName.values()) {
            for (HomologyName name : HomologyName.values()) {
                support.translate(name, dialect).ifPresent(text ->
                        assertEquals(Optional.of(name), support.recognize(text, dialect), dialect + " " + text));
            }
        }
        for (HomologyName name : HomologyName.values()) {
            assertEquals(true, support.translate(name, DialectName.BELDETIA).isPresent(), name.name());
        }
    }

    @Test
    void translatesBetweenDialects() {
        HomologyName alkyl = support.recognize("chk").orElseThrow();
        assertEquals(Optional.of("Alkyl"), support.translate(alkyl, DialectName.BELDETIA));
        assertEquals(Optional.of("CHK"), support.translate(support.recognize("Alkyl").orElseThrow(), DialectName.THOMSON));
        assertEquals(Optional.of(HomologyName.CARBON_CHAIN), support.recognize("CarbonTree", DialectName.BELDETIA));
        assertEquals(Optional.empty(), support.recognize("CarbonTree", DialectName.THOMSON));
        assertEquals(Optional.empty(), support.translate(HomologyName.ARYL, DialectName.THOMSON));
    }
}

package beldetia.marvin.sketch.swing.modules.symbolsdialog.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.marvin.sketch.swing.modules.symbolsdialog.spi.Editable;
import beldetia.marvin.sketch.swing.modules.symbolsdialog.spi.Symbol;

import java.lang.Character.UnicodeBlock;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CharacterModelTest {

    @Test
    void insertHandsSymbolToEditorAndMovesItToFrontOfHistory() {
        List<Symbol> inserted = new ArrayList<>();
        Editable editable = new Editable() {
            @Override
            public void insert(Symbol symbol) {
                inserted.add(symbol);
            }

            @Override
            public String getDefaultFontFamily() {
                return "Serif";
            }
        };
        CharacterModel model = new CharacterModel(editable, List.of(new Symbol("Serif", 'b'), new Symbol("Serif", 'a')));
        model.setSymbol(new Symbol("Serif", 'a'));
        model.insert();
        assertEquals(List.of(new Symbol("Serif", 'a')), inserted);
        assertEquals(List.of(new Symbol("Serif", 'a'), new Symbol("Serif", 'b')), new ArrayList<>(model.getSymbols()));
    }

    @Test
    void switchingBlockAfterASymbolWithNoCharacterSelectsTheBlocksFirstCharacter() {
        Editable editable = new Editable() {
            @Override
            public void insert(Symbol symbol) {
            }

            @Override
            public String getDefaultFontFamily() {
                return "Serif";
            }
        };
        CharacterModel model = new CharacterModel(editable, List.of());
        // setSymbol accepts -1 as "no character" and keeps the block as it was
        model.setSymbol(new Symbol("Serif", -1));
        model.setBlock(UnicodeBlock.BASIC_LATIN);
        assertEquals(UnicodeBlock.BASIC_LATIN, model.getBlock());
        assertEquals(UnicodeBlock.BASIC_LATIN, UnicodeBlock.of(model.getSymbol().getCharacter()));
    }
}

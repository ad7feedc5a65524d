package com.beldetia.noam.parsers;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ANTLRErrorListener;
import org.antlr.v4.runtime.BailErrorStrategy;
import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ConsoleErrorListener;
import org.antlr.v4.runtime.DefaultErrorStrategy;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.LexerNoViableAltException;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.atn.PredictionMode;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * The common part of the parser factories: a subclass names its lexer, its parser and the start
 * rule of its grammar.
 */
public abstract class AbstractParserFactory implements ParserFactory {

    private final List<ANTLRErrorListener> lexerErrorListeners = new ArrayList<>();

    @Override
    public void addLexerErrorListener(final ANTLRErrorListener listener) {
        lexerErrorListeners.add(listener);
    }

    /**
     * The input is first parsed in the fast SLL prediction mode, which stops at the first syntax
     * error; only then it is parsed again in full LL mode with the default error strategy, so a
     * syntax error is reported and recovered as usual. The lexer runs once.
     */
    @Override
    public ParseTree getStartedParser(final String input) {
        final Lexer lexer = createLexer(CharStreams.fromString(input));
        lexerErrorListeners.forEach(lexer::addErrorListener);
        final CommonTokenStream tokens = new CommonTokenStream(lexer);
        final Parser parser = createParser(tokens);
        parser.getInterpreter().setPredictionMode(PredictionMode.SLL);
        parser.removeErrorListeners();
        parser.setErrorHandler(new BailErrorStrategy());
        try {
            return start(parser);
        } catch (ParseCancellationException e) {
            tokens.seek(0);
            parser.reset();
            parser.addErrorListener(ConsoleErrorListener.INSTANCE);
            parser.setErrorHandler(new DefaultErrorStrategy());
            parser.getInterpreter().setPredictionMode(PredictionMode.LL);
            return start(parser);
        }
    }

    @Override
    public boolean recognize(final String input) {
        if (input == null) {
            return false;
        }
        final Lexer lexer = createLexer(CharStreams.fromString(input));
        lexer.removeErrorListeners();
        lexer.addErrorListener(new BaseErrorListener() {
            @Override
            public void syntaxError(final Recognizer<?, ?> recognizer, final Object offendingSymbol, final int line,
                                    final int charPositionInLine, final String msg, final RecognitionException e) {
                throw new ParseCancellationException(msg, e);
            }
        });
        final CommonTokenStream tokens = new CommonTokenStream(lexer);
        final Parser parser = createParser(tokens);
        parser.getInterpreter().setPredictionMode(PredictionMode.SLL);
        parser.removeErrorListeners();
        parser.setErrorHandler(new BailErrorStrategy());
        try {
            start(parser);
            return true;
        } catch (ParseCancellationException e) {
            if (e.getCause() instanceof LexerNoViableAltException) {
                return false;
            }
        }
        // SLL may stop on input that only full LL prediction parses.
        tokens.seek(0);
        parser.reset();
        parser.getInterpreter().setPredictionMode(PredictionMode.LL);
        try {
            start(parser);
            return true;
        } catch (ParseCancellationException e) {
            return false;
        }
    }

    /**
     * @param input the characters to tokenize
     * @return the generated lexer of the format
     */
    protected abstract Lexer createLexer(CharStream input);

    /**
     * @param tokens the tokens of the lexer
     * @return the generated parser of the format
     */
    protected abstract Parser createParser(TokenStream tokens);

    /**
     * Runs the start rule of the grammar.
     * @param parser a parser made by {@link #createParser(TokenStream)}
     * @return the parse tree of the start rule
     */
    protected abstract ParseTree start(Parser parser);
}

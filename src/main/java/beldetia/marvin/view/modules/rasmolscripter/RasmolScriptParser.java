/*
 * Turns a RasMol-style script read from a stream into ScriptCommand objects aimed at one cell. The
 * public parse sets up a line-aware tokenizer, and the loop reads one command word at a time,
 * creates the matching command and lets it read its own arguments from the tokenizer. A script or
 * source word starts a child parser that shares the same tokenizer and keeps reading the same
 * stream. Children pass script-name registration and the quit flag up to the root parser.
 */
package beldetia.marvin.view.modules.rasmolscripter;

import beldetia.marvin.view.modules.rasmolscripter.command.CenterCommand;
import beldetia.marvin.view.modules.rasmolscripter.command.DelayCommand;
import beldetia.marvin.view.modules.rasmolscripter.command.EchoCommand;
import beldetia.marvin.view.modules.rasmolscripter.command.ExitCommand;
import beldetia.marvin.view.modules.rasmolscripter.command.LoadCommand;
import beldetia.marvin.view.modules.rasmolscripter.command.RefreshCommand;
import beldetia.marvin.view.modules.rasmolscripter.command.RenderingCommand;
import beldetia.marvin.view.modules.rasmolscripter.command.ResetCommand;
import beldetia.marvin.view.modules.rasmolscripter.command.RotateCommand;
import beldetia.marvin.view.modules.rasmolscripter.command.ZapCommand;
import beldetia.marvin.view.modules.rasmolscripter.command.ZoomCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RasmolScriptParser {

	
	/**
	 * Once set, this stops the parse loop. It is never cleared, so after a quit any later parse
	 * call on this object returns an empty list.
	 */
	private boolean isQuiting = false;
	/**
	 * The enclosing parser of an embedded script, or null for the root parser.
	 */
	private RasmolScriptParser parent =	null;
	/**
	 * Names of the embedded scripts seen so far. Only the root parser's set is ever filled, and it
	 * lasts as long as that parser.
	 */
	private final Set<String> parsedScriptNames = new HashSet<>();
	
	
	public RasmolScriptParser(RasmolScriptParser parent) {
		this.parent =	parent;
	}

	
	public List<ScriptCommand> parse(int cellIndex, InputStream stream, URL baseURL) throws IOException {

		StreamTokenizer tokenizer = new StreamTokenizer(new InputStreamReader(stream));

		// Makes line ends come back as separate tokens, and skips the text from # to the end of
		// the line as a comment.
		tokenizer.eolIsSignificant(true);
		tokenizer.commentChar('#');
		return parse(cellIndex, stream, baseURL, tokenizer);
	}

	private List<ScriptCommand> parse(int cellIndex, InputStream stream, URL baseURL, StreamTokenizer tokenizer) throws IOException {

		List<ScriptCommand> commands = new ArrayList<>();


		// Stops on a quit, whether read here or in a child, once the last collected command is an
		// exit, or at end of input. An exit ends only the parser that read it.
		while (!isQuiting && !(!commands.isEmpty() && commands.get(commands.size() - 1) instanceof ExitCommand) && tokenizer.nextToken() != StreamTokenizer.TT_EOF) {

			ScriptCommand command = null;
			// StreamTokenizer leaves sval null for numbers, line ends and end of input, so those
			// tokens look up an empty name. Command words match in any letter case.
			String tokenizerStringValue = (tokenizer.sval != null) ? tokenizer.sval.toLowerCase() : "";

			switch (RasmolScriptCommands.of(tokenizerStringValue)) {
			// Quit adds no command. It sets the flag here and in every ancestor, so all enclosing
			// loops stop.
			case quit:
				setQuiting();
				break;
			case exit:
				command = parseExitCommand(tokenizer);
				break;
			case zoom:
				command = parseZoomCommand(tokenizer);
				break;
			case rotate:
				command = parseRotateCommand(tokenizer);
				break;
			case reset:
				command = parseResetCommand(tokenizer);
				break;
			case load:
				command = parseLoadCommand(tokenizer, baseURL);
				break;
			case zap:
				command = parseZapCommand(tokenizer);
				break;
			case refresh:
				command = parseRefreshCommand(tokenizer);
				break;
			// The child's commands go straight into this list, so command stays null here.
			case source:
			case script:
				parseEmbeddedScript(cellIndex, stream, baseURL, commands, tokenizer);
				break;
			case spacefill:
			case cpk:
			case ballstick:
			case wireframe:
			case sticks:
				command = parseAttributes(new RenderingCommand(), tokenizer);
				break;
			case center:
			case centre:
				command = parseCenterCommand(tokenizer);
				break;
			case echo:
				command = parseEchoCommand(tokenizer);
				break;
			case delay:
				command = parseDelayCommand(tokenizer);
				break;
			default:
				break;
			
			}
			if (command != null) {
				command.setTargetCellIndex(cellIndex);
				commands.add(command);
			}

		}

		return commands;
	}


	/**
	 * Takes the next token as the script's name. The child then reads on from the same tokenizer,
	 * so the script's body is the text after the name, up to its exit, a quit or end of input.
	 * Example: "script a … exit" followed later by "script a" throws, because a stays registered
	 * in the root's set.
	 */
	private void parseEmbeddedScript(int cellIndex, InputStream stream, URL baseURL, List<ScriptCommand> commands, StreamTokenizer tokenizer) throws IOException {
		tokenizer.nextToken();
		if (isRegistered(tokenizer.sval)) {
			throw new IOException("Recursive nesting of scripts (\"" + tokenizer.sval + "\")");
		}
		registerScript(tokenizer.sval);
		RasmolScriptParser child = new RasmolScriptParser(this);
		List<ScriptCommand> childCommands = child.parse(cellIndex, stream, baseURL, tokenizer);
		// The child's exit ends only the child; passed on, it would end this parser as well.
		if (!childCommands.isEmpty() && childCommands.get(childCommands.size() - 1) instanceof ExitCommand) {
			childCommands.remove(childCommands.size() - 1);
		}
		commands.addAll(childCommands);
	}


	/**
	 * Walks up to the root, so every nesting level shares one name set.
	 */
	private void registerScript(String sval) {
		if (parent != null) {
			parent.registerScript(sval);
		}else{
			parsedScriptNames.add(sval);
		}
	}
	
	private boolean isRegistered(String scriptName) {
		if (parent != null) {
			return parent.isRegistered(scriptName);
		}else{
			return parsedScriptNames.contains(scriptName);
		}
	}


	/**
	 * Sets the flag on this parser and on each ancestor up to the root.
	 */
	private void setQuiting() {
		if(parent != null) {
			parent.setQuiting();
		}
		this.isQuiting  = true;
	}
	
	private ScriptCommand parseAttributes(ScriptCommand command, StreamTokenizer tokenizer) throws IOException {
		command.parseAttributes(tokenizer);
		return command;
	}

	private ScriptCommand parseZoomCommand(StreamTokenizer tokenizer) throws IOException {
		return parseAttributes(new ZoomCommand(), tokenizer);
	}

	private ScriptCommand parseZapCommand(StreamTokenizer tokenizer) throws IOException {
		return parseAttributes(new ZapCommand(), tokenizer);
	}



	private ScriptCommand parseRotateCommand(StreamTokenizer tokenizer) throws IOException {
		return parseAttributes(new RotateCommand(), tokenizer);
	}

	private ScriptCommand parseResetCommand(StreamTokenizer tokenizer) throws IOException {
		return parseAttributes(new ResetCommand(), tokenizer);
	}

	private ScriptCommand parseRefreshCommand(StreamTokenizer tokenizer) throws IOException {
		return parseAttributes(new RefreshCommand(), tokenizer);
	}

	private ScriptCommand parseLoadCommand(StreamTokenizer tokenizer, URL baseURL) throws IOException {
		return parseAttributes(new LoadCommand(baseURL), tokenizer);
	}

	private ScriptCommand parseExitCommand(StreamTokenizer tokenizer) throws IOException {
		return parseAttributes(new ExitCommand(), tokenizer);
	}

	private ScriptCommand parseEchoCommand(StreamTokenizer tokenizer) throws IOException {
		return parseAttributes(new EchoCommand(), tokenizer);
	}

	private ScriptCommand parseDelayCommand(StreamTokenizer tokenizer) throws IOException {
		return parseAttributes(new DelayCommand(), tokenizer);
	}

	private ScriptCommand parseCenterCommand(StreamTokenizer tokenizer) throws IOException {
		return parseAttributes(new CenterCommand(), tokenizer);
	}

}

package beldetia.marvin.view.modules.rasmolscripter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.marvin.view.modules.rasmolscripter.command.EchoCommand;
import beldetia.marvin.view.modules.rasmolscripter.command.ExitCommand;
import beldetia.marvin.view.modules.rasmolscripter.command.RenderingCommand;
import beldetia.marvin.view.modules.rasmolscripter.command.RotateCommand;
import beldetia.marvin.view.modules.rasmolscripter.command.ZoomCommand;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class RasmolScriptParserTest {

    @Test
    void parsesCommandsSkipsUnknownWordsAndStopsAtExit() throws Exception {
        String script = "rotate x 90\nwireframe on\nfoo bar\nzoom 200\necho hello world\nexit\nzoom 50\n";
        List<ScriptCommand> commands = new RasmolScriptParser(null)
                .parse(3, new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)), null);

        assertEquals(5, commands.size());
        assertInstanceOf(RotateCommand.class, commands.get(0));
        assertInstanceOf(RenderingCommand.class, commands.get(1));
        assertInstanceOf(ZoomCommand.class, commands.get(2));
        assertInstanceOf(EchoCommand.class, commands.get(3));
        assertInstanceOf(ExitCommand.class, commands.get(4));
        assertEquals(3, commands.get(2).getTargetCellIndex());

        // zoom sets the scale absolutely, whatever it was
        CTransform3D t = new CTransform3D();
        t.setScale(0.5);
        commands.get(2).execute(null, t, new DPoint3());
        assertEquals(2.0, t.getScale(), 1e-9);
    }

    @Test
    void anEmbeddedScriptReadsTheLinesAfterItAndItsExitEndsOnlyItself() throws Exception {
        String script = "zoom 100\nscript inner\nzoom 200\nexit\nrotate x 90\n";
        List<ScriptCommand> commands = new RasmolScriptParser(null)
                .parse(0, new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)), null);

        assertEquals(3, commands.size());
        assertInstanceOf(ZoomCommand.class, commands.get(0));
        assertInstanceOf(ZoomCommand.class, commands.get(1));
        assertInstanceOf(RotateCommand.class, commands.get(2));
    }

    @Test
    void aLoadWithoutAWordFileNameIsReportedAsALoadSyntaxError() throws Exception {
        // an unquoted name starting with a digit is read as a number
        String script = "zoom 100\nload 1crn.pdb\n";
        IOException ex = assertThrows(IOException.class, () -> new RasmolScriptParser(null)
                .parse(0, new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)), null));
        assertTrue(String.valueOf(ex.getMessage()).contains("load"), ex.getMessage());
    }
}

package beldetia.marvin.view.modules.rasmolscripter.command;

import beldetia.marvin.view.modules.rasmolscripter.RasmolScriptExecutor;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;

/**
 * Clears the changes of the cell by putting its stored document back.
 */
public class ZapCommand extends AbstractCommand {

    @Override
    public void execute(RasmolScriptExecutor executor, CTransform3D baseTransform, DPoint3 rotationCenter) {
        executor.rasmolZap(getTargetCellIndex());
    }
}

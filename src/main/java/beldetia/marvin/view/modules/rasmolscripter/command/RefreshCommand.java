package beldetia.marvin.view.modules.rasmolscripter.command;

import beldetia.marvin.view.modules.rasmolscripter.RasmolScriptExecutor;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;

/**
 * Repaints the cell.
 */
public class RefreshCommand extends AbstractCommand {

    @Override
    public void execute(RasmolScriptExecutor executor, CTransform3D baseTransform, DPoint3 rotationCenter) {
        executor.rasmolRepaint(getTargetCellIndex());
    }
}

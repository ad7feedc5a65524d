/*
 * Runs one parsed command on the thread the command requires. It then applies the shared base
 * transform to the command's target cell and repaints that cell, so the command's result becomes
 * visible.
 */
package beldetia.marvin.view.modules.rasmolscripter;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

class ScriptRunner implements Runnable {

	ScriptCommand command = null;
	RasmolScriptExecutor executor = null;
	CTransform3D baseTransform = null;
	DPoint3 rotationCenter = null;

	ScriptRunner(ScriptCommand command, RasmolScriptExecutor executor, CTransform3D baseTransform, DPoint3 rotationCenter) {
		this.command = command;
		this.executor = executor;
		this.baseTransform = baseTransform;
		this.rotationCenter = rotationCenter;
	}

	@Override
	public void run() {
		// Runs directly when the current thread matches the command's EDT requirement. Otherwise
		// run is entered again through invokeAndWait, which blocks the caller, and any exception
		// is only printed.
		if ( command.shoudRunOnEDT() && SwingUtilities.isEventDispatchThread() || !command.shoudRunOnEDT() && !SwingUtilities.isEventDispatchThread()) {
			runImpl();
		}else {
			try {
				SwingUtilities.invokeAndWait(this);
			} catch (InterruptedException | InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	private void runImpl() {
		command.execute(executor, baseTransform, rotationCenter);
		executor.rasmolSetTransform(command.getTargetCellIndex(), baseTransform);
		executor.rasmolRepaint(command.getTargetCellIndex());
	}

}

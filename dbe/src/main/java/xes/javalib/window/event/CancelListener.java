package xes.javalib.window.event;

import java.util.EventListener;

public interface CancelListener extends EventListener {

	/**
	 * In DbeBeanSym, a cancel makes the next task report an InterruptedException.
	 */
	public void cancel(CancelEvent ce);
}

package xes.javalib.window.event;

import java.util.EventObject;

/**
 * Carries nothing but its source.
 */
public class CancelEvent extends EventObject {

	private static final long serialVersionUID = 7526472295622777712L;

	public CancelEvent(Object source) {
		super(source);
	}
}

package com.framework.event;

/**
 * A piece of work that SysEng.addHandlerEvent runs later on the main thread.
 */
public abstract class AbsEvent {
	public abstract void ok();
}

/*
 * Sends one incoming value to every item in the manager's store through ComponentCalls.handle,
 * with kind fixing the expected value type: 0 a Configuration, 1 an Integer level, 2 a
 * WindowModeInfo, and any other kind a PipModeInfo. The cast runs first, so a value of the wrong
 * type throws ClassCastException before any item is called. Only the item itself is passed to
 * handle.
 */
package app.core;

import android.content.res.Configuration;

/**
 * Forwards a received event to every component held by the manager.
 */
public final class EventForwarder implements ValueReceiver {
	public final int kind;
	public final ComponentManager manager;

	public EventForwarder(ComponentManager manager, int kind) {
		this.kind = kind;
		this.manager = manager;
	}

	@Override
	public final void receive(Object value) {
		switch (kind) {
			case 0: {
				Configuration configuration = (Configuration) value;
				for (Object item : manager.store.all()) {
					ComponentCalls.handle(item);
				}
				return;
			}
			case 1: {
				Integer level = (Integer) value;
				ComponentManager manager = this.manager;
				// Only level 80 is forwarded; any other level returns without calling any item,
				// and a null Integer throws on unboxing.
				if (level.intValue() == 80) {
					for (Object item : manager.store.all()) {
						ComponentCalls.handle(item);
					}
				}
				return;
			}
			case 2: {
				WindowModeInfo info = (WindowModeInfo) value;
				ComponentManager manager = this.manager;
				boolean active = info.active;
				for (Object item : manager.store.all()) {
					ComponentCalls.handle(item);
				}
				return;
			}
			default: {
				PipModeInfo info = (PipModeInfo) value;
				ComponentManager manager = this.manager;
				boolean active = info.active;
				for (Object item : manager.store.all()) {
					ComponentCalls.handle(item);
				}
				return;
			}
		}
	}
}

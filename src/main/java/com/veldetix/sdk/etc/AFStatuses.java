package com.veldetix.sdk.etc;

import java.util.EnumSet;

/** Flags that an owner (a request, a packet, a view) has set, any number at once. */
public abstract class AFStatuses<Owner, StatusEnum extends Enum<StatusEnum>> {
	protected final Owner owner;
	private final EnumSet<StatusEnum> initial;
	private final EnumSet<StatusEnum> on;

	protected AFStatuses(Owner owner, EnumSet<StatusEnum> initial) {
		this.owner = owner;
		this.initial = EnumSet.copyOf(initial);
		this.on = EnumSet.copyOf(initial);
	}

	public boolean isOn(StatusEnum s) {
		return on.contains(s);
	}

	public void setOn(StatusEnum s) {
		on.add(s);
	}

	public void reset() {
		on.clear();
		on.addAll(initial);
	}
}

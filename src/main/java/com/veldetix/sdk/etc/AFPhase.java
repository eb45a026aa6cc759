package com.veldetix.sdk.etc;

/** The one phase an owner (a request, a packet, a view) is in; a change of phase calls onPhaseChanged. */
public abstract class AFPhase<Owner, PhaseEnum extends Enum<PhaseEnum>> {
	protected final Owner owner;
	private PhaseEnum phase;

	protected AFPhase(Owner owner, PhaseEnum initial) {
		this.owner = owner;
		this.phase = initial;
	}

	public PhaseEnum getPhase() {
		return phase;
	}

	public boolean isPhase(PhaseEnum p) {
		return phase == p;
	}

	protected void setPhase(PhaseEnum p) {
		PhaseEnum from = phase;
		phase = p;
		if (from != p) {
			onPhaseChanged(from, p);
		}
	}

	protected void onPhaseChanged(PhaseEnum from, PhaseEnum to) {
	}
}

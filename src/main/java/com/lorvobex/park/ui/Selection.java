package com.lorvobex.park.ui;

import java.util.Set;

/** Shared piece of the shelf edit modes' selection (ISelectInterface.changeSelected). */
public final class Selection {

	private Selection() {
	}

	/** Flips id in selected; returns whether it is selected now. */
	public static boolean toggle(Set<String> selected, String id) {
		if (selected.contains(id)) {
			selected.remove(id);
			return false;
		}
		selected.add(id);
		return true;
	}
}

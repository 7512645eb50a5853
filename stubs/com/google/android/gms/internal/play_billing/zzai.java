// Stand-in for Play Billing's internal immutable list (renamed zzai): zzj = copyOf, zzk = the empty list.
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;
import java.util.Collection;

public final class zzai<E> extends AbstractList<E> {
	private final Object[] items;

	private zzai(Object[] items) {
		this.items = items;
	}

	public static <E> zzai<E> zzj(Collection<? extends E> items) {
		return new zzai<>(items.toArray());
	}

	public static <E> zzai<E> zzk() {
		return new zzai<>(new Object[0]);
	}

	@SuppressWarnings("unchecked")
	@Override
	public E get(int index) {
		return (E) items[index];
	}

	@Override
	public int size() {
		return items.length;
	}
}

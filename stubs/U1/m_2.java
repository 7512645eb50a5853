// Stand-in for the billing library's bundled single-element immutable list (renamed U1.m_2): ImmutableList.of(x).
package U1;

import java.util.AbstractList;

public final class m_2 extends AbstractList<o0.e_2> {
	private final o0.e_2 a;

	public m_2(o0.e_2 item) {
		a = item;
	}

	@Override
	public o0.e_2 get(int index) {
		if (index != 0) {
			throw new IndexOutOfBoundsException("index " + index);
		}
		return a;
	}

	@Override
	public int size() {
		return 1;
	}
}

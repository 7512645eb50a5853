// Stand-in for the billing library's bundled immutable-list factory (renamed U1.i_2): j = ImmutableList.copyOf(array).
package U1;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class i_2 {
	public static List j(Object[] items) {
		return Collections.unmodifiableList(Arrays.asList(items.clone()));
	}
}

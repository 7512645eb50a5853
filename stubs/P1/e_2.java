// Stand-in for Firebase Auth's FirebaseUser implementation under its renamed name P1.e_2;
// field b is its default user info (P1.c_2).
package P1;

import O1.l_2;

public class e_2 extends l_2 {
	public final c_2 b;

	public e_2(c_2 info) {
		this.b = info;
	}
}

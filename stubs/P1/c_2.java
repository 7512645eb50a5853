// Stand-in for Firebase Auth's default UserInfo (unnamed in the app): a = uid, c = display name, e = email.
package P1;

public class c_2 {
	public final String a;
	public final String c;
	public final String e;

	public c_2(String uid, String displayName, String email) {
		this.a = uid;
		this.c = displayName;
		this.e = email;
	}
}

// Stand-in for Firebase Auth's GoogleAuthCredential under its renamed name O1.n_2:
// the credential GoogleAuthProvider.getCredential(idToken, accessToken) builds.
package O1;

public class n_2 {
	public final String a;
	public final String b;

	public n_2(String idToken, String accessToken) {
		if (idToken == null && accessToken == null) {
			throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
		}
		this.a = idToken;
		this.b = accessToken;
	}
}

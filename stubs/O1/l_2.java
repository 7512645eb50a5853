// Stand-in for Firebase Auth's FirebaseUser under its renamed name O1.l_2.
package O1;

public abstract class l_2 {
}

// Stand-in for Play Core's ReviewInfo (com.google.android.play.core.review.ReviewInfo) under its renamed name A1.b.
package A1;

public abstract class b {
}

// Stand-in for Play Billing's internal logger type (renamed o0.x_2); D0.h_2 implements it.
package o0;

public interface x_2 {
}

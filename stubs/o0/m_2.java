// Stand-in for Play Billing's ProductDetailsResponseListener (renamed o0.m_2).
package o0;

import java.util.List;

public interface m_2 {
	void onProductDetailsResponse(h_2 result, List productDetails);
}

/*
 * Two callbacks, one for when an entrance is displayed and one for when it is hidden.
 */
package net.pelmevel.bzkkay.offers.parameter;

public interface ShowEntranceListener {
	void Entrancedisplay();
	void EntranceHide();
}

/*
 * Action listener that holds a PCAMVEWrap reference and prints "YES" to the console on each action
 * event.
 */
package kim.bin.stats.mve;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PCAMVEWrapClosure implements ActionListener {
	private final PCAMVEWrap owner;
	
	PCAMVEWrapClosure(PCAMVEWrap owner) {
		this.owner = owner;
	}
	
	public void actionPerformed(ActionEvent e) {
		System.out.println ("YES");
	}
}

/*
 * Modal warning box that shows one message centred above an OK button; pressing the button closes
 * it, and setText can swap the message while the box is open.
 */
package kim.awt.dialog;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;

/** Generic Warning Dialog */
public class WarningDialog extends Dialog {
private Panel okay = new Panel();
private Button oke = new Button("OK");
private Label warningL = new Label("", Label.CENTER);

public WarningDialog(Frame mainframe, String title, String warning) {
	super(mainframe, title, true);
	warningL.setText(warning);
	
	setLayout(new BorderLayout(15,15));
	add("Center", warningL);
	okay.setLayout(new FlowLayout(FlowLayout.CENTER, 15,15));
	okay.add(oke);
	add("South", okay);
	validate();
	pack();
	
}
/**
 * Any action event, such as the OK button press, hides and disposes the dialog; other events
 * return false so default handling continues.
 */
public boolean handleEvent(Event e) {
	switch(e.id) {
		case Event.ACTION_EVENT:
			hide();
			dispose();
			super.hide();
			super.dispose();
			return true;
		default:
			return false;
		}
	}
public boolean gotFocus(Event evt, Object what) {
	oke.requestFocus();
	return true;
	}
public void setText (String warning) {
	warningL.setText(warning);
	validate();
	}

/**
 * Fixed size, whatever the length of the message.
 */
public Dimension getPreferredSize() {
	return new Dimension(400,150);
	}
public Dimension getMinimumSize() {
	return new Dimension(400, 150);
	}
}

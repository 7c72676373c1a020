/*
 * Modal dialog that collects pasted tabular text under an instruction prompt; once OK closes it,
 * getData returns whatever the text area holds.
 */
package kim.bin.stats.mve;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;

public class InputDialog extends Dialog {
private TextArea input = new TextArea("Please insert tab or space separated data\nwith in the first colum the y-values\nand in the second the x-values.", 20, 60);
private Panel okay = new Panel();
private Button oke = new Button("OK");
private Label inputL = new Label("Data: ", Label.CENTER);

public InputDialog(Frame mainframe) {
	super(mainframe, "Webstart data input option", true);
	
	setLayout(new BorderLayout(15,15));
	add("North", inputL);
	add("Center", input);
	okay.setLayout(new FlowLayout(FlowLayout.CENTER, 15,15));
	okay.add(oke);
	add("South", okay);
	validate();
	pack();
	// Selecting the prompt lets the first keystroke replace it.
	input.selectAll();
}

/**
 * Only hides and never disposes, so the text area can still be read through getData after OK.
 */
public boolean handleEvent(Event e) {
	switch(e.id) {
		case Event.ACTION_EVENT:
			hide();
			return true;
		default:
			return false;
		}
	}
/**
 * Returns the prompt itself if the user never edited it.
 */
public String getData() {
	return input.getText();
}
public boolean gotFocus(Event e, Object arg) {
	input.requestFocus();
	return true;
	
	}

}

package kim.awt.canvas;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

/** 	
 * Class to prints text lines on a canvas.
 */
 
public class TextCanvas extends Canvas {
private int 
		width, 	// iniatailly provided
		height; // idem
private String text;

public TextCanvas(String text, int width, int height) {
	this.text = text;
	this.width = width;
	this.height = height;
}

public TextCanvas (int width, int height) {
	this.width = width;
	this.height = height;
}

/**
 * Only stores the size reported by preferredSize and minimumSize; Component's own resizing is not
 * called.
 */
public void setSize(int width, int height) {
	this.width = width;
	this.height = height;
	}	 	
/** To use Default seize for the display */
public Dimension preferredSize() {
	return new Dimension(width, height);
	}

public Dimension minimumSize() {
	return new Dimension(width, height);
	}

public void setString (String text) {
	this.text = text;
	
}

public void setFont (Font f) {
	super.setFont(f);
}

public void paint (Graphics g) {
 // nothing to draw until a text has been set
 if (text == null) {
 	return;
 	}
 StringTokenizer st = new 
 	StringTokenizer (text, "\r\n", false);
 int count = 0;
 FontMetrics fm = getFontMetrics(getFont());
 while(st.hasMoreTokens()) {
 	String line = st.nextToken();
 	g.drawString(
 		line, 
 		5, 
 		fm.getHeight() + 15 * count);
 	count++;
 	}
}

}

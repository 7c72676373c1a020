/*
 * Puts a principal-component step in front of the MVE run. The constructor adds a
 * covariance/correlation radio pair to the frame. doPCA turns the loaded matrix into factor
 * scores, and run passes those scores to getOutput. run then shows the text in the output area and
 * on the console, and writes it to fileName plus ".out" when file output is ticked. The radio
 * choice is read each time run calls doPCA.
 */
package kim.bin.stats.mve;

import bravoLor.math.linear.Matrix;
import bravoLor.stat.basic.Sum;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FontMetrics;
import java.awt.Label;
import java.awt.Toolkit;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.StringTokenizer;

import kim.stats.multivariate.PCA;
import kim.util.GridBag;

public class PCAMVEWrap extends MVEWrap {
	private static double version = 1.01;

	private String headerString = "PCA-MVE for JAVA v. " + version + " : Minimum Volume Ellipsoid algorithm with PCA extension\n \n"
		+ "Copyright © 2004 Alex Sample\n"
		+ "See the general GNU license for details (http://www.gnu.org/licenses/gpl.html)\n"
		+ "----------------------------------------------------------------------------------------------\n \n"
		+ "First column can contain case labels, remaining colums are considered data, tab separated.\n"
		+ "When the program encounters incorrect input, it will throw an error message to the console!";
	
	private Label pcaL = new Label ("PCA options");
	
	private CheckboxGroup matrixType = new CheckboxGroup ();
	
	private Checkbox covar = new Checkbox("Covariance Matrix", matrixType, true);
	private Checkbox correl = new Checkbox("Correlation Matrix", matrixType, false);

	public PCAMVEWrap() {
	    header.setString (headerString);
	    header.repaint();

	    GridBag.constrain (this, pcaL, 3, 1, 1, 1);
	    GridBag.constrain (this, covar, 4, 1, 4, 1);
	    GridBag.constrain (this, correl, 4, 2, 1, 1);
	}

	private Matrix doPCA (Matrix baseMatrix) {
		PCA pca;
		// The choice is made by comparing label text, so this literal must stay equal, ignoring
		// case, to correl's label. Any other selection falls back to sample covariance.
		if (matrixType.getSelectedCheckbox().getLabel().equalsIgnoreCase("Correlation Matrix")) {
			pca = new PCA (baseMatrix, PCA.CORREL);
		} else {
			pca = new PCA (baseMatrix, PCA.SAMPLE_COVAR);
		}
		
		double[] eigen = pca.getEigenvalues();
		double eigenSum =  Sum.evaluate(eigen);
		int[] checkedEigen = new int [eigen.length];
		int validEigenCount = 0;
		
		for (int x = 0; x < eigen.length; x++) {
			// Keeps a component only if its eigenvalue is more than 1e-11 of the eigenvalue total.
			// For example, eigenvalues {4, 1, 0} give shares 0.8, 0.2 and 0, so indices 0 and 1
			// are kept and index 2 is marked -1.
			if (eigen[x]/eigenSum > 1e-11) {
				checkedEigen[x] = x;
				validEigenCount++;
			} else {
				checkedEigen[x] = -1;
			}
		}
		
		int[] validEigen = new int [validEigenCount];
		validEigenCount = 0;
		for (int x = 0; x < eigen.length; x++) {
			if (checkedEigen[x] != -1) {
				validEigen[validEigenCount] = checkedEigen[x];
				validEigenCount++;
			}
		}		
		
	    // Keeps every row but only the factor-score columns listed in validEigen, giving one
	    // column per retained component.
	    return pca.getFactorScores().getSubMatrix(0, baseMatrix.getRowDimension() - 1, validEigen);
	}
	
	protected void run (Matrix baseMatrix) {
		Matrix PCAMatrix = doPCA (baseMatrix);
		
		String outputString = getOutput (PCAMatrix);
		
		System.out.println (outputString);
				
	    // StringTokenizer skips empty tokens, so blank lines do not add to lineCount.
	    StringTokenizer lines = new StringTokenizer (outputString, "\n");
  	    int lineCount = lines.countTokens();

	    FontMetrics fm = getFontMetrics (output.getFont());
        int maxWidth = 0;

        for (int x = 0; x < lineCount; x++) {
        	maxWidth = Math.max(maxWidth, fm.stringWidth(lines.nextToken()));
        }
        
	    // Width is the widest line in the output font. Height allows 15 pixels per line plus 50,
	    // so 10 lines give 200.
	    output.setSize (maxWidth, 50 + lineCount * 15);
	    pane.doLayout();
		
	    output.setString(outputString);
	    output.repaint();
	    
	    if (fileOutput.getState()) {
	      	String outputFileName = fileName + ".out";
			try {
			    // Opening the stream replaces any existing file of that name. Any exception is
			    // only printed to the console.
			    out = new PrintStream (new FileOutputStream (outputFileName));
			    System.out.println (outputFileName);
			    if (out != null) {
			    	out.println(outputString);
			    	out.close();
			    }
			} catch (Exception e) {
			    System.out.println(e.toString());
			}
	    }
	}

	
	public static void main(String[] args) {
		System.out.println ("Starting App");
		
		PCAMVEWrap f = new PCAMVEWrap();
		f.setTitle ("PCA-RMA for JAVA v. " + version + " :     Reduced Major Axis Regression");
		f.setSize (700, 700);
		// The left edge is (screen width - 600) / 2, for example 340 on a 1280-pixel screen. The
		// top edge is 10 pixels down.
		f.setLocation ((Toolkit.getDefaultToolkit().getScreenSize().width - 600)/2,10);
		f.show();
	}
}

package kim.bin.stats.mve;

import bravoLor.math.linear.EigenvalueDecomposition;
import bravoLor.math.linear.Matrix;
import bravoLor.math.linear.SpecialMatrices;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;

import kim.awt.canvas.TextCanvas;
import kim.awt.dialog.WarningDialog;
import kim.io.file.ReadDataFile;
import kim.stats.mve.MVE;
import kim.util.GridBag;

/**
  * Wrapper class for the MVE (Minimum Volume Ellipsoid) statistical algorithm
  * supporting a simple GUI. The kim.stats.MVE class is used (from the KIM-library)
  * to perform the actual calculations.
  */

public class MVEWrap extends Frame {
  private static double version = 1.0;

  /** Maximum number of points */
  private int maxN = 2000;

  /** Maximum number of replications */
  private int maxRan = 100000;

  /** Minimum number of replications */
  private int minRan = 1;

  /** Number of bootstrap samples */
  private int bootstrapNum = 1000;

  /** Text for the window header */
  protected String headerString = "MVE for JAVA v. " + version + " :     Minimum Volume Ellipsoid algorithm\n" +
      " \n" + "Copyright \u00a9 2004 Alex Sample\n" +
      "See the general GNU license for details (http://www.gnu.org/licenses/gpl.html)\n" +
      "----------------------------------------------------------------------------------------------\n" +
      " \n" + "First column can contain case labels, remaining colums are considered data, tab separated.\n" +
      "When the program encounters incorrect input, it will throw an error message to the console!";

  /** Header TextCanvas */
  protected TextCanvas header;

  /** Summmary TextCanvas */
  protected TextCanvas fileSum;

  /** Output TextCanvas */
  protected TextCanvas output;

  /** The scrollpane containing the output */
  protected ScrollPane pane = new ScrollPane();

  /** The panel in the pane */
  protected Panel panel = new Panel();

  /** Chose input file button */
  protected Button input = new Button("Select file for analysis");

  /** Run button */
  protected Button run = new Button("Run!");

  /** Output to file checkbox */
  protected Checkbox fileOutput = new Checkbox("Save output to file");

  /** Indicate to the program that the first column contains case labels */
  protected Checkbox containsLabels = new Checkbox("First column contain labels");

  /** Input Filename */
  protected String fileName;

  /** Text for the fileSum TextCanvas */
  protected String fileSumString = "";

  /** Text for the output TextCanvas */
  protected String outputString = "";

  /** Contains the raw data */
  private String rawData = "";

  /** Output file stream */
  protected PrintStream out = null;

  /** Variable indicating we are in a SANDBOX (no access to local files for reading) */
  boolean sandBox;

  /** Optional labels */
  private String[] labels = null;

  /** The data imported in an 2-dimensional array. Note, the first dimension is cases,
    * the second dimension the variables (same orientation as the HTML tables). */
  private double[][] dataArray = null;

  /** Matrix version of the data */
  Matrix data = null;

  /** Indicate verbose output */
  static boolean verbose = false;

  /** Indicate we have labels */
  boolean label = false;

  /** Longest label length */
  int labelLength = 0;

  /** Indicate data has arrived */
  boolean dataRead = false;

  /** Constructors */
  public MVEWrap() {
    header = new TextCanvas(headerString, 650, 140);
    fileSum = new TextCanvas(fileSumString, 650, 80);
    Font f = new Font("Monospaced", Font.PLAIN, 12);
    output = new TextCanvas(outputString, 650, 300);
    output.setFont(f);

    pane.setSize(670,320);
    pane.add(panel.add(output));
    pane.getVAdjustable().setUnitIncrement(100);
    setLayout(new GridBagLayout());
    GridBag.constrain(this,header,0,0,6,1);
    GridBag.constrain(this,input,0,1,1,1);
    GridBag.constrain(this,fileOutput,1,1,1,1);
    GridBag.constrain(this,run,2,1,1,1);
    GridBag.constrain(this,containsLabels,1,2,1,1);
    GridBag.constrain(this,fileSum,0,9,6,1);
    GridBag.constrain(this,pane,0,10,6,1);

    // Check if we are in a sandBox
    sandBox = false;
    try {
      System.getProperty("user.name");
 } catch (SecurityException se) {
      // If we are in a sandBox, this will raise SecurityException (or AccessControlException)
      // PERMISSIONS: java.util.PropertyPermission "user.name", "read";
      sandBox = true;
      input.setLabel("Get input dialog for data");
      fileOutput.setVisible(false);
      }

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        dispose();
        // Closing the window ends the whole JVM, not just this frame.
        System.exit(0); }
        } );

    input.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          doIt(); } } );

    run.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Data is re-parsed from rawData on every run. This lets a change to the label checkbox
          // take effect without reloading the file.
          if (dataRead) getData();
          // Checked again because getData clears the flag when it meets an invalid number.
          if (dataRead) run(data); } } );
    }

  /** This constructor does an default run for testing purposes
    * @param baseMatrix The data to perform the test on
    */
  public MVEWrap(Matrix baseMatrix) {
    // This builds the full GUI first and then analyses the given matrix at once, with no file or
    // checkbox involved.
    this();
    outputString =" Testing with a default file with know output\n";
    outputString += " #######################################################################\n" +
                    " #############  file brainlog.mve  (= sample output file) : ############\n" +
                    " #######################################################################\n" +
                    "\n" +
                    "  Minimum Volume Ellipsoid\n" +
                    "\n" +
                    "  Brain and weight data (January 8, 1990).\n";
    run(baseMatrix);
    }

  /** Responds to the input button */
  private void doIt() {
    dataRead = false;
    // In a sandbox, local files are unreadable, so the data is typed or pasted into a dialog
    // instead. That input is accepted without a read check.
    if (sandBox) {
      InputDialog id = new InputDialog(this);
      id.show();
      rawData = id.getData();
      id.dispose();
      dataRead = true;
      }
    else {
      dataRead = readData(openFile());
      }
    if (dataRead) {
      // This count splits on \n only and skips empty lines. It is only used for the summary text.
      int n = (new StringTokenizer(rawData,"\n")).countTokens();
      if (sandBox) fileSumString = " \nFound " + n + " cases in the input";
      else {
        fileSumString = " \nFound " + n + " cases in the input file: " + fileName;
        fileSumString += " \nOutput file (if checked): " + fileName + ".out";
        }
      fileSum.setString(fileSumString);
      fileSum.repaint();
      }
    }

  /** Open a file-dialog and let the user open a file
    * @return The filename
    */
  private String openFile() {
    FileDialog fd = new FileDialog(this,"Open file for RMA!");
    fd.show();
    fileName = fd.getDirectory() + fd.getFile();
    return fileName;
    }

  /** Read the datafile using the static method from ReadDataFile
    * @param fileName The filename from which to read
    * @return Indicates if reading the file was successful or not
    */
  private boolean readData(String fileName) {
    try {
      rawData = ReadDataFile.getData(fileName);
      return true;
      }
    catch(FileNotFoundException fnfe) {
      // Clearing rawData on failure pairs with the false return, so run never parses stale or
      // partial text.
      rawData = null;
      WarningDialog wd = new WarningDialog(this,"File not found","File not found error!");
      wd.show();
      return false;
      }
    catch(IOException ioe) {
      rawData= null;
      WarningDialog wd = new WarningDialog(this,"Error reading file","Error reading file!");
      wd.show();
      return false;
      }
    }

  /** Analyzes the data */
  protected void run(Matrix baseMatrix) {
    // Get the lines and get the longest string
    String outputString = getOutput(baseMatrix);
    System.out.println(outputString);
    StringTokenizer lines = new StringTokenizer(outputString,"\n");
    int lineCount = lines.countTokens();
    FontMetrics fm = getFontMetrics(output.getFont());
    int maxWidth = 0;
    for (int x = 0; x < lineCount; x ++) maxWidth = Math.max(maxWidth,fm.stringWidth(lines.nextToken()));
    // Sizes the canvas to the widest line and 15 pixels per line plus a 50-pixel margin, so the
    // scroll pane can reach all of it. The size must be set before pane.doLayout.
    output.setSize(maxWidth,50 + lineCount * 15);
    pane.doLayout();
    output.setString(outputString);
    output.repaint();
    // If the file has to be saved, do it
    if (fileOutput.getState()) {
      // The output file is written next to the input as <input>.out, and the summary shows that
      // same name.
      String outputFileName = fileName + ".out";
      try {
        out = new PrintStream(new FileOutputStream(outputFileName));
        System.out.println(outputFileName);
        // Any failure to open or write is only printed to the console and does not interrupt the
        // analysis shown on screen.
        if (out != null) {
          out.println(outputString);
          out.close();
          }
        }
      catch (Exception e) {
        System.out.println(e.toString());
        }
      }
    }

  /** Return the output */
  protected String getOutput(Matrix baseMatrix) {
    MVE mve = new MVE(baseMatrix,false);
    int nvar  = baseMatrix.getColumnDimension();
    int n = baseMatrix.getRowDimension();
    // A subsample needs nvar + 1 cases, the fewest that span a covariance in nvar dimensions. Two
    // variables give 3 cases.
    int nsel = nvar + 1;
    // This is the ellipsoid coverage, roughly half the cases plus the dimension. Integer division
    // floors it: with the 28 two-variable test cases it is (28 + 2 + 1) / 2 = 15.
    int nhalf = (n + nvar + 1) / 2;
    outputString = "";
    outputString += "\nNumber of variables in the input file: " + nvar;
    outputString += "\nThe data set contains " + n + " cases; ";
    outputString += "subsamples contain " + nsel + " cases; ";
    outputString += "ellipsoids contain " + nhalf + " cases.";
    outputString += "\nNumber of replications = " + mve.noReplications();
    outputString += "\n \nSSCP matrix:\n";
    outputString += SpecialMatrices.SSCP(baseMatrix).toSquareString("  ");
    // MVE Means
    outputString += " \nSample mean:";
    double[] nonRobustMeans = mve.getMeans(MVE.NON_ROBUST);
    for (int i = 0; i < nvar; i++) outputString += "\n  " + i + "  " + nonRobustMeans[i];
    outputString += "\n \nSample covariance matrix:\n";
    outputString += mve.getMatrix(MVE.NON_ROBUST,MVE.COVAR).toSquareString("  ");
    outputString += " \nSample correlation matrix:\n";
    outputString += mve.getMatrix(MVE.NON_ROBUST,MVE.CORREL).toSquareString("  ");
    outputString += " \nNumber of singular subsamples was " + mve.singularCount();
    outputString += " \n \nThe best subsample consisted of the cases:\n";
    int[] inbest = mve.getBestSubset();
    // The subset holds zero-based row indices. Adding 1 matches the one-based case numbers in the
    // table below.
    for (int j = 0; j < nsel; j++) outputString += "  " + (inbest[j]+1);
    outputString += "\n \nLocation of the best subsample:";
    double[] bestMeans = mve.getMeans(MVE.BEST_SUBSAMPLE);
    for (int i = 0; i < nvar; i++) outputString += "\n  " + i + "  " + bestMeans[i];
    outputString += "\n \nCovariance matrix of the best subsample:\n";
    outputString += mve.getMatrix(MVE.BEST_SUBSAMPLE,MVE.COVAR).toSquareString("  ");
    outputString += " \nIts inverse:\n";
    outputString += mve.getMatrix(MVE.BEST_SUBSAMPLE,MVE.COVAR_INV).toSquareString("  ");
    outputString += " \nMedian Mahalanobis distance (m2): " + mve.getMedianDistance();
    outputString += "\n \nMedian covariance matrix (m2Cj):\n";
    outputString += mve.getMatrix(MVE.MEDIAN,MVE.COVAR).toSquareString("  ");
    outputString += " \nIts inverse:\n";
    outputString += mve.getMatrix(MVE.MEDIAN,MVE.COVAR_INV).toSquareString("  ");
    outputString += " \nCorrection factor c(n,p) = " + mve.getCorrection();
    outputString += "\n \nInflated Covariance matrix (C(X)):\n";
    outputString += mve.getMatrix(MVE.INFLATED,MVE.COVAR).toSquareString("  ");
    outputString += " \nObservations with weights " + "computed with"
                  + " 97.50 percentage point: "  + mve.getCutoff() + "\n ";
    double[] nonRobustDist = mve.getDistances(MVE.NON_ROBUST);
    double[] robustDist = mve.getDistances(MVE.ROBUST);
    int[] distIn = mve.getOutliers();
    if (label) {
      // When labels are used
      StringBuffer line = new StringBuffer("\n                                                  ");
      // The blank template grows by the longest label so the label column has room before the
      // numeric columns.
      for (int x = 0; x < labelLength; x++) line.append(" ");
      // Inserts run left to right, and each offset counts the text already inserted. A wider case
      // number or label therefore pushes every later column to the right.
      line.insert(3,"Case");
      line.insert(8,"Label");
      line.insert(14 + labelLength,"Weight");
      line.insert(24 + labelLength,"MD");
      line.insert(34 + labelLength,"MD^2");
      line.insert(44 + labelLength,"ROBMD");
      line.insert(54 + labelLength,"ROBMD^2");
      outputString += line.toString();
      for (int i = 0; i < n; i++) {
        line = new StringBuffer("\n                                                  ");
        for (int x = 0; x < labelLength; x++) line.append(" ");
        line.insert(3,i + 1);
        line.insert(8,labels[i]);
        line.insert(16 + labelLength,distIn[i]);
        line.insert(21 + labelLength,toScientific(Math.sqrt(nonRobustDist[i]),3,3));
        line.insert(31 + labelLength,toScientific(nonRobustDist[i],3,3));
        line.insert(41 + labelLength,toScientific(Math.sqrt(robustDist[i]),3,3));
        line.insert(51 + labelLength,toScientific(robustDist[i],3,3));
        outputString += line.toString();
        }
      }
    else {
      // When labels are not used
      StringBuffer line = new StringBuffer("\n                                                  ");
      line.insert(3,"Case");
      line.insert(9,"Weight");
      line.insert(19,"MD");
      line.insert(29,"MD^2");
      line.insert(39,"ROBMD");
      line.insert(49,"ROBMD^2");
      outputString += line.toString();
      for (int i = 0; i < n; i++) {
        line = new StringBuffer("\n                                                  ");
        line.insert(3,i + 1);
        line.insert(11,distIn[i]);
        line.insert(16,toScientific(Math.sqrt(nonRobustDist[i]),3,3));
        line.insert(26,toScientific(nonRobustDist[i],3,3));
        line.insert(36,toScientific(Math.sqrt(robustDist[i]),3,3));
        line.insert(46,toScientific(robustDist[i],3,3));
        outputString += line.toString();
        }
      }
    outputString += "\nNumber of points with non-zero weight: " +
     (baseMatrix.getRowDimension() - mve.outlierCount());
    outputString += "\n \nWeighted mean:";
    double[] robustMeans = mve.getMeans(MVE.ROBUST);
    for (int i = 0; i < nvar; i++) outputString += "\n  " + i + "  " + robustMeans[i];
    outputString += " \n \nWeighted covariance matrix:\n";
    outputString += mve.getMatrix(MVE.ROBUST,MVE.COVAR).toSquareString("  ");
    outputString += " \nEigenvalues of weighted covariance matrix:";
    double[] eigen = (new EigenvalueDecomposition(mve.getMatrix(MVE.ROBUST,MVE.COVAR))).getRealEigenvalues();
    // Note the order !
    for (int i = 0; i < nvar; i++) outputString += "\n  " + i + "  " + eigen[nvar - 1 - i];
    outputString += " \n \nWeighted cerrelation matrix:\n";
    outputString += mve.getMatrix(MVE.ROBUST,MVE.CORREL).toSquareString("  ");
    return outputString;
    }

  /** Fill the data matrix and the labels array */
  protected void getData() {
    // get case labels
    label = containsLabels.getState();
    // Splitting on both \n and \r lets CRLF files parse, and blank lines are dropped rather than
    // read as cases.
    StringTokenizer lines = new StringTokenizer(rawData,"\n\r");
    // nCases always equal the number of lines
    int n = lines.countTokens();
    labels = new String[n];
    // Handle the labels if the user set the checkbox
    int y = 0;
    try {
    for (int x = 0; x < n; x++) {
      // Tabs and spaces both separate cells, and runs of separators count as one.
      StringTokenizer cells = new StringTokenizer(lines.nextToken(),"\t ");
      // Size the array for the current data on its first row
      if (x == 0) dataArray = new double[n][label ? cells.countTokens() - 1 : cells.countTokens()];
      y = 0;
      if (label) {
        labels[x] = cells.nextToken();
        // labelLength is never reset, so it keeps the longest label seen across every load.
        labelLength = Math.max(labelLength,labels[x].length());
        }
      while (cells.hasMoreTokens()) {
        dataArray[x][y] = Double.valueOf(cells.nextToken()).doubleValue();
        y++;
        }
      }
    }
  catch (NumberFormatException NFE) {
    WarningDialog wd = new WarningDialog(this,"Not an valid number","Datafile contains invalid number, please correct!");
    wd.show();
    // Clearing dataRead stops the run listener from analysing after a parse error.
    dataRead = false;
    }
    // Create a data-matrix
    data = new Matrix(dataArray);
    }

  /** Performs a scientific notation on a double value
    * @param num The value to convert
    * @param round The number of decimal places
    * @param length The total number of significant figures (will not include ".").
    * On the screen, the total length of the string will be length+1.
    * @return The converted number
    */

  private String toScientific(double num, int round, int length) {
    String value;
    // The small offset keeps exact powers of ten from flooring one short, so 1000 gives a power of
    // 3 rather than 2. The int cast truncates toward zero.
    int power = (int)(0.0000001 + Math.log(Math.abs(num)) / Math.log(10));
    // Truncation toward zero is one too high for magnitudes below 1, so this step turns it into a
    // floor. For 0.05, log10 is about -1.30, the cast gives -1, and this makes it -2.
    if (Math.abs(num) < 1) power --;
    double fraction = num / Math.pow(10,power);
    // Powers from -2 upward print as a plain rounded value. Only smaller magnitudes fall through
    // to the mantissa-and-exponent form, so that form always carries a negative exponent.
    if (power >= 3) value = "" + round(num,round);
    else if (power >= 2) value = "" + round(num,round);
    else if (power >= 0) value = "" + round(num,round);
    else if (power >= -1) value = "" + round(num,round);
    else if (power >= -2) value = "" + round(num,round);
    else value = "" + round(fraction,round) + "e" + (power>0?"+":"") + power;
    // Prefix
    String s = "";
    // Left-pads until the integer part fills `length` characters. With round 3 and length 3,
    // 12.3456 becomes "12.346" and gets one leading space.
    for (int x = 0; x < length - value.substring(0,value.lastIndexOf(".")).length(); x++) s += " ";
    // Suffix
    String v = s + value;
    // Measures the dot plus its decimals. Right-padding then makes that part round+1 characters
    // wide. "12.5" gets two trailing spaces, while "12.346" gets none because missing is -1.
    int missing = round - v.substring(v.lastIndexOf("."),v.length()).length();
    for (int x = 0; x <= missing; x++) v += " ";
    return v;
    }

  /** Rounds a double in the classic way
    * @param value The value to round
    * @param decimalPlace The number of decimal places to round to
    * @return The rounded value
    */
  private double round(double value, int decimalPlace) {
    double power_of_ten = 1.0;
    while (decimalPlace-- > 0) power_of_ten *= 10.0;
    // Math.round rounds halves upward. For example, round(2.3456, 3) scales to 2345.6, rounds to
    // 2346 and returns 2.346. A decimalPlace of zero or less leaves the multiplier at 1.
    return Math.round(value * power_of_ten) / power_of_ten;
    }

  /** Main routine; creates the form and shows it.
    * @param args Command line arguments
    */
  public static void main(String[] args) {
    System.out.println("Starting App");
    MVEWrap f = new MVEWrap();
    f.setTitle("MVE for JAVA v. " + version + " :     Minimum Volume Ellipsoid");
    f.setSize(700,700);
    f.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - 600) / 2,10);
    f.show();
}

  /**
   * These are 28 cases of two variables, one row per case, in the same case-by-variable
   * orientation as dataArray.
   */
  private static double[][] testData = {{0.1303338,0.9084851},
        {2.667453,2.62634},
        {1.560265,2.077368},
        {1.441852,2.060698},
        {0.01703332,0.7403627},
        {4.068186,1.69897},
        {3.406029,3.663041},
        {2.272074,2.622214},
        {2.716838,2.816241},
        {1.0,2.060698},
        {0.5185139,1.40824},
        {2.723456,2.832509},
        {2.31597,2.608526},
        {1.792392,3.120574},
        {3.823083,3.756788},
        {3.973128,1.845098},
        {0.8325089,2.252853},
        {1.544068,1.748188},
        {-0.9208187,0.0},
        {-1.638272,-0.39794},
        {0.39794,1.082785},
        {1.744293,2.243038},
        {2.0,2.1959},
        {1.717338,2.643453},
        {4.939519,2.188928},
        {-0.552842,0.2787536},
        {-0.9136401,0.4771213},
        {2.283301,2.255272}};
  }

/*
 * Splits each page of each input PDF into a divideM by divideN grid of smaller pages. The result
 * goes to a file of the same name under the output directory.
 */
package net.sf.cymevo;

import java.io.File;
import java.util.List;

class DivideAction extends ThreadedPDFAction {
  PDFActions pdfactions = new PDFActions();
  /**
   * Rows of the grid, with divideN as the columns: 2 and 1 give each page's top half, then its
   * bottom half.
   */
  int divideM;
  int divideN;

  public DivideAction(List<File> fIns, File fout,
      int divideM, int divideN) {
    super(fIns, fout);
    this.divideM = divideM;
    this.divideN = divideN;
  }

  public void doAction() throws Exception {
    File fIn = fIns.get(actionsDone);
    File newFout = new File(fout+File.separator+fIn.getName());
    this.setWhatsHappening("dividing file '"+fIn+"'");
    if (newFout.exists()) {
      throw new RuntimeException("File '"+newFout+"' exists!");
    }
    pdfactions.divideInMxN(fIn, newFout,
        divideM, divideN);
  }

}

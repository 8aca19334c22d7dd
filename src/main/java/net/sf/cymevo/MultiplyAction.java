/*
 * Packs consecutive pages of each input PDF onto larger sheets, the inverse of DivideAction's
 * grid. The result goes to a file of the same name under the output directory.
 */
package net.sf.cymevo;

import java.io.File;
import java.util.List;

class MultiplyAction extends ThreadedPDFAction {
  PDFActions pdfactions = new PDFActions();
  /**
   * Rows per output sheet, with divideN as its columns: 2 and 2 put four input pages on each
   * sheet.
   */
  int divideM;
  int divideN;

  public MultiplyAction(List<File> fIns, File fout,
      int divideM, int divideN) {
    super(fIns, fout);
    this.divideM = divideM;
    this.divideN = divideN;
  }

  public void doAction() throws Exception {
    File fIn = fIns.get(actionsDone);
    File newFout = new File(fout+File.separator+fIn.getName());
    this.setWhatsHappening("multiplying file '"+fIn+"'");
    if (newFout.exists()) {
      throw new RuntimeException("File '"+newFout+"' exists!");
    }
    pdfactions.multiplyFromMxN(fIn, newFout,
        divideM, divideN);
  }
}

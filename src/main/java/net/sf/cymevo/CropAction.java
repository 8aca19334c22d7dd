/*
 * Crops fixed margins, in points, from every page of each input PDF into a file of the same name
 * under the output directory. Each doAction call handles the input chosen by actionsDone.
 */
package net.sf.cymevo;

import java.io.File;
import java.util.List;

class CropAction extends ThreadedPDFAction {
  PDFActions pdfactions = new PDFActions();
  int topCrop;
  int rightCrop;
  int bottomCrop;
  int leftCrop;

  public CropAction(List<File> fIns, File fout,
      int topCrop, int rightCrop, int bottomCrop, int leftCrop) {
    super(fIns, fout);
    this.topCrop = topCrop;
    this.rightCrop = rightCrop;
    this.bottomCrop = bottomCrop;
    this.leftCrop = leftCrop;
  }

  public void doAction() throws Exception {
    File fIn = fIns.get(actionsDone);
    File newFout = new File(fout+File.separator+fIn.getName());
    this.setWhatsHappening("cropping file '"+fIn+"'");
    // Existing output is never overwritten: this input aborts with a RuntimeException before the
    // PDF is read.
    if (newFout.exists()) {
      throw new RuntimeException("File '"+newFout+"' exists!");
    }
    pdfactions.crop(fIn, newFout,
        topCrop, rightCrop, bottomCrop, leftCrop);
  }

}

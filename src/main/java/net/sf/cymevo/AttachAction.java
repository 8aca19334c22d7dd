/*
 * Attaches one set of files to each input PDF and writes each result under the output directory
 * with the input's own name. Each doAction call handles the input at index actionsDone.
 */
package net.sf.cymevo;

import java.io.File;
import java.util.List;

class AttachAction extends ThreadedPDFAction {
  PDFActions pdfactions = new PDFActions();
  File[] attaches;

  public AttachAction(List<File> fIns, File fout, File[] attaches) {
    super(fIns, fout);
    this.attaches = attaches;
  }

  public void doAction() throws Exception {
    File fIn = fIns.get(actionsDone);
    File newFout = new File(fout+File.separator+fIn.getName());
    this.setWhatsHappening("attaching files to '"+fIn+"'");
    // attachFiles takes the output file first and the source PDF second.
    pdfactions.attachFiles(newFout, fIn, attaches);
  }
}

package net.sf.cymevo;

import java.io.File;
import java.util.List;

@SuppressWarnings("serial")
class XtractAttachAction extends ThreadedPDFAction{
	PDFActions pdfactions = new PDFActions();

	public XtractAttachAction(List<File> fIns, File fout) {
		super(fIns, fout);
	}

	@Override
	public void doAction() throws Exception {
		File fIn = fIns.get(actionsDone);
		setWhatsHappening("extracting attaches from file '"+fIn+"'");
		pdfactions.extractAttach(fout,fIn);
		// Rewritten after every file; pdfactions counts the files extracted from every input so far.
		finishedUserMessage = pdfactions.extractedAttaches+" attached files extracted";
	}

}

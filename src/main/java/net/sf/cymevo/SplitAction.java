/*
 * Splits one input PDF per doAction call, picking the file by actionsDone so run() walks fIns in
 * order; a null pattern falls back to the default naming format.
 */
package net.sf.cymevo;

import java.io.File;
import java.util.List;

@SuppressWarnings("serial")
class SplitAction extends ThreadedPDFAction {
	PDFActions pdfactions = new PDFActions();
	String pattern;
	public SplitAction(List<File> fIns, File fout, String pattern) {
		super(fIns, fout);

		if (pattern == null) {
			pattern = "%s-%03d.%s";
		}
		this.pattern = pattern;
	}

	@Override
	public void doAction() throws Exception {
		File fIn = fIns.get(actionsDone);
		String fInStr = fIn.getName();
		setWhatsHappening("splitting file '"+fInStr+"'");
		pdfactions.split(fout, pattern, fIn);
	}
	
	
}

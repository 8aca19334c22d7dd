/*
 * Drives CymeVoPanel end to end on real PDFs that iText writes into a temporary folder. Each test
 * makes its inputs, selects an action through its button text and sets the fields. It then calls
 * run, which presses Run on the Swing thread, joins the worker and flushes pending invokeLater
 * calls before it reads the status line. The outputs are opened again with PdfReader to check page
 * counts, page sizes, crop offsets and embedded files. A fresh panel is built on the event thread
 * before each test, and Metal is restored after each one.
 */
package net.sf.cymevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

/**
 * Runs each action through the panel as the window does: choose it, fill the fields, press Run,
 * wait for its thread, then read the status line and the files written.
 */
public class CymeVoPanelTest {
	/**
	 * Holds every input and output file and is deleted after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	CymeVoPanel panel;
	File out;

	@Before
	public void setUp() throws Exception {
		SwingUtilities.invokeAndWait(() -> panel = new CymeVoPanel());
		// An empty folder that serves as the directory output for most actions.
		out = tmp.newFolder("out");
	}

	@After
	public void restoreLookAndFeel() throws Exception {
		// The look-and-feel test switches the global look and feel to Motif, so this resets it for
		// the tests that follow.
		UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
	}

	/** A PDF of pages of one size, each saying its number */
	static File makePdf(File f, Rectangle size, int pages) throws Exception {
		// Each page gets a paragraph, so no page is empty; closing the document writes the file
		// through the PdfWriter bound to it.
		Document document = new Document(size);
		PdfWriter.getInstance(document, new FileOutputStream(f));
		document.open();
		for (int p = 1; p <= pages; ++p) {
			document.newPage();
			document.add(new Paragraph("page " + p));
		}
		document.close();
		return f;
	}

	void choose(String action) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// doClick fires the panel's actionPerformed, so this goes through the same path as a
			// user click; the assertion that follows fails if no button text matched.
			for (Enumeration<AbstractButton> e = panel.actionGroup.getElements(); e.hasMoreElements();) {
				AbstractButton b = e.nextElement();
				if (b.getText().equals(action)) {
					b.doClick();
				}
			}
		});
		assertEquals(action, panel.action.getText());
	}

	/** Fills the input list and the output field, presses Run and waits for the action */
	String run(File fout, File... ins) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			panel.filesIn.getFileList().clear();
			panel.filesIn.getFileList().addAll(Arrays.asList(ins));
			// A null output leaves the field empty to exercise runAction's early return.
			panel.fileOut.jFilename.setText(fout == null ? "" : fout.toString());
			// Clearing worker first means a run that starts no thread leaves it null, and the join
			// below is skipped.
			panel.worker = null;
			panel.run.doClick();
		});
		if (panel.worker != null) {
			panel.worker.join(60000);
		}
		// let the observer's updates reach the Swing thread
		SwingUtilities.invokeAndWait(() -> { });
		// Run is enabled again only once the action has reported completion or an error, or if no
		// action started.
		assertTrue(panel.run.isEnabled());
		return panel.status.getText();
	}

	static Rectangle size(File pdf, int page) throws Exception {
		return new PdfReader(pdf.toString()).getPageSize(page);
	}

	static void assertSize(float width, float height, Rectangle r) {
		assertEquals(width, r.getWidth(), 0.01);
		assertEquals(height, r.getHeight(), 0.01);
	}

	static int pages(File pdf) throws Exception {
		return new PdfReader(pdf.toString()).getNumberOfPages();
	}

	@Test
	public void joinWritesEveryPageOfEveryInputInOrder() throws Exception {
		// The two page sizes, 600x800 and Letter's 612x792, show which input each output page came
		// from.
		File a = makePdf(tmp.newFile("a.pdf"), new Rectangle(600, 800), 3);
		File b = makePdf(tmp.newFile("b.pdf"), PageSize.LETTER, 2);
		File joined = new File(tmp.getRoot(), "joined.pdf");
		choose("Join");
		assertEquals("File Out is: " + joined, run(joined, a, b));
		assertEquals(panel.progress.getMaximum(), panel.progress.getValue());
		// 3 pages from a plus 2 from b give 5; pages 1 to 3 keep a's size and page 4 is b's first
		// page.
		assertEquals(5, pages(joined));
		assertSize(600, 800, size(joined, 1));
		assertSize(600, 800, size(joined, 3));
		assertSize(612, 792, size(joined, 4));
	}

	@Test
	public void splitWritesOnePageFilePerPageKeepingItsSize() throws Exception {
		File a = makePdf(tmp.newFile("a.pdf"), new Rectangle(600, 800), 3);
		File b = makePdf(tmp.newFile("b.pdf"), PageSize.LETTER, 1);
		choose("Split");
		assertTrue(panel.splitOptions.isVisible());
		assertFalse(panel.cropOptions.isVisible());
		assertEquals("Dir Out is: " + out, run(out, a, b));
		String[] names = out.list();
		Arrays.sort(names);
		// Each output name is the input's base name, a dash and a three-digit page number.
		assertArrayEquals(new String[] {"a-001.pdf", "a-002.pdf", "a-003.pdf", "b-001.pdf"}, names);
		for (String name : names) {
			assertEquals(1, pages(new File(out, name)));
		}
		assertSize(600, 800, size(new File(out, "a-003.pdf"), 1));
		assertSize(612, 792, size(new File(out, "b-001.pdf"), 1));
	}

	@Test
	public void cropTakesTheMarginsOffEveryPageAndRefusesToOverwrite() throws Exception {
		File a = makePdf(tmp.newFile("a.pdf"), new Rectangle(600, 800), 2);
		choose("Crop");
		panel.cropTop.setValue(10);
		panel.cropRight.setValue(20);
		panel.cropBottom.setValue(30);
		panel.cropLeft.setValue(40);
		assertEquals("Dir Out is: " + out, run(out, a));
		File cropped = new File(out, "a.pdf");
		assertEquals(2, pages(cropped));
		Rectangle r = size(cropped, 2);
		// 600 - 40 left - 20 right = 540 wide; 800 - 30 bottom - 10 top = 760 high; the box starts
		// at x 40, y 30.
		assertSize(540, 760, r);
		assertEquals(40, r.getLeft(), 0.01);
		assertEquals(30, r.getBottom(), 0.01);

		// A second run over the same output must fail with a red "exists!" status and leave the
		// first file byte for byte unchanged.
		byte[] first = Files.readAllBytes(cropped.toPath());
		String status = run(out, a);
		assertTrue(status, status.endsWith("File '" + cropped + "' exists!"));
		assertEquals(Color.RED, panel.status.getForeground());
		assertArrayEquals(first, Files.readAllBytes(cropped.toPath()));
	}

	@Test
	public void emptyOutputStopsTheRun() throws Exception {
		File a = makePdf(tmp.newFile("a.pdf"), new Rectangle(600, 800), 1);
		choose("Split");
		assertEquals("Choose the File/Dir Out first", run(null, a));
		assertNull(panel.worker);
		assertEquals(Color.RED, panel.status.getForeground());
	}

	@Test
	public void divideCutsEachPageInRowsByColumns() throws Exception {
		File a = makePdf(tmp.newFile("a.pdf"), new Rectangle(600, 800), 2);
		choose("Divide");
		assertTrue(panel.gridOptions.isVisible());
		panel.rowsM.setValue(2);
		panel.colsN.setValue(3);
		run(out, a);
		File divided = new File(out, "a.pdf");
		// 2 pages each cut into 2 rows by 3 columns give 12 pages, each 600/3 = 200 wide and 800/2
		// = 400 high.
		assertEquals(12, pages(divided));
		assertSize(200, 400, size(divided, 12));
	}

	@Test
	public void multiplyPutsRowsByColumnsPagesOnOne() throws Exception {
		File a = makePdf(tmp.newFile("a.pdf"), new Rectangle(300, 400), 5);
		choose("Multiply");
		panel.rowsM.setValue(2);
		panel.colsN.setValue(2);
		run(out, a);
		File multiplied = new File(out, "a.pdf");
		// 5 pages at 2x2 per sheet need 2 sheets, each 2 x 300 = 600 wide and 2 x 400 = 800 high.
		assertEquals(2, pages(multiplied));
		assertSize(600, 800, size(multiplied, 2));
	}

	/** The names of the files embedded in a PDF */
	static List<String> embedded(File pdf) throws Exception {
		PdfDictionary names = new PdfReader(pdf.toString()).getCatalog().getAsDict(PdfName.NAMES);
		// The Names array alternates keys and file specs, so the odd indexes hold the specs whose
		// /F entry is the file name; this reads a flat array and not a tree of /Kids.
		PdfArray specs = names.getAsDict(PdfName.EMBEDDEDFILES).getAsArray(PdfName.NAMES);
		List<String> ret = new ArrayList<String>();
		for (int i = 1; i < specs.size(); i += 2) {
			ret.add(specs.getAsDict(i).getAsString(PdfName.F).toString());
		}
		return ret;
	}

	@Test
	public void attachEmbedsTheFilesInEveryInput() throws Exception {
		File a = makePdf(tmp.newFile("a.pdf"), PageSize.A4, 2);
		File b = makePdf(tmp.newFile("b.pdf"), PageSize.A4, 1);
		File notes = tmp.newFile("notes.txt");
		Files.write(notes.toPath(), "some notes".getBytes());
		choose("Attach");
		assertTrue(panel.attaches.isVisible());
		SwingUtilities.invokeAndWait(() -> panel.attaches.getFileList().add(notes));
		assertEquals("Dir Out is: " + out, run(out, a, b));
		assertEquals(Arrays.asList("notes.txt"), embedded(new File(out, "a.pdf")));
		assertEquals(Arrays.asList("notes.txt"), embedded(new File(out, "b.pdf")));
		assertEquals(2, pages(new File(out, "a.pdf")));
	}

	static File attached(File pdf, String... namesAndContents) throws Exception {
		// The copy is named "attached-" plus the input's name, and extracted files take their
		// prefix from that name.
		File f = new File(pdf.getParentFile(), "attached-" + pdf.getName());
		PdfStamper stamper = new PdfStamper(new PdfReader(pdf.toString()), new FileOutputStream(f));
		for (int i = 0; i < namesAndContents.length; i += 2) {
			// Arguments alternate as name and content, so each pair adds one attachment whose path
			// and display name are both the given name.
			stamper.addFileAttachment("", namesAndContents[i + 1].getBytes(), namesAndContents[i],
					namesAndContents[i]);
		}
		stamper.close();
		return f;
	}

	@Test
	public void extractWritesTheAttachesOfEveryInputAndCountsThemAll() throws Exception {
		File a = attached(makePdf(tmp.newFile("a.pdf"), PageSize.A4, 1), "one.txt", "first", "two.txt", "second");
		File b = attached(makePdf(tmp.newFile("b.pdf"), PageSize.A4, 1), "three.txt", "third");
		File c = makePdf(tmp.newFile("c.pdf"), PageSize.A4, 1);
		choose("Extract Attaches");
		// each attach is written once per key of its /EF dictionary (/F and /UF)
		assertEquals("6 attached files extracted", run(out, a, b, c));
		assertEquals(6, out.list().length);
		// Each extracted name joins the input file name, the /EF key and the attachment name with
		// underscores.
		assertTrue(new File(out, "attached-a.pdf_UF_one.txt").isFile());
		assertEquals("second", new String(Files.readAllBytes(new File(out, "attached-a.pdf_F_two.txt").toPath())));
		assertEquals("third", new String(Files.readAllBytes(new File(out, "attached-b.pdf_F_three.txt").toPath())));

		// past 64 attaches iText keeps them in a name tree of /Kids nodes
		String[] many = new String[130];
		for (int i = 0; i < many.length; i += 2) {
			many[i] = "note" + i + ".txt";
			many[i + 1] = "note " + i;
		}
		File d = attached(makePdf(tmp.newFile("d.pdf"), PageSize.A4, 1), many);
		File tree = tmp.newFolder("tree");
		assertEquals("130 attached files extracted", run(tree, d));
		// Index 128 is the last pair, so its file shows that the /Kids nodes were read to the end.
		assertEquals("note 128", new String(Files.readAllBytes(new File(tree, "attached-d.pdf_F_note128.txt").toPath())));
	}

	@Test
	public void lookAndFeelMenuSwitchesTheLookAndFeel() throws Exception {
		String before = UIManager.getLookAndFeel().getID();
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < panel.lafMenu.getItemCount(); ++i) {
				JMenuItem item = panel.lafMenu.getItem(i);
				if (item.getText().equals("Motif")) {
					item.doClick();
				}
			}
		});
		assertNotEquals(before, UIManager.getLookAndFeel().getID());
		assertEquals("Motif", UIManager.getLookAndFeel().getID());
		// The new UI class on the panel's button shows that the menu also updated the components
		// of this panel.
		assertTrue(panel.run.getUI().getClass().getName().contains("Motif"));
	}
}

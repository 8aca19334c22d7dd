package net.sf.cymevo;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNameTree;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

import net.sf.cymevo.sign.Signer;

/**
 * all actions we can perform on PDF files
 *
 */
public class PDFActions extends ThreadedAction {
  Logger log = Logger.getLogger(PDFActions.class.getName());
  int extractedAttaches = 0;
  PDFActionsEnum execAction;
  Object[] args;

  /**
   * Crop each page in pdf file by some points (1pt=1/72 inch)
   * @param FIN file to crop
   * @param FOUT file genereated
   * @param topCrop in points how many to crop
   * @param rightCrop in points how many to crop
   * @param bottomCrop in points how many to crop
   * @param leftCrop in points how many to crop
   * @throws IOException
   * @throws DocumentException
   */
  public void crop(File FIN, File FOUT,
      int topCrop, int rightCrop, int bottomCrop, int leftCrop)
  throws IOException, DocumentException {
    PdfReader reader = new PdfReader(FIN.toString());
    int n=reader.getNumberOfPages();
    // The size comes from page 1 only and is used for every output page.
    Rectangle psize = reader.getPageSize(1);
    log.info("psize: "+psize);
    float width = psize.getWidth();
    float height = psize.getHeight();
    log.info("There are " + n + " pages in the document. width="+width+" height="+height);
    // The edges move in page coordinates. A 595x842 page with 10pt on every side becomes left 10,
    // bottom 10, right 585, top 832. The unscaled template at 0,0 keeps its coordinates, so the
    // margins fall outside the box.
    psize.setRight(width-rightCrop);
    psize.setLeft(leftCrop);
    psize.setTop(height-topCrop);
    psize.setBottom(bottomCrop);

    Document document = new Document(psize);
    PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(FOUT));
    document.open();
    PdfContentByte cb = writer.getDirectContent();

    int i = 0;
    while (i < n) {
      document.newPage();
      ++i;
      PdfImportedPage page = writer.getImportedPage(reader, i);

      // ONLY PUT CONTENT INSIDE THE CROP AREA. DON'T SCALE IT.

      cb.addTemplate(page,
          1.0f, 0, 0,
          1.0f, 0, 0);

      log.fine("processed page "+i);
    }
    document.close();
  }

  /**
   * Divide each page in rows*cols pages
   * @param FIN file to divide
   * @param FOUT file genereated
   * @param rows rows
   * @param cols cols
   * @throws IOException
   * @throws DocumentException
   */
  public void divideInMxN(File FIN, File FOUT, int rows, int cols) 
  throws IOException, DocumentException {
    PdfReader reader = new PdfReader(FIN.toString());
    int n=reader.getNumberOfPages();
    Rectangle psize = reader.getPageSize(1);
    float width = psize.getWidth();
    float height = psize.getHeight();
    log.info("There are " + n + " pages in the document. width="+width+" height="+height);
    // Each output page is one tile of page 1's size. For example, 600x800 with rows=2, cols=2
    // gives 300x400 tiles.
    width /= cols;
    height /= rows;

    Rectangle rfinal = new Rectangle(width, height);
    Document document = new Document(rfinal);
    PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(FOUT));
    document.open();
    PdfContentByte cb = writer.getDirectContent();

    int i = 0;
    int p = 0;
    while (i < n) {
      ++i;
      PdfImportedPage page = writer.getImportedPage(reader, i);

      // Tiles are emitted top row first, left to right. Each shifts the whole page by negative
      // offsets, so the first 300x400 tile of a 600x800 page uses offset (0,-400).
      for (int jrows=rows-1; jrows>=0 ; --jrows) {
        for (int jcols=0; jcols<cols ; ++jcols) {
          Rectangle rIn = reader.getCropBox(i);
          writer.setCropBoxSize(rIn);
          document.newPage();
          ++p;

          // ONLY PUT CONTENT INSIDE THE CROP AREA. DON'T SCALE IT.

          cb.addTemplate(page, -jcols*width, -jrows*height);

          log.fine("processed page in: "+i+", page out: "+p);
        }
      }

    }
    document.close();
  }

  /**
   * Put many pages in one (inverse of divideMxN)
   * @param FIN file to divide
   * @param FOUT file genereated
   * @param rows rows
   * @param cols cols
   * @throws IOException
   * @throws DocumentException
   */
  public void multiplyFromMxN(File FIN, File FOUT, int rows, int cols) 
  throws IOException, DocumentException {
    PdfReader reader = new PdfReader(FIN.toString());
    int n=reader.getNumberOfPages();
    Rectangle psize = reader.getPageSize(1);
    float iniWidth = psize.getWidth();
    float iniHeight = psize.getHeight();
    log.info("There are " + n + " pages in the document. iniWidth="+iniWidth+" iniHeight="+iniHeight);
    // The output page is cols input pages wide and rows high, sized from page 1. A 2x2 grid of
    // 595x842 gives 1190x1684.
    float width = iniWidth*cols;
    float height = iniHeight*rows;

    Rectangle rfinal = new Rectangle(width, height);
    Document document = new Document(rfinal);
    PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(FOUT));
    document.open();
    PdfContentByte cb = writer.getDirectContent();

    int iIn = 0;
    int iOut = 0;
    // The label lets the inner loops end every page when input runs out. An exact multiple of
    // rows*cols ends through the while test instead.
    scanall:
      while (iIn < n) {
        document.newPage();

        // Cells fill from the top row, left to right, the same order divideInMxN emits its tiles,
        // so the two operations invert each other.
        for (int jrows=rows-1; jrows>=0 ; --jrows) {
          for (int jcols=0; jcols<cols; ++jcols) {
            ++iIn;
            // When input runs out mid-grid, the remaining cells of the last output page stay
            // empty.
            if (iIn>n) {
              break scanall;
            }
            PdfImportedPage page = writer.getImportedPage(reader, iIn);

            cb.addTemplate(page, jcols*iniWidth, jrows*iniHeight);

            log.fine("processed page in: "+iIn+", page out: "+iOut+" / c: "+jcols+" r: "+jrows);
          }
        }

        ++iOut;
      }

    document.close();
  }

  /**
   * Join many PDFs into a single one
   * @param out file joined
   * @param arqs to add
   * @throws DocumentException if problems with iTextPDF
   * @throws IOException if problems with IOs
   */
  public void join(File out, File[] arqs) throws DocumentException, IOException {
    // Progress counts whole input files. actionsDone rises and observers are notified after each
    // file's pages are added.
    totalActions = arqs.length;
    this.setWhatsHappening("initializing join method");
    Document document = new Document();
    PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(out));
    document.open();
    PdfContentByte cb = writer.getDirectContent();

    for (int i=0; i<arqs.length ; ++i) {
      this.setWhatsHappening("joining file "+arqs[i].toString());
      PdfReader reader = new PdfReader(arqs[i].toString());
      int n=reader.getNumberOfPages();
      Rectangle psize = reader.getPageSize(1);

      for (int p=1; p<= n; ++p) {
        PdfImportedPage page = writer.getImportedPage(reader, p);
        // Each output page takes the size of its own source page. setPageSize has to come before
        // newPage to apply to it.
        psize = reader.getPageSize(p);
        document.setPageSize(psize);
        document.newPage();
        cb.addTemplate(page, 0f, 0f);

        log.fine("processed page: "+p);
      }

      ++this.actionsDone;
      this.setChanged();
      this.notifyObservers();
    }

    finishedUserMessage = "File Out is: "+out;
    document.close();
  }

  /**
   * Split PDF file into many, one file per page
   * @param outDir dir where files will be
   * @param arqIn file to split
   * @throws DocumentException if problems with iTextPDF
   * @throws IOException if problems with IOs
   */
  public void split(File outDir, File arqIn) throws DocumentException, IOException {
    // %3d pads the page number to width 3 with spaces, so page 7 of doc.pdf becomes "doc-  7.pdf".
    this.split(outDir, "%s-%3d.%s", arqIn);
  }

  /**
   * split PDF file into many, one file per page keeping filename with extension
   * @param outDir out dir
   * @param filenameFormat First parameter is filename, second is page number, third is extension
   * @param arqIn file to split
   * @throws DocumentException if problems with iTextPDF
   * @throws IOException if problems with IOs
   */
  public void split(File outDir, String filenameFormat, File arqIn) throws DocumentException, IOException {
    String fInStr = arqIn.getName();
    // The name must contain a dot. "doc.v2.pdf" gives base "doc.v2" and extension "pdf".
    int index = fInStr.lastIndexOf('.');
    String fOutBaseName = fInStr.substring(0, index);
    String fOutExtension = fInStr.substring(index+1);
    split(outDir, fOutBaseName, fOutExtension, filenameFormat, arqIn);
  }

  void split(File outDir, String fOutBaseName, String fOutExtension, 
      String filenameFormat, File arqIn) throws DocumentException, IOException {
    log.info("split arq: "+arqIn.toString());
    if (!arqIn.exists()) {
      throw new RuntimeException("File "+arqIn+" not found");
    }
    PdfReader reader = new PdfReader(arqIn.toString());
    int n=reader.getNumberOfPages();

    // create dir if does not exists
    if (!outDir.isDirectory()) {
      outDir.mkdirs();
    }

    Rectangle psize = reader.getPageSize(1);
    float width = psize.getWidth();
    float height = psize.getHeight();
    log.info("There are " + n + " pages in the document. width="+width+" height="+height);

    // Each page gets its own Document and writer, closed inside the loop, so one output file is
    // written per page.
    for (int p=1; p<= n; ++p) {
      Document document = new Document(reader.getPageSize(p));
      String outFName = String.format(filenameFormat, 
          fOutBaseName, p, fOutExtension);
      log.fine("outF: "+outFName);
      String fileout = outDir+File.separator+outFName;
      log.fine("Creating file: "+fileout);
      PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileout));
      document.open();
      PdfContentByte cb = writer.getDirectContent();
      document.newPage();
      PdfImportedPage page = writer.getImportedPage(reader, p);
      cb.addTemplate(page, 0f, 0f);
      log.fine("processed page: "+p);
      document.close();
    }
  }

  /**
   * attach files into PDF
   * @param out file generated
   * @param arqIn original PDF file
   * @param attachs files to attach
   * @throws IOException
   * @throws DocumentException
   */
  public void attachFiles(File out, File arqIn, File[] attachs) throws IOException, DocumentException { 
    PdfReader reader = new PdfReader(arqIn.toString() ); 
    FileOutputStream fos = new FileOutputStream(out);
    try {
      PdfStamper stamper = new PdfStamper(reader, fos ); 
      for (File f : attachs) {
        // buffer sized to the whole file
        byte[] fileContents;
        try (FileInputStream fis = new FileInputStream(f)) {
          fileContents = IOUtil.readIS(fis, (int) f.length());
        }
        // The file's name serves as both the embedded file name and the displayed name; the
        // description is empty.
        stamper.addFileAttachment("", fileContents, f.getName(), f.getName());
      }
      stamper.close();
    } catch (Exception e) {
      // an attach that fails leaves no half-written output behind
      fos.close();
      out.delete();
      throw e;
    }
  } 

  public void extractAttach(File outDir, File arqIn) throws IOException {
    PdfReader reader = new PdfReader(arqIn.toString());
    log.info("PdfName: "+PdfName.NAMES+", "+PdfName.EMBEDDEDFILES);
    PdfDictionary root = reader.getCatalog();
    PdfDictionary documentnames = root.getAsDict(PdfName.NAMES);
    log.info("Dicts: "+root+", "+documentnames);
    // Without a Names dictionary this returns before the output directory is created.
    if (documentnames==null) {
      log.info("No attach to extract...");
      return;
    }
    // create dir if does not exists
    if (!outDir.isDirectory()) {
      outDir.mkdirs();
    }
    PdfDictionary embeddedfiles = documentnames.getAsDict(PdfName.EMBEDDEDFILES);
    if (embeddedfiles==null) {
      log.info("No attach to extract (2)...");
      return;
    }
    PdfArray filespecs = embeddedfiles.getAsArray(PdfName.NAMES);
    // A larger name tree keeps its pairs in /Kids nodes; readTree gathers them from every level.
    if (filespecs == null) {
      filespecs = new PdfArray();
      for (Map.Entry<String, PdfObject> entry : PdfNameTree.readTree(embeddedfiles).entrySet()) {
        filespecs.add(new PdfString(entry.getKey()));
        filespecs.add(entry.getValue());
      }
    }
    extractFromFileSpecs(outDir, arqIn, filespecs);
  }

  void extractFromFileSpecs(File outDir, File arqIn, PdfArray filespecs) throws IOException {
    FileOutputStream fos;
    PRStream stream;
    // The Names array alternates a name and a filespec. i advances twice per pass, and the name is
    // discarded.
    for (int i = 0; i < filespecs.size(); ){
      filespecs.getAsName(i++);
      PdfDictionary filespec = filespecs.getAsDict(i++);
      PdfDictionary refs = filespec.getAsDict(PdfName.EF);
      // Every key in /EF gives its own output file. For key /F and file notes.txt from a.pdf the
      // name is "a.pdf_F_notes.txt".
      for (PdfName key: refs.getKeys()) {
        String friendlyKey = key.toString().replaceAll("\\/", "");
        String attachFileOut = outDir.toString()
        +File.separator+arqIn.getName()
        +"_"+friendlyKey
        +"_"+filespec.getAsString(key).toString();
        log.info("Xtract file: "+key+" / "+filespec.getAsString(key).toString()+" / "+attachFileOut);
        // The file name comes from inside the PDF, so the path is checked to resolve inside outDir
        // before it is opened.
        fos = new FileOutputStream(fileInsideDir(outDir, attachFileOut));
        try {
          stream = (PRStream)PdfReader.getPdfObject(refs.getAsIndirectObject(key));
          fos.write(PdfReader.getStreamBytes(stream));
          fos.flush();
        } finally {
          fos.close();
        }
        ++extractedAttaches;
      }
    }
  }

  /**
   * Both sides are canonical, so ".." and links are resolved first. Path.startsWith compares whole
   * elements, so "/out2" is not inside "/out".
   */
  private static File fileInsideDir(File dir, String path) throws IOException {
    File target = new File(path).getCanonicalFile();
    if (!target.toPath().startsWith(dir.getCanonicalFile().toPath())) {
      throw new IOException("File '"+path+"' is outside of '"+dir+"'");
    }
    return target;
  }

  public void sign(File outDir, File arqIn, Signer signer) throws IOException, DocumentException { 
    log.info("signing: "+arqIn);
    signer.sign(arqIn.toString(), outDir.toString());
  }

  /**
   * Thread run
   */
  public void run() {
    // Success sets complete and notifies with no argument. A failure notifies with the exception
    // as argument and leaves complete unchanged.
    try {
      this.doAction();
      complete=true;
      this.setChanged();
      this.notifyObservers();
    } catch (Exception e) {
      log.warning("notify: ex: "+e);
      this.setChanged();
      this.notifyObservers(e);
    }
  }

  public void doAction() throws Exception {
    // Only JOIN is dispatched here, reading args[0] as the output file and args[1] as the inputs;
    // every other value does nothing.
    switch (execAction) {
    case JOIN:
      join((File)args[0], (File[])args[1]);
      break;
    default:
      break;
    }
  }
}

/*
 * Loads a private key and certificate chain from a JKS or PKCS#12 file or a PKCS#11 token, then
 * signs PDFs with iText. Set keyPath and pass first, then call one initialize method, which fills
 * ks, key, chain and pdfnameSignType; sign reads those together with reason, location and the
 * visible-signature fields. Calling sign before any initialize method passes a null key to iText.
 */
package net.sf.cymevo.sign;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Logger;

public class Signer {

	/**
	 * Display labels for the keystore kinds; getStrings returns them in declaration order,
	 * {"pkcs#12", "JKS"}.
	 */
	public static enum SignProvider {
		PKCS12, JKS;
		public String toString() {
			switch (this) {
			case PKCS12:
				return "pkcs#12";
			case JKS:
				return "JKS";
			default:
				return null;
			}
		}

		public static String[] getStrings() {
			String[] ret = new String[values().length];
			int i = 0;
			for (SignProvider sp : values()) {
				ret[i] = sp.toString();
				i++;
			}
			return ret;
		}
	}

	Logger log = Logger.getLogger(Signer.class.getName());

	String keyPath = "";
	/**
	 * Used both to open the keystore and to recover the key in initInternal, so both must share
	 * this password; the setter keeps the caller's array itself.
	 */
	char[] pass = new char[0];
	String reason = "";
	String location = "";
	PrivateKey key;
	Certificate[] chain;
	PdfName pdfnameSignType;
	KeyStore ks;
	Rectangle visSignRectangle;
	/**
	 * One-based page for the visible signature; -1 makes sign use the last page.
	 */
	int visSignPage =1;

	public void initializeJKS() throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException,
			FileNotFoundException, IOException, UnrecoverableKeyException {

		ks = KeyStore.getInstance("jks");
		// Try-with-resources closes the key file even when load fails on a wrong password or
		// format.
		try (FileInputStream in = new FileInputStream(keyPath)) {
			ks.load(in, pass);
		}
		initInternal(ks);
		pdfnameSignType =PdfSignatureAppearance.SELF_SIGNED;
	}
	
	public void initializePKCS12() throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException,
			FileNotFoundException, IOException, UnrecoverableKeyException {
		ks = KeyStore.getInstance("pkcs12");
		try (FileInputStream in = new FileInputStream(keyPath)) {
			ks.load(in, pass);
		}
		initInternal(ks);
		pdfnameSignType =PdfSignatureAppearance.WINCER_SIGNED;
	}

	public void initializePKCS11(String configFile)
			throws UnrecoverableKeyException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException {
		if(configFile!=null){
			// configure returns a new provider set up from the config file; it is logged, then
			// registered so the KeyStore lookups below can find it.
			Provider p = Security.getProvider("SunPKCS11").configure(configFile);
			log.info("version: " + p.getVersion());
			log.info("name: " + p.getName());
			for (Object o : p.keySet()) {
				log.info("  o: " + o);
			}
			for (Provider.Service s : p.getServices()) {
				log.info("  s: " + s);
			}
			log.info("info: " + p.getInfo());
			Security.addProvider(p);
			log.info(p.getName());
		}
		// try the known PKCS#11 keystore type names in turn
		ks = getKeyStore("pkcs11");
		if (ks == null) {
			ks = getKeyStore("PKCS11");
		}
		if (ks == null) {
			ks = getKeyStore("SunPKCS11-eToken");
		}
		if (ks == null) {
			throw new RuntimeException("pkcs#11 module not found");
		}
		// A token keystore has no stream to read; pass acts as the token PIN.
		ks.load(null, pass);
		initInternal(ks);
		pdfnameSignType =PdfSignatureAppearance.WINCER_SIGNED;
	}

	/**
	 * Returns null instead of throwing so initializePKCS11 can try the next type name.
	 */
	protected KeyStore getKeyStore(String pName) {
		try {
			return KeyStore.getInstance(pName);
		} catch (KeyStoreException kse) {
			log.info(pName + ": " + kse);
			return null;
		}
	}

	protected void initInternal(KeyStore ks) throws KeyStoreException,
			UnrecoverableKeyException, NoSuchAlgorithmException {
		// The loop keeps only the last alias enumerated, so with several entries the last one
		// signs; with no entries alias stays null.
		String alias = null;
		Enumeration<String> en = ks.aliases();
		while (en.hasMoreElements()) {
			String s = en.nextElement();
			log.info("alias: " + s);
			alias = s;
		}
		log.info("initInternal: using alias=" + alias);
		key = (PrivateKey) ks.getKey(alias, pass);
		chain = ks.getCertificateChain(alias);
	}

	public void sign(String inputFile, String outputFile) throws IOException, DocumentException {
		PdfReader reader = new PdfReader(inputFile);
		FileOutputStream fout = new FileOutputStream(outputFile);
		try {
			// '\0' keeps the input's PDF version, null keeps the work in memory, and true appends
			// an incremental update, preserving earlier signatures.
			PdfStamper stp = PdfStamper.createSignature(reader, fout, '\0', null,
					true);
			PdfSignatureAppearance sap = stp.getSignatureAppearance();

			// The null argument supplies no certificate revocation lists.
			sap.setCrypto(key, chain, null, pdfnameSignType);

			sap.setReason(reason);

			sap.setLocation(location);

			log.info("sign: provider=" + sap.getProvider());
			// Without a rectangle the signature is invisible; e.g. visSignPage -1 on a 5-page file
			// places it on page 5.
			if(visSignRectangle!=null){
				// page -1 means the last page
				if(visSignPage == -1){
					sap.setVisibleSignature(visSignRectangle, reader.getNumberOfPages(), null);
				}else{
					sap.setVisibleSignature(visSignRectangle, visSignPage, null);
				}
			}
		
			// Only logs details; it does not change the output.
			showInfo(reader, inputFile);

			// Closing the stamper is what computes and writes the signature.
			stp.close();
		} catch (Exception e) {
			// a signing that fails leaves no empty or half-written output behind
			fout.close();
			new File(outputFile).delete();
			throw e;
		}
	}

	/**
	 * Logs version, info dictionary, page count and page 1 size; the metadata read is discarded
	 * and its IOException ignored.
	 */
	void showInfo(PdfReader reader, String filename) {
		log.info("--> filename: " + filename + " / pdf version: "
				+ reader.getPdfVersion());
		Rectangle rec = reader.getPageSize(1);
		HashMap<String, String> hm = reader.getInfo();
		log.info("info: " + hm);
		log.info("numOfPages: " + reader.getNumberOfPages());
		log.info("page size: " + rec);
		try {
			reader.getMetadata();
		} catch (IOException e) {
		}
	}


	public String getKeyPath() {
		return keyPath;
	}

	public void setKeyPath(String keyPath) {
		this.keyPath = keyPath;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public char[] getPass() {
		return pass;
	}

	public void setPass(char[] pass) {
		this.pass = pass;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
	
	/**
	 * Null until an initialize method runs; not to be confused with the protected overload that
	 * looks up a type name.
	 */
	public KeyStore getKeyStore(){
		return ks;
	}

	public Rectangle getVisSignRectangle() {
		return visSignRectangle;
	}
	public void setVisSignRectangle(Rectangle visSignRectangle) {
		this.visSignRectangle = visSignRectangle;
	}
	public int getVisSignPage() {
		return visSignPage;
	}
	public void setVisSignPage(int visSignPage) {
		this.visSignPage = visSignPage;
	}

}

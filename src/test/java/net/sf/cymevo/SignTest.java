/*
 * Each test makes a fresh RSA key pair with a self-signed certificate under alias signer, loads it
 * through one Signer initializer, and passes the Signer to signAndVerify, which signs a three page
 * PDF and reads the result back. keytool runs as a child process from the running JRE, and any
 * non-zero exit fails the test with the command line as its message. The SoftHSM test also needs
 * softhsm2-util on the path, the library at SOFTHSM_LIBRARY and the SOFTHSM2_CONF variable set.
 */
package net.sf.cymevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfPKCS7;
import com.itextpdf.text.pdf.PdfReader;


import net.sf.cymevo.sign.Signer;

/**
 * Signs a small PDF through PDFActions.sign with keys that keytool makes in a JKS keystore, a
 * PKCS#12 file and a SoftHSM2 token, then verifies each signed copy with iText.
 */
public class SignTest {
	static final String KEYTOOL = System.getProperty("java.home") + "/bin/keytool";
	static final String SOFTHSM_LIBRARY = "/usr/lib/softhsm/libsofthsm2.so";
	/**
	 * One secret serves as store password, key password, token PIN and SO PIN.
	 */
	static final String PASS = "123456";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static void exec(String... command) throws Exception {
		// inheritIO sends the tool's output to the test log.
		Process p = new ProcessBuilder(command).inheritIO().start();
		assertEquals(Arrays.toString(command), 0, p.waitFor());
	}

	static void keytool(String... args) throws Exception {
		// signAndVerify looks up the certificate under alias signer; callers add the store type,
		// location and any key password.
		List<String> command = new ArrayList<String>(Arrays.asList(KEYTOOL, "-genkeypair", "-alias", "signer",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=CymeVo Test", "-storepass", PASS));
		command.addAll(Arrays.asList(args));
		exec(command.toArray(new String[0]));
	}

	/** Signs a 3 page PDF and checks the signature, its reason, location, certificate and page */
	void signAndVerify(Signer signer, int expectedPage) throws Exception {
		File in = CymeVoPanelTest.makePdf(tmp.newFile("in.pdf"), new Rectangle(600, 800), 3);
		File out = new File(tmp.getRoot(), "signed.pdf");
		signer.setReason("approved");
		signer.setLocation("Lisbon");
		new PDFActions().sign(out, in, signer);

		PdfReader reader = new PdfReader(out.toString());
		AcroFields fields = reader.getAcroFields();
		List<String> names = fields.getSignatureNames();
		assertEquals(1, names.size());
		assertTrue(fields.signatureCoversWholeDocument(names.get(0)));
		PdfPKCS7 pkcs7 = fields.verifySignature(names.get(0));
		assertTrue(pkcs7.verify());
		assertEquals("approved", pkcs7.getReason());
		assertEquals("Lisbon", pkcs7.getLocation());
		assertEquals(signer.getKeyStore().getCertificate("signer"), pkcs7.getSigningCertificate());
		// A page of 0 or less skips the position check; the tests with no visible rectangle pass
		// -1.
		if (expectedPage > 0) {
			assertEquals(expectedPage, fields.getFieldPositions(names.get(0)).get(0).page);
		}
	}

	@Test
	public void jksKeystoreSigns() throws Exception {
		File ks = new File(tmp.getRoot(), "signer.jks");
		keytool("-storetype", "JKS", "-keystore", ks.toString(), "-keypass", PASS);
		Signer signer = new Signer();
		signer.setKeyPath(ks.toString());
		signer.setPass(PASS.toCharArray());
		signer.initializeJKS();
		signAndVerify(signer, -1);
	}

	@Test
	public void pkcs12KeystoreSignsVisiblyOnTheLastPage() throws Exception {
		File ks = new File(tmp.getRoot(), "signer.p12");
		keytool("-storetype", "PKCS12", "-keystore", ks.toString());
		Signer signer = new Signer();
		signer.setKeyPath(ks.toString());
		signer.setPass(PASS.toCharArray());
		signer.setVisSignRectangle(new Rectangle(50, 50, 250, 120));
		// With a 3 page input, page -1 must give a signature on page 3, as the expected page below
		// checks.
		signer.setVisSignPage(-1);
		signer.initializePKCS12();
		signAndVerify(signer, 3);
	}

	/**
	 * Surefire points SOFTHSM2_CONF at a file under target; the token, its key and certificate
	 * are made there afresh.
	 */
	@Test
	public void softHsmTokenSigns() throws Exception {
		File conf = new File(System.getenv("SOFTHSM2_CONF"));
		File tokens = tmp.newFolder("tokens");
		// The config is rewritten to point at an empty token folder, so each run starts with no
		// tokens.
		Files.write(conf.toPath(), ("directories.tokendir = " + tokens + "\nobjectstore.backend = file\n").getBytes());
		exec("softhsm2-util", "--init-token", "--free", "--label", "cymevo", "--pin", PASS, "--so-pin", PASS);
		File cfg = new File(tmp.getRoot(), "pkcs11.cfg");
		// slotListIndex 0 makes SunPKCS11 use the first slot in the list, where the new token is
		// expected.
		Files.write(cfg.toPath(), ("name = SoftHSM\nlibrary = " + SOFTHSM_LIBRARY + "\nslotListIndex = 0\n").getBytes());
		// With PKCS11, keytool takes NONE as the keystore and generates the key pair on the token
		// itself.
		keytool("-storetype", "PKCS11", "-keystore", "NONE", "-addprovider", "SunPKCS11", "-providerArg", cfg.toString());

		Signer signer = new Signer();
		signer.setPass(PASS.toCharArray());
		// The Signer opens the token through the same config file, with the PIN and no key path.
		signer.initializePKCS11(cfg.toString());
		signAndVerify(signer, -1);
	}
}

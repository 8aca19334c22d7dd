/*
 * Panel with a label, a text field and a "..." button for naming one output file or directory.
 * Approving a choice in the chooser writes its path into the public jFilename field, where callers
 * read it.
 */
package net.sf.cymevo.uiutil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UniFilePanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	public final JTextField jFilename = new JTextField(30);

	JButton setFile = new JButton("...");

	public final JFileChooser chooser = new JFileChooser();

	/** Constructs the output panel which can be file or directory based */
	public UniFilePanel() {
		chooser.setMultiSelectionEnabled(false);
		// Both files and directories can be selected, matching the "File/Dir Out:" label.
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

		setFile.addActionListener(this);
		add(new JLabel("File/Dir Out:"));
		add(jFilename);
		add(setFile);
		setSize(500, 30);
	} // ctor

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == setFile) {
			int returnVal = chooser.showOpenDialog(this);
			// The field is overwritten only on approval, so cancelling keeps any text typed in by
			// hand.
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				jFilename.setText(String.valueOf(file));
			}
		}
	} // ActionPerformed

} // class

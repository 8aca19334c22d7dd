package net.sf.cymevo.uiutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A handy JPanel for input a series of one or more files (input).
 */
public class MultiFilePanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	Logger log = Logger.getLogger(MultiFilePanel.class.getName());

	JButton addFiles = new JButton("[ + ]");

	JButton removeFiles = new JButton("[ x ]");

	/**
	 * Arrow characters label the move up and move down buttons.
	 */
	JButton upFiles = new JButton("[ " + '\u2191' + " ]");

	JButton downFiles = new JButton("[ " + '\u2193' + " ]");

	public final JFileChooser chooser = new JFileChooser();

	public final JLabel label = new JLabel("File(s) In:");

	final JList list = new JList();

	final JPanel mainPanel = new JPanel();

	final JPanel jpButtons = new JPanel();

	public final JScrollPane listScroller = new JScrollPane(list);

	/**
	 * Backing store for the list; files appear in the order they were added or moved, with no
	 * duplicates.
	 */
	private final Vector<File> fileList = new Vector<File>();

	/**
	 * Empty typed array so toArray returns a File array of the right size.
	 */
	private static final File[] NULL_FILE_ARRAY = new File[0];

	/** Constructs a simple file list with +, x, up and down buttons */
	public MultiFilePanel() {
		this(true);
	}

	/** Constructs a file list, optionally including the up/down buttons */
	public MultiFilePanel(boolean showUpDown) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// Single interval selection keeps removals to one contiguous run of indices.
		list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		list.setLayoutOrientation(JList.VERTICAL);
		listScroller.setPreferredSize(new Dimension(350, 250));

		chooser.setMultiSelectionEnabled(true);

		addFiles.addActionListener(this);
		removeFiles.addActionListener(this);
		upFiles.addActionListener(this);
		downFiles.addActionListener(this);

		jpButtons.setLayout(new GridLayout(0, 1, 10, 10));
		jpButtons.add(addFiles);
		jpButtons.add(removeFiles);
		if (showUpDown) {
			jpButtons.add(upFiles);
			jpButtons.add(downFiles);
		}
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(label);
		mainPanel.add(listScroller);
		mainPanel.add(jpButtons);
		add(mainPanel);
	} // CTOR

	/** Get the list of file files the user has selected */
	public File[] getFileArray() {
		// Returns a new array; changes to it do not touch the panel's list.
		return fileList.toArray(NULL_FILE_ARRAY);
	}

	/** Get the list of file files the user has selected */
	public List<File> getFileList() {
		// Returns the live backing list, so changes made through it show in the panel only after
		// the list is refreshed.
		return fileList;
	}

	public void setBackground(Color bg) {
		super.setBackground(bg);
		// Guards against calls made during super construction, before these fields are assigned.
		if (this.mainPanel != null) {
			mainPanel.setBackground(bg);
		}
		if (this.jpButtons != null) {
			jpButtons.setBackground(bg);
		}
	}

	/**
	 * Actions to add/remove/move files. +-(x) and [up] and [down]
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == addFiles) {
			int returnVal = chooser.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				for (File file : chooser.getSelectedFiles()) {
					// Files already in the list are skipped, so picking the same file twice adds
					// it once.
					if (!fileList.contains(file)) {
						fileList.add(file);
					}
				}
				list.setListData(fileList);
			}
		} else if (e.getSource() == removeFiles) {
			int[] selected = list.getSelectedIndices();
			for (int i = selected.length; i > 0; i--) // remove from the end so
														// earlier indices stay valid
			{
				log.fine("i:" + i + ", len:" + selected.length);
				// selected is in ascending order, so going from the last index down keeps earlier
				// indices valid; with indices 1 and 3, index 3 goes first, then 1.
				fileList.remove(selected[i - 1]);
			}
			list.setListData(fileList);
		} else if (e.getSource() == upFiles) {
			int selindex = list.getSelectedIndex();
			int endSelIndex = selindex;
			if (selindex > 0) { // not already on top, no effect
				// A selection of -1 (none) or 0 fails the check above, so nothing moves.
				File f = fileList.remove(selindex);
				endSelIndex--;
				fileList.add(endSelIndex, f);
				list.setListData(fileList);
				list.setSelectedIndex(endSelIndex);
			}
		} else if (e.getSource() == downFiles) {
			int selindex = list.getSelectedIndex();
			int endSelIndex = selindex;
			int listSize = fileList.size();

			log.info("before:: endSelIndex: " + endSelIndex + "; f.size:"
					+ fileList.size());
			// Moves only when a row is selected and it is not the last; in a list of 3, index 2
			// stays put.
			if (selindex >= 0 && (selindex + 1) < listSize) { // not alread at the bottom
				File f = fileList.remove(selindex);
				endSelIndex++;
				log.info("endSelIndex: " + endSelIndex + "; f.size:"
						+ fileList.size());
				// After removal the list is one shorter, so inserting at index+1 places the file
				// just after its old neighbour.
				fileList.add(endSelIndex, f);
				list.setListData(fileList);
				list.setSelectedIndex(endSelIndex);
			}
		}
	} // actionPerformed

} // Ending: MultiFilePanel

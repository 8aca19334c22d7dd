/*
 * Builds a menu of radio items, one for each known look and feel whose class can be loaded, and
 * installs the picked one. Three parallel arrays share an index: the item label, the ID the active
 * look and feel reports, and the class to install. The constructor probes for these classes, adds
 * items for the ones it finds, then checks the item for the current look and feel. Picking an item
 * maps its text back to a class, installs it and refreshes the given components.
 */
package net.sf.cymevo.uiutil;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Menu for choosing among the available look and feels.
 */
public class LAFMenu extends JMenu implements ActionListener {
	private static final long serialVersionUID = 1L;

	Logger log = Logger.getLogger(LAFMenu.class.getName());

	/**
	 * These are the components passed to the constructor; each one, or its enclosing window, is
	 * refreshed after a switch.
	 */
	Component[] componentsToRefresh;

	/**
	 * Keeps at most one item checked, and is also enumerated to find the item to check.
	 */
	ButtonGroup group = new ButtonGroup();

	/**
	 * @param components
	 *            Any main components that must be refreshed when the look &
	 *            feel is changed.
	 */
	public LAFMenu(String szMenuName, Component... components) {
		super(szMenuName);
		componentsToRefresh = components;

		// This must run before the loop below, which adds only the entries it marked available.
		checkAvaiableLAF();

		// build the sub menu of installed/known look and feels
		for (int i = 0; i < lafClasses.length; i++) {
			if (avaiableLAF[i]) {
				JMenuItem mi = new JRadioButtonMenuItem(lafLabels[i]);
				this.add(mi);
				mi.addActionListener(this);
				group.add(mi);
			}
		}
		syncCheckedMenuItem();
	}

	/**
	 * Items are matched back by this text, so labels must stay distinct and index-aligned with
	 * lafIDs and lafClasses.
	 */
	static final String[] lafLabels = { "Java Swing", "Native", "GTK", "Mac",
			"Motif", "Windows", };

	static final String[] lafIDs = { "Metal", null, "", "",
			"Motif", "Windows", };

	/**
	 * The second entry is read from the platform's system look and feel when the class loads, so
	 * it may name the same class as another entry.
	 */
	static final String[] lafClasses = {
			"javax.swing.plaf.metal.MetalLookAndFeel",
			UIManager.getSystemLookAndFeelClassName(),
			"com.sun.java.swing.plaf.gtk.GTKLookAndFeel",
			"javax.swing.plaf.mac.MacLookAndFeel",
			"com.sun.java.swing.plaf.motif.MotifLookAndFeel",
			"com.sun.java.swing.plaf.windows.WindowsLookAndFeel", };

	/**
	 * Sized to match lafClasses, index for index.
	 */
	boolean[] avaiableLAF = new boolean[lafClasses.length];

	/** pre-test what Look and Feels we have here */
	void checkAvaiableLAF() {
		for (int i = 0; i < lafClasses.length; i++) {
			try {
				// If the class cannot be found, its flag stays false and no menu item is made for
				// it.
				Class<?> c = Class.forName(lafClasses[i]);
				if (c != null)
				{
					avaiableLAF[i] = true;
				}
			} catch (ClassNotFoundException e) {
				; // do nothing
			}
		}
	}

	void syncCheckedMenuItem() {
		LookAndFeel laf = UIManager.getLookAndFeel();
		for (Enumeration<AbstractButton> e = group.getElements(); e
				.hasMoreElements();) {
			JRadioButtonMenuItem b = (JRadioButtonMenuItem) e.nextElement();
			String s = b.getText();
			for (int i = 0; i < lafLabels.length; i++) {
				// An item is checked only when its label and the active look and feel's ID both
				// match at the same index; the first such item wins, and if none matches, nothing
				// is checked.
				if ((s.equals(lafLabels[i]))
						&& laf.getID().equals(lafIDs[i])) {
					b.setSelected(true);
					return;
				}
			}
		}
	}

	/**
	 * Handle look and feel selections.
	 */
	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		String lookAndFeel = null;

		if (src instanceof JMenuItem) {
			JMenuItem mi = (JMenuItem) src;

			for (int i = 0; i < lafLabels.length; i++) {
				if (lafLabels[i].equals(mi.getText()))
				{
					lookAndFeel = lafClasses[i];
				}
			}
		}
		// Events from sources that match no label leave the look and feel unchanged.
		if (lookAndFeel == null) {
			return;
		}
		try {
			UIManager.setLookAndFeel(lookAndFeel);

			for (Component c : componentsToRefresh) {
				Window pwindow = SwingUtilities.getWindowAncestor(c);
				// Components not yet placed in a window are updated on their own.
				if (pwindow == null) {
					SwingUtilities.updateComponentTreeUI(c);
				} else {
					// refresh the whole window containing the component
					SwingUtilities.updateComponentTreeUI(pwindow);
				}
			}
		} catch (ClassNotFoundException e) {
			log.warning("Couldn't find class for specified look and feel: "
					+ lookAndFeel + ". "
					+ "Did you include the L&F library in the class path?");
		} catch (Exception e) {
			log.warning("Couldn't get specified look and feel (" + lookAndFeel
					+ "), for some reason.");
			e.printStackTrace();
		}
	}
}

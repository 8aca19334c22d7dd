/*
 * Swing file-chooser filter that lets every directory through, plus files whose full path string
 * ends with any given suffix.
 */
package net.sf.cymevo.uiutil;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FileNameExtensionFilter extends FileFilter {
	String desc;
	String[] exts;

	public FileNameExtensionFilter(String desc, String ... exts) {
		this.desc = desc;
		this.exts = exts;
	}

	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		// Suffixes are matched case-sensitively, with no dot added, and an empty suffix list
		// admits only directories.
		for (String ext : exts)
			if (f.toString().endsWith(ext))
				return true;
		return false;
	}
	public String getDescription() {
		return desc;
	}
}

/*
 * File-chooser filter showing directories and files whose lowercased name ends in a certificate
 * extension, with a description listing those extensions.
 */
package net.sf.cymevo.sign;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class CertFileFilter extends FileFilter{
	/**
	 * Field initializers run before this body even though declared below, so exts and desc are
	 * ready; the text ends ", )".
	 */
	public CertFileFilter(){
		for(String s:exts){
			desc += s+", ";
		}
		desc+=")";
	}
	String[] exts = new String[]{".ks", ".jks",".p12",".cer",".crt"};
	String desc = "Arquivos de Certificado (";

	@Override
	public boolean accept(File f) {
		if(f.isDirectory()){
			return true;
		}
		for(String s:exts){
			if(f.getName().toLowerCase().endsWith(s)){
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return desc;
	}

}

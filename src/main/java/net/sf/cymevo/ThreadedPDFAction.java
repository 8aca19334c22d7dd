/*
 * Holds the input files and output shared by PDF actions, one action per input; a null list sets
 * -1 total actions, so run() performs none.
 */
package net.sf.cymevo;

import java.io.File;
import java.util.List;

abstract class ThreadedPDFAction extends ThreadedAction{
	List<File> fIns;
	File fout;
	public ThreadedPDFAction(List<File> fIns, File fout){
		this.fIns = fIns;
		this.fout = fout;
		totalActions = fIns!=null?fIns.size():-1;
		finishedUserMessage = "Dir Out is: "+fout;
	}

}

/*
 * Swing entry point: main opens one window holding the CymeVo panel, and closing it disposes the
 * frame without exiting the JVM.
 */
package net.sf.cymevo;

import javax.swing.JFrame;

public class CymeVo extends JFrame {
	private static final long serialVersionUID = 1L;
	public static final String VERSION = "0.4 beta";
	
    public CymeVo() {
        this.add(new CymeVoPanel());

        this.setTitle("PDF Splice");
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setLocation(100, 100);
        this.setSize(470, 700);
        // Shown last so the window appears at its final size and position.
        this.setVisible(true);
    }

    public static void main(String [] args) {
        new CymeVo();
    }
}

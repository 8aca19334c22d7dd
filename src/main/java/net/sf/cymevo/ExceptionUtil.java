package net.sf.cymevo;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ExceptionUtil {
  /* jars we use */
  static final String itextJarFilename = "iText-5.0.1.jar";
  /**
   * These jar names only appear in messages telling the user which dependency to supply.
   */
  static final String bouncyCastleJarFilename = "bcprov-jdk15-133.jar";

  /**
   * Filter and show user messages 
   * @param t throwable to filter and show
   * @param parent parent component to show message dialog
   * @return true if exception was filtered and shown
   */
  static boolean filterAndShowUserMessage(Throwable t, Component parent) {
    String message=filterUserMessage(t);
    if (message!=null) {
      JOptionPane.showMessageDialog(parent,
          message,
          "Error",
          JOptionPane.ERROR_MESSAGE);
      return true;
    }
    return false;
  }

  /**
   * Filter user messages
   * @param t throwable to filter
   * @return null if the exception was not filtered, otherwise the user message
   */
  static String filterUserMessage(Throwable t) {
    if (t instanceof NoClassDefFoundError) {
      NoClassDefFoundError ncdfe=(NoClassDefFoundError)t;
      String cnf = ncdfe.getMessage();
      String message = null;
      if (cnf.contains("itextpdf")) {
        message = "iText dependency not found [class not found is "+ncdfe.getMessage()+"]\n"
            +"jar file \""+itextJarFilename+"\" needed";
      } else if (cnf.contains("bouncycastle")) {
        message = "BoucyCastle dependency not found [class not found is "+ncdfe.getMessage()+"]\n"
            +"jar file \""+bouncyCastleJarFilename+"\" needed";
      } else {
        message = "Class not found: "+ncdfe.getMessage();
      }
      return message;
    }
    return null;
  }
}

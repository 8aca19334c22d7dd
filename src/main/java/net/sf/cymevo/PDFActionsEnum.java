/*
 * Lists the PDF operations and stores each one's label, enabled flag and description in parallel
 * arrays indexed by ordinal. Lookups map an ordinal or a label back to its constant.
 */
package net.sf.cymevo;

public enum PDFActionsEnum {
  JOIN, SPLIT, SIGN, CROP, DIVIDE, MULTIPLY, ATTACH, EXTRACT_ATTACH;
  static final String ACTION_JOIN = "Join";
  static final String ACTION_SPLIT = "Split";
  static final String ACTION_SIGN = "Sign";
  static final String ACTION_CROP = "Crop";
  static final String ACTION_DIVIDE = "Divide";
  static final String ACTION_MULTIPLY = "Multiply";
  static final String ACTION_ATTACH = "Attach";
  static final String ACTION_EXTRACT_ATTACH = "Extract Attaches";
  /**
   * Every parallel array must follow the constants' order, because getText, getActive and getDesc
   * index them by ordinal.
   */
  static final String[] ACTIONS = {
      ACTION_JOIN,
      ACTION_SPLIT,
      ACTION_SIGN,
      ACTION_CROP,
      ACTION_DIVIDE,
      ACTION_MULTIPLY,
      ACTION_ATTACH,
      ACTION_EXTRACT_ATTACH
  };
  static final PDFActionsEnum[] ENUM_ACTIONS = {
      JOIN,
      SPLIT,
      SIGN,
      CROP,
      DIVIDE,
      MULTIPLY,
      ATTACH,
      EXTRACT_ATTACH
  };
  /**
   * SIGN is the only disabled entry.
   */
  static final boolean[] ACTIONS_ACTIVE = {
      true, // ACTION_JOIN
      true, // ACTION_SPLIT
      false, // ACTION_SIGN
      true, // ACTION_CROP
      true, // ACTION_DIVIDE
      true, // ACTION_MULTIPLY
      true, // ACTION_ATTACH
      true, // ACTION_EXTRACT_ATTACH
  };
  static final String[] ACTIONS_DESC = {
      "Joins many PDFs into one",
      "Splits original files into one PDF per page",
      "Signs PDF files",
      "Crop each page margins",
      "Divide each page from the original PDF into many (printing purposes, mainly)",
      "Put a set of pages from the original PDF into one page (inverse of divide)",
      "Attach Files into PDF files",
      "Extract attached files from PDF files"
  };
  int getID() {
    return ordinal();
  }

  /**
   * An id outside 0 to 7 throws ArrayIndexOutOfBoundsException.
   */
  static PDFActionsEnum getFromID(int id) {
    return ENUM_ACTIONS[id];
  }

  public String getText() {
    return ACTIONS[getID()];
  }

  @Override
  public String toString() {
    // Only the first letter stays capitalised, so EXTRACT_ATTACH gives "Extract_attach", which
    // differs from its label "Extract Attaches".
    return name().substring(0, 1)+name().substring(1).toLowerCase();
  }

  public boolean getActive() {
    return ACTIONS_ACTIVE[getID()];
  }

  public String getDesc() {
    return ACTIONS_DESC[getID()];
  }

  /**
   * Matches the exact, case-sensitive label, so "Crop" gives CROP. An unknown label or null
   * returns null.
   */
  public static PDFActionsEnum getAction(String action) {
    for (int i=0; i<ACTIONS.length; ++i) {
      if (ACTIONS[i].equals(action)) {
        return getFromID(i);
      }
    }
    return null;
  }
}

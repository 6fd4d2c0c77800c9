/*
 * Gives each action type code a constant and, through names, a text name, and callers compare
 * Action.type() against these codes.
 */
package com.pspdfkit.internal.fbs;

/**
 * Short codes of the action types in the Action table's type field. Each value is also an index
 * into names.
 */
public final class ActionType {
  private ActionType() { }
  public static final short None = 0;
  public static final short GoTo = 1;
  public static final short GoToRemote = 2;
  public static final short GoToEmbedded = 3;
  public static final short Launch = 4;
  public static final short Thread = 5;
  public static final short URI = 6;
  public static final short Sound = 7;
  public static final short Movie = 8;
  public static final short Hide = 9;
  public static final short Named = 10;
  public static final short SubmitForm = 11;
  public static final short ResetForm = 12;
  public static final short ImportData = 13;
  public static final short JavaScript = 14;
  public static final short SetOCGState = 15;
  public static final short Rendition = 16;
  public static final short Trans = 17;
  public static final short GoTo3DView = 18;
  public static final short RichMediaExecute = 19;

  /**
   * The order must match the codes above, since name() indexes this array by code, e.g. URI = 6
   * gives names[6] = "URI".
   */
  public static final String[] names = { "None", "GoTo", "GoToRemote", "GoToEmbedded", "Launch", "Thread", "URI", "Sound", "Movie", "Hide", "Named", "SubmitForm", "ResetForm", "ImportData", "JavaScript", "SetOCGState", "Rendition", "Trans", "GoTo3DView", "RichMediaExecute", };

  /**
   * A code outside 0..19, including any negative short, throws ArrayIndexOutOfBoundsException.
   */
  public static String name(short e) { return names[e]; }
}

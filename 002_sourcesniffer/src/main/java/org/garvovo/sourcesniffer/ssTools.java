/*
 * Walks DOM trees of exported design code, copies the code nodes into an in-memory XML tree, and
 * later searches, decodes, line-counts and highlights that code in an SWT StyledText.
 * addAllNodesByName writes "Element" nodes with the attributes ss_Name, ss_SourceCode,
 * ss_Attributes and ss_SourceCodeLineCount, and containsCodeInLastNestedNode and
 * getSourceCodeLineCount read them back through getAttributeByName. Source stored with the
 * <<DECODEBASE64>> prefix is decoded when it is searched or counted, by getBase64DecodedString. Text
 * matching lowercases both sides, and strMiddleOfString is the shared cutter, also used to drop
 * everything after an apostrophe. getUnusedVariablesInCode rebuilds the shared
 * ssMainWindow.tblUnusedVariables table on each call.
 */
package org.garvovo.sourcesniffer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.garvovo.sourcesniffer.views.ssMainWindow;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Has no fields and only static methods, so the only state its methods touch is the passed-in
 * nodes and widgets and the main window's table.
 */
public class ssTools {

	/****
	 * *************************************************************************************************************************Get text in between two strings. */
	public static String strMiddleOfString(String str_StringToSearchIn, String str_StartAtString, String str_EndAtString, Boolean b_StartStringLastOccurrence,
			Boolean b_EndStringLastOccurrence, Boolean b_ReturnEmptyWhenNotFound) {
		Integer i_Firstpos = 0;
		Integer i_Endpos = 0;
		// When a null argument is dereferenced, the exception is caught below, its message is
		// printed, and the method returns whatever the input has been cut down to so far.
		try {
			//Check input parameters:
			if (str_StringToSearchIn == "")
				return str_StringToSearchIn;
			//Now start looking:
			//Find the first (or last) occurrence of "str_StartAtString":
			if (str_StartAtString != "") {
				// Boolean.TRUE.equals treats a null flag as false, so a null flag means the first
				// occurrence is used.
				if (Boolean.TRUE.equals(b_StartStringLastOccurrence))
					i_Firstpos = str_StringToSearchIn.toLowerCase().lastIndexOf(str_StartAtString.toLowerCase());
				else
					i_Firstpos = str_StringToSearchIn.toLowerCase().indexOf(str_StartAtString.toLowerCase());

				// If the start string is missing and the empty flag is off, the search for the end
				// string runs over the whole input.
				if (i_Firstpos == -1) {
					//Couldn't find 1st string, return empty if requested:
					if (b_ReturnEmptyWhenNotFound)
						return "";
				} else
					//got it, now respect the length of the search string
					str_StringToSearchIn = str_StringToSearchIn.substring(i_Firstpos + str_StartAtString.length());
			}
			// With an empty end string the method returns everything after the start string;
			// getBase64DecodedString relies on this to drop everything up to the XML declaration.
			if (str_EndAtString == "") {
				//Got the result we're looking for:
				return str_StringToSearchIn;
			}
			// The end string is found by its first occurrence in the text left after the start
			// string. Example: "Dim x As Integer" with start "dim " and end " as" is cut to "x As
			// Integer" and then to "x".
			i_Endpos = str_StringToSearchIn.toLowerCase().indexOf(str_EndAtString.toLowerCase());
			if (i_Endpos != -1) {
				//Got the result we're looking for:
				str_StringToSearchIn = str_StringToSearchIn.substring(0, i_Endpos);
				return str_StringToSearchIn;
			}
			// If the end is not found, the start-trimmed text is returned unless the empty flag is
			// set. With start "" and end "'", "a = 1 ' note" gives "a = 1 ".
			if (b_ReturnEmptyWhenNotFound == false)
				return str_StringToSearchIn;
			else
				return "";
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return str_StringToSearchIn;
		}
	}

	/****
	 * *************************************************************************************************************************Returns all attributes of a node, in one huge string. */
	public static String getAllAttributesToString(Node nodeToGetAttributes) {
		// Each attribute adds "name,value\r\n". For example, attributes name="b1" and
		// event="click" give "name,b1\r\nevent,click\r\n", in the order of the NamedNodeMap. A
		// node without attributes gives "".
		String str_DxlAttributes = "";
		if (nodeToGetAttributes.hasAttributes()) {
			for (Integer i = 0; i != nodeToGetAttributes.getAttributes().getLength(); i++) {
				//Get all attribute's values:
				str_DxlAttributes = str_DxlAttributes + nodeToGetAttributes.getAttributes().item(i).getNodeName() + "," + nodeToGetAttributes.getAttributes().item(i).getNodeValue()
						+ "\r\n";
			}
		}
		return str_DxlAttributes;
	}

	/****
	 * *************************************************************************************************************************Returns an attribute by name */
	public static String getAttributeByName(Node nodeToGetAttributes, String str_Attributename, boolean bGetTextContent, boolean bChildNodesToo) {
		// Attribute names are compared without regard to case. If two names differ only by case,
		// the last match wins, and "" means that no attribute matched.
		String str_Returnstring = "";

		NamedNodeMap allAttributes = nodeToGetAttributes.getAttributes();
		if (allAttributes != null) {
			Node curAttribute;
			for (Integer iAtt = 0; iAtt < allAttributes.getLength(); iAtt++) {
				curAttribute = allAttributes.item(iAtt);
				if (curAttribute != null) {
					if (curAttribute.getNodeName().toLowerCase().equals(str_Attributename.toLowerCase())) {
						if (bGetTextContent == true)
							str_Returnstring = curAttribute.getTextContent();
						else
							str_Returnstring = curAttribute.getNodeValue();
					}
				}
			}
		}
		// Goes one level down only, because the recursive call passes false. Each direct child's
		// matching value is appended with no separator, so an own value "a" plus children "b" and
		// "c" gives "abc".
		if (bChildNodesToo == true && nodeToGetAttributes.hasChildNodes() == true) {
			for (Integer iNode = 0; iNode < nodeToGetAttributes.getChildNodes().getLength(); iNode++) {
				//Run recursive:
				str_Returnstring += getAttributeByName(nodeToGetAttributes.getChildNodes().item(iNode), str_Attributename, bGetTextContent, false);
			}
		}
		return str_Returnstring;
	}

	/****
	 * *************************************************************************************************************************Returns an attribute by name, the last node's name if nested */
	public static String getLastAttributeByName(Node nodeToGetAttributes, String str_Attributename) {
		// The node's own non-empty value is the default. It is overridden by the first child
		// subtree that yields a non-empty value, so on that path the deepest match wins.
		String sReturn = "";
		String tmpReturn = "";

		NamedNodeMap allAttributes = nodeToGetAttributes.getAttributes();
		if (allAttributes != null) {
			Node curAttribute;
			for (Integer iAtt = 0; iAtt < allAttributes.getLength(); iAtt++) {
				curAttribute = allAttributes.item(iAtt);
				if (curAttribute != null) {
					if (curAttribute.getNodeName().toLowerCase().equals(str_Attributename.toLowerCase())) {
						if (curAttribute.getNodeValue().equals("") == false)
							sReturn = curAttribute.getNodeValue();
					}
				}
			}
		}

		if (nodeToGetAttributes.hasChildNodes() == true) {
			for (Integer iNode = 0; iNode < nodeToGetAttributes.getChildNodes().getLength(); iNode++) {
				//Run recursive:
				tmpReturn = getLastAttributeByName(nodeToGetAttributes.getChildNodes().item(iNode), str_Attributename);
				if (tmpReturn.equals("") == false) {
					// Setting the index to the length ends the loop, the same as a break, so later
					// children cannot override the first hit.
					sReturn = tmpReturn;
					//We've found it: exit:
					iNode = nodeToGetAttributes.getChildNodes().getLength();
				}
			}
		}
		return sReturn;
	}

	/****
	 * *************************************************************************************************************************Returns true if a given node contains a string anywhere in its sourcecode or attributes code,*/
	public static boolean containsCodeInLastNestedNode(Node nodeToSearch, String str_FilterTxt) {
		//Go down 1 more node, such that the token "ss_SourceCode=" is always available:
		if (nodeToSearch.hasChildNodes() == true) {
			// Element children that have children of their own are not checked themselves. The
			// search passes to their children, so only childless elements, like the "Element"
			// nodes built by addAllNodesByName, are matched against the filter.
			NodeList nlChildren = nodeToSearch.getChildNodes();
			for (Integer iChld = 0; iChld < nlChildren.getLength(); iChld++) {
				Node nCurrentChild = nlChildren.item(iChld);
				if (nCurrentChild.getNodeType() == Node.ELEMENT_NODE) {
					if (nCurrentChild.hasChildNodes() == true) {
						//Run recursive:
						for (Integer iNode = 0; iNode < nCurrentChild.getChildNodes().getLength(); iNode++) {
							if (containsCodeInLastNestedNode(nCurrentChild.getChildNodes().item(iNode), str_FilterTxt) == true) {
								return true;
							}
						}
					} else {
						//Last Child: return all the tokens:
						String str_SourceCode = getAttributeByName(nCurrentChild, "ss_SourceCode", false, false);
						// Marked source is decoded before matching, so the filter is compared with
						// the readable text and not with the Base64 form.
						if (str_SourceCode.startsWith("<<DECODEBASE64>>")) {
							str_SourceCode = getBase64DecodedString(str_SourceCode);
						}
						String str_Attributes = getAttributeByName(nCurrentChild, "ss_Attributes", false, false);
						// The source is checked first and the attribute string second. Either one
						// containing the filter in any case returns true.
						if (str_SourceCode.toLowerCase().indexOf(str_FilterTxt.toLowerCase()) != -1) {
							return true;
						} else if (str_Attributes.toLowerCase().indexOf(str_FilterTxt.toLowerCase()) != -1) {
							return true;
						}
					}
				}
			}
			//If nothing found...
			return false;
		} else {
			//No children: this can already be a single last node, without children: if element node:
			if (nodeToSearch.getNodeType() == Node.ELEMENT_NODE) {
				// A childless element is checked directly, so the method also works when called on
				// a leaf "Element" node itself.
				String str_SourceCode = getAttributeByName(nodeToSearch, "ss_SourceCode", false, false);
				if (str_SourceCode.startsWith("<<DECODEBASE64>>")) {
					str_SourceCode = getBase64DecodedString(str_SourceCode);
				}
				String str_Attributes = getAttributeByName(nodeToSearch, "ss_Attributes", false, false);
				if (str_SourceCode.toLowerCase().indexOf(str_FilterTxt.toLowerCase()) != -1) {
					return true;
				} else if (str_Attributes.toLowerCase().indexOf(str_FilterTxt.toLowerCase()) != -1) {
					return true;
				}
			}
		}
		//If nothing found...
		return false;
	}

	/****
	 * *************************************************************************************************************************Builds an XML tree with an event's attributes and its code.
	 * 
	 * Searches for elements (tabs, actions, buttons, ...) and then for the events under them
	 * *************************************************************************************************************************/
	public static void addAllNodesByName(Node nodeToProcess, ArrayList<String> srch, Element xml_ToMemory_EventCodeNode, Document xmlDoc, String str_ImagePath,
			String str_NotesUrl) {
		// Only the direct children of nodeToProcess are examined; there is no recursion. Since
		// srch is matched against lowercased tag names and name attributes, its entries must be
		// lowercase.
		if (nodeToProcess.hasChildNodes() == true) {
			NodeList nlChildren = nodeToProcess.getChildNodes();
			for (Integer iChld = 0; iChld < nlChildren.getLength(); iChld++) {
				Node nCurrentChild = nlChildren.item(iChld);
				if (nCurrentChild.getNodeType() == Node.ELEMENT_NODE) {
					//All the elements of form, i.e. action node: process those:
					if ((srch.indexOf(nCurrentChild.getNodeName().toLowerCase()) != -1)
							|| (srch.indexOf(getAttributeByName(nCurrentChild, "name", false, false).toLowerCase()) != -1)) {
						//Element: a single code node of field, button, action, ...: if event holds a script, the attribute "event" will not be empty but == the event:
						String str_CodeEventName = getAttributeByName(nCurrentChild, "event", false, false);
						// The event name comes from the "event" attribute, then "ui", then "name";
						// the first non-empty one wins.
						if (str_CodeEventName.equals(""))
							str_CodeEventName = getAttributeByName(nCurrentChild, "ui", false, false);
						if (str_CodeEventName.equals(""))
							//Fall back to the element's name attribute:
							str_CodeEventName = getAttributeByName(nCurrentChild, "name", false, false);
						// Elements whose chosen name is "hidewhen", in any case, are skipped and
						// produce no node.
						if (str_CodeEventName.toLowerCase().equals("hidewhen") == false) {
							//Create new node: contains Name, value, ...:
							Element xml_ToMemory_CodeNode = xmlDoc.createElement("Element");
							xml_ToMemory_CodeNode.setAttribute("ss_Name", str_CodeEventName);
							xml_ToMemory_CodeNode.setAttribute("ss_Image", str_ImagePath);
							// Each new node carries the image path and URL given by the caller
							// unchanged, so every node built in one call shares them.
							xml_ToMemory_CodeNode.setAttribute("ss_NotesUrl", str_NotesUrl);

							//Fill the new CodeNode with all attributes of the parent of "nCurrentChild":
							xml_ToMemory_CodeNode.setAttribute("ss_Attributes", getAllAttributesToString(nCurrentChild.getParentNode()));
							//Get the sourcecode of "nCurrentChild":
							String str_CodeContent = "";
							// A name containing "$" stores the element's whole text content with
							// the marker prefix. Otherwise only the first child's text is stored,
							// and a childless element stores its own text.
							if (nCurrentChild.hasChildNodes() == true) {
								if (str_CodeEventName.toLowerCase().contains("$")) {
									//Code is base64: mark it for later decoding:
									str_CodeContent = "<<DECODEBASE64>>" + nCurrentChild.getTextContent();
								} else
									str_CodeContent = nCurrentChild.getFirstChild().getTextContent();
							} else
								str_CodeContent = nCurrentChild.getTextContent();

							// The source is stored as an attribute, and
							// containsCodeInLastNestedNode later reads it back from there under
							// the same name.
							xml_ToMemory_CodeNode.setAttribute("ss_SourceCode", str_CodeContent);
							//Also: set the sourcecode's line count, of the decoded code when it is marked:
							xml_ToMemory_CodeNode.setAttribute("ss_SourceCodeLineCount", String.valueOf((str_CodeContent.startsWith("<<DECODEBASE64>>") ? getBase64DecodedString(str_CodeContent) : str_CodeContent).split("\n").length));

							//Append the value to the node which contains all of the DXL's code:
							xml_ToMemory_EventCodeNode.appendChild(xml_ToMemory_CodeNode);
						}
					}
				}
			}
		}
	}

	/****
	 * *************************************************************************************************************************
	 * Return DeBase64-ed Sourcecode
	 * *************************************************************************************************************************/
	public static String getBase64DecodedString(String sBase64String) {
		byte[] bytDecoded;
		String decodedString = "";

		// The <<DECODEBASE64>> marker that callers pass along is dropped, and the decoded bytes
		// are read as UTF-8.
		bytDecoded = Base64.decodeBase64(sBase64String.replace("<<DECODEBASE64>>", "").getBytes());
		decodedString = new String(bytDecoded, StandardCharsets.UTF_8);
		//Fully disgusticoll:
		decodedString = decodedString.replaceAll(Character.toString((char) 0), "");
		decodedString = decodedString.replaceAll(Character.toString((char) 0), "");
		decodedString = decodedString.replaceAll(Character.toString((char) 1), "");
		decodedString = decodedString.replaceAll(Character.toString((char) 2), "");
		decodedString = decodedString.replaceAll(Character.toString((char) 3), "");
		decodedString = decodedString.replaceAll(Character.toString((char) 4), "");
		decodedString = decodedString.replaceAll(Character.toString((char) 5), "");
		decodedString = decodedString.replaceAll(Character.toString((char) 160), "");
		decodedString = decodedString.replaceAll(Character.toString((char) 24), "");
		//Also find the first occurrence of this: "encoding="UTF-8"?>" and strip everything at and before that:
		decodedString = strMiddleOfString(decodedString, "encoding=\"UTF-8\"?>", "", false, false, false);
		return decodedString;

	}

	/****
	 * *************************************************************************************************************************
	 * Highlight all occurrences of a word:
	 * @param richText: Richtextbox to highlight
	 * @param str_HighlightText: text to highlight as string
	 * @param colColor: color to highlight with
	 * *************************************************************************************************************************/
	public static StyledText highLightWord(StyledText richText, String str_HighlightText, Color colColor) {
		// Case-insensitive search. If there is no match, the widget is returned untouched.
		int intpos = richText.getText().toLowerCase().indexOf(str_HighlightText.toLowerCase());
		if (intpos == -1) {
			return richText;
		}
		while (intpos >= 0) {
			richText.getTextRange(intpos, str_HighlightText.length());
			StyleRange styleRange = new StyleRange();
			styleRange.start = intpos;
			styleRange.length = str_HighlightText.length();
			styleRange.fontStyle = SWT.BOLD;
			styleRange.foreground = colColor;
			richText.setStyleRange(styleRange);
			// The next search starts one character after the last match, so overlapping matches
			// are also styled. For example, "aa" in "xaaa" matches at 1 and 2.
			intpos = richText.getText().toLowerCase().indexOf(str_HighlightText.toLowerCase(), intpos + 1);
		}
		return richText;
	}

	/****
	 * *************************************************************************************************************************
	 * Scroll just once to first occurrence of a word, starting from last position
	 * Returns the found position
	 * *************************************************************************************************************************/
	public static int scrollToFirstText(StyledText richText, String str_HighlightText, int i_Frompos) {
		// Searches from one past i_Frompos, so -1 starts at the beginning, and passing back the
		// returned position moves to the next match. At the end of the text the method returns -1,
		// so the caller can restart with -1.
		int intpos = richText.getText().toLowerCase().indexOf(str_HighlightText.toLowerCase(), i_Frompos + 1);
		if (intpos == -1) {
			return -1;
		}
		richText.getTextRange(intpos, str_HighlightText.length());
		StyleRange styleRange = new StyleRange();
		styleRange.start = intpos;
		styleRange.length = str_HighlightText.length();
		styleRange.fontStyle = SWT.BOLD;
		// Display.getCurrent returns null off the SWT UI thread, so this must run on that thread.
		styleRange.background = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
		styleRange.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
		richText.setStyleRange(styleRange);
		//Scroll:
		richText.setSelection(intpos);
		return intpos;
	}

	/****
	 * *************************************************************************************************************************
	 * getWordCount
	 * Returns the number of lines, from the start line on, that contain the word
	 *************************************************************************************************************************/
	private static int getWordCount(StyledText richText, String str_Word, int iStartLine) {
		// Counts lines, not occurrences, from iStartLine to the end, and includes the start line
		// itself. A count of 1 therefore means the word appears only on its declaring line.
		int intFoundCount = 0;
		String strLine = "";
		
		for (int iLine = iStartLine; iLine < richText.getLineCount(); iLine++) {
			strLine = richText.getLine(iLine);
			// Tabs are removed and text after the first apostrophe is cut off before matching, so
			// uses that appear only in comments are not counted.
			strLine = strLine.replaceAll(Character.toString((char) 9), "");
			//Remove anything trailing any LS-Comments:
			strLine = strMiddleOfString(strLine, "", "'", false, false, false);
			// This is a plain substring match in any case, so "x" also counts on a line containing
			// "max".
			if (strLine.toLowerCase().indexOf(str_Word.toLowerCase()) != -1) {
				intFoundCount++;
			}
		}
		return intFoundCount;
	}

	/****  
	 * ***************************************************************************************************************************
	 * getSourceCodeLineCount
	 * Returns the sourcecode's linecount 
	 * ***************************************************************************************************************************/
	public static long getSourceCodeLineCount(Node nodeSelected, long lngCount, boolean bParseCurrentNode) {

		// lngCount is an accumulator that is passed in and returned. Each element descendant adds
		// its own value. Example: two children with counts 3 and 5, starting from 0, give 8.
		if (nodeSelected.hasChildNodes() == true) {
			NodeList nlChildren = nodeSelected.getChildNodes();
			for (Integer iChld = 0; iChld < nlChildren.getLength(); iChld++) {
				Node nCurrentChild = nlChildren.item(iChld);
				if (nCurrentChild.getNodeType() == Node.ELEMENT_NODE) {
					String tmpString = getAttributeByName(nCurrentChild, "ss_SourceCodeLineCount", false, false).trim();
					if (tmpString.equals("") == false) {
						// Long.parseLong throws NumberFormatException for a value that is not
						// numeric. The value is trimmed first, so surrounding spaces are allowed.
						lngCount += Long.parseLong(tmpString);
					}
					if (nCurrentChild.hasChildNodes() == true) {
						lngCount = getSourceCodeLineCount(nCurrentChild, lngCount, false);
					}
				}
			}
		} else {
			// The flag only matters for a node without children. A node with children never counts
			// its own attribute, only those of its descendants.
			if (bParseCurrentNode == true) {
				String tmpString = getAttributeByName(nodeSelected, "ss_SourceCodeLineCount", false, false).trim();
				if (tmpString.equals("") == false) {
					lngCount += Long.parseLong(tmpString);
				}
			}
		}
		return lngCount;
	}

	//run through the complete code and check for unused variables:
	/****
	 * *************************************************************************************************************************
	 * This is to check if all the dim'd variables in the code are also used at least twice in code.
	 * Fills the unused-variables table with each variable name and its number of occurrences.
	 *************************************************************************************************************************/
	public static StyledText getUnusedVariablesInCode(StyledText richText) {
		String strLine = "";
		String strVariablename = "";
		int iVariableCount = 0;

		// The table is cleared first, so each call replaces the rows of the previous scan.
		ssMainWindow.tblUnusedVariables.removeAll();

		// Texts over 50000 lines are skipped entirely, because each declaration rescans every line
		// after it.
		if (richText.getLineCount() > 50000)
			return richText;
		if (richText.getText() == "")
			return richText;
		//================================================================================
		for (int iLine = 0; iLine < richText.getLineCount(); iLine++) {
			strLine = richText.getLine(iLine);
			strLine = strLine.replaceAll(Character.toString((char) 9), "");
			//First remove everything after an "'":
			strLine = strMiddleOfString(strLine, "", "'", false, false, false);
			// Matches "dim" in any case anywhere in the line after tabs and the apostrophe part
			// are removed. Lines that contain "redim" are excluded.
			if (strLine.toLowerCase().indexOf("dim") != -1) {
				if (strLine.toLowerCase().indexOf("redim") == -1) {
					//= Dim line:
					//If splittable with "as" only take the length of the array statement,
					//otherwise take the whole string:
					strVariablename = strMiddleOfString(strLine, "dim ", " as", false, false, false);
					//Make sure to remove any array statements:
					strVariablename = strMiddleOfString(strVariablename, "", "(", false, false, false).trim();
					//Search for how many times a string appears in this document:
					iVariableCount = getWordCount(richText, strVariablename, iLine);
					// create a new column item
					TableItem tblItem = new TableItem(ssMainWindow.tblUnusedVariables, SWT.NONE);
					// setting the content and color of the columns:
					tblItem.setText(0, strVariablename);
					// Column 1 holds the number of lines that contain the name, counted from the
					// declaring line onward.
					tblItem.setText(1, String.valueOf(iVariableCount));
					//highlight the found word:
					if (iVariableCount < 2) {
						//Also highlight the text that has no reference:
						richText = highLightWord(richText, strLine, PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_MAGENTA));
						// A count below 2 means the name only appears on its own declaring line.
						// The entire cleaned declaration text is highlighted in magenta wherever
						// it occurs, and the row is shaded red.
						tblItem.setBackground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_RED));
					}
				}
			}
		}
		return null;
	}
}

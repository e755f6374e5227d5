/*
 * Static helpers that walk W3C DOM trees of exported source code and drive SWT text widgets that
 * show that code. addAllNodesByName copies matching code elements into new "Element" nodes that
 * carry ss_* attributes. containsCodeInLastNestedNode, getSourceCodeLineCount and the attribute
 * getters later read those attributes back. Content stored with the <<DECODEBASE64>> prefix is
 * decoded by getBase64DecodedString when it is read. strMiddleOfString does case-insensitive
 * cutting throughout. The StyledText helpers apply bold style ranges, and getUnusedVariablesInCode
 * fills the shared static table ssMainWindow.tblUnusedVariables.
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

public class ssTools {

	// ********************************************************************************************************************************************************************************************
	public static String strMiddleOfString(String str_StringToSearchIn, String str_StartAtString, String str_EndAtString, Boolean b_StartStringLastOccurrence, Boolean b_EndStringLastOccurrence,
			Boolean b_ReturnEmptyWhenNotFound) {

		// If b_StartStringLastOccurrence = True strMiddleOfString will find the last occurrence of str_StartAtString
		// Example: strMiddleOfString("The,lazy,dog,has played!","The",",", False, False) will return "lazy"
		// Example: strMiddleOfString("The lazy, dog, has played!" , "", "," , False, False) will return "The lazy"
		// Example: strMiddleOfString("The lazy, dog, has played!" , ",", "" , False, False) will return "dog, has played!"

		Integer i_Firstpos = 0;
		Integer i_Endpos = 0;
		try {
			if (str_StringToSearchIn == "") {
				return str_StringToSearchIn;
			}

			// An empty start marker skips this step, so the cut then begins at offset 0.
			if (str_StartAtString != "") {
				if (Boolean.TRUE.equals(b_StartStringLastOccurrence)) {
					i_Firstpos = str_StringToSearchIn.toLowerCase().lastIndexOf(str_StartAtString.toLowerCase());
				} else {
					i_Firstpos = str_StringToSearchIn.toLowerCase().indexOf(str_StartAtString.toLowerCase());
				}
				// When the start marker is missing and the empty-result flag is false, the whole
				// input is kept and the end search still runs on it.
				if (i_Firstpos == -1) {
					if (b_ReturnEmptyWhenNotFound) {
						return "";
					}
				} else
					str_StringToSearchIn = str_StringToSearchIn.substring(i_Firstpos + str_StartAtString.length());
			}

			// An empty end marker returns everything after the start marker.
			if (str_EndAtString == "") {
				return str_StringToSearchIn;
			}
			// The end marker is searched only in the text left after the start cut, and its first
			// occurrence is used.
			i_Endpos = str_StringToSearchIn.toLowerCase().indexOf(str_EndAtString.toLowerCase());
			if (i_Endpos == -1) {
				if (b_ReturnEmptyWhenNotFound) {
					return "";
				} else
					return str_StringToSearchIn;
			} else {
				str_StringToSearchIn = str_StringToSearchIn.substring(0, i_Endpos);

				return str_StringToSearchIn;
			}
		} catch (Exception e) {
			// Any exception prints its message and returns the string as it stood at that moment,
			// which may already have the start part removed.
			System.out.println(e.getMessage());
			return str_StringToSearchIn;
		}
	}

	// ********************************************************************************************************************************************************************************************
	public static String getAllAttributesToString(Node nodeToGetAttributes) {
		String str_DxlAttributes = "";
		if (nodeToGetAttributes.hasAttributes()) {
			for (Integer i = 0; i != nodeToGetAttributes.getAttributes().getLength(); i++) {
				str_DxlAttributes = str_DxlAttributes + nodeToGetAttributes.getAttributes().item(i).getNodeName() + "," + nodeToGetAttributes.getAttributes().item(i).getNodeValue() + "\r\n";
			}
			return str_DxlAttributes;
		} else {
			return str_DxlAttributes;
		}
	}

	// ********************************************************************************************************************************************************************************************
	public static String getAttributeByName(Node nodeToGetAttributes, String str_Attributename, boolean bGetTextContent, boolean bChildNodesToo) {
		String str_Returnstring = "";

		NamedNodeMap allAttributes = nodeToGetAttributes.getAttributes();
		// getAttributes is null for non-element nodes such as text, so those give "".
		if (allAttributes != null) {
			for (Integer iAtt = 0; iAtt < allAttributes.getLength(); iAtt++) {
				Node curAttribute = allAttributes.item(iAtt);
				if (curAttribute != null) {
					if (curAttribute.getNodeName().toLowerCase().equals(str_Attributename.toLowerCase())) {
						if (bGetTextContent) {
							str_Returnstring = curAttribute.getTextContent();
						} else {
							str_Returnstring = curAttribute.getNodeValue();
						}
					}
				}
			}
		}
		if (bChildNodesToo) {
			if (nodeToGetAttributes.hasChildNodes()) {
				for (Integer iNode = 0; iNode < nodeToGetAttributes.getChildNodes().getLength(); iNode++) {
					str_Returnstring = str_Returnstring + getAttributeByName(nodeToGetAttributes.getChildNodes().item(iNode), str_Attributename, bGetTextContent, false);
				}
				return str_Returnstring;
			} else {
				return str_Returnstring;
			}
		} else {
			return str_Returnstring;
		}

	}

	// ********************************************************************************************************************************************************************************************
	public static String getLastAttributeByName(Node nodeToGetAttributes, String str_Attributename) {
		String sReturn = "";
		String tmpReturn;
		NamedNodeMap allAttributes = nodeToGetAttributes.getAttributes();
		if (allAttributes != null) {
			for (Integer iAtt = 0; iAtt < allAttributes.getLength(); iAtt++) {
				Node curAttribute = allAttributes.item(iAtt);
				if (curAttribute != null) {
					if (curAttribute.getNodeName().toLowerCase().equals(str_Attributename.toLowerCase())) {
						if (!curAttribute.getNodeValue().equals("")) {
							sReturn = curAttribute.getNodeValue();
						}
					}
				}
			}
		}

		if (nodeToGetAttributes.hasChildNodes()) {
			for (Integer iNode = 0; iNode < nodeToGetAttributes.getChildNodes().getLength(); iNode++) {
				tmpReturn = getLastAttributeByName(nodeToGetAttributes.getChildNodes().item(iNode), str_Attributename);
				if (!tmpReturn.equals("")) {
					sReturn = tmpReturn;
					return sReturn;
				}
			}
			return sReturn;
		} else {
			return sReturn;
		}

	}

	// ********************************************************************************************************************************************************************************************
	public static boolean containsCodeInLastNestedNode(Node nodeToSearch, String str_FilterTxt) {

		if (nodeToSearch.hasChildNodes()) {
			NodeList nlChildren = nodeToSearch.getChildNodes();
			for (Integer iChld = 0; iChld < nlChildren.getLength(); iChld++) {
				Node nCurrentChild = nlChildren.item(iChld);
				if (nCurrentChild.getNodeType() == Node.ELEMENT_NODE) {
					if (nCurrentChild.hasChildNodes()) {
						for (Integer iNode = 0; iNode < nCurrentChild.getChildNodes().getLength(); iNode++) {
							// Non-element nodes reached here, such as text, have no children and
							// are not elements, so they return false.
							if (containsCodeInLastNestedNode(nCurrentChild.getChildNodes().item(iNode), str_FilterTxt)) {
								return true;
							}
						}
					} else {
						String str_SourceCode = getAttributeByName(nCurrentChild, "ss_SourceCode", false, false);
						if (str_SourceCode.startsWith("<<DECODEBASE64>>")) {
							// Content flagged by addAllNodesByName is decoded first, so the filter
							// matches the readable code and not the encoded text.
							str_SourceCode = getBase64DecodedString(str_SourceCode);
						}

						String str_Attributes = getAttributeByName(nCurrentChild, "ss_Attributes", false, false);
						if (str_SourceCode.toLowerCase().indexOf(str_FilterTxt.toLowerCase()) != -1) {
							return true;
						} else if (str_Attributes.toLowerCase().indexOf(str_FilterTxt.toLowerCase()) != -1) {
							return true;
						}

					}
				}
			}
			return false;

		} else {
			// The node is a leaf, so when it is an element it is tested directly.
			if (nodeToSearch.getNodeType() == Node.ELEMENT_NODE) {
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
			return false;
		}

	}

	// ********************************************************************************************************************************************************************************************
	public static void addAllNodesByName(Node nodeToProcess, ArrayList<String> srch, Element xml_ToMemory_EventCodeNode, Document xmlDoc, String str_ImagePath, String str_NotesUrl) {

		if (nodeToProcess.hasChildNodes()) {

			NodeList nlChildren = nodeToProcess.getChildNodes();
			for (Integer iChld = 0; iChld < nlChildren.getLength(); iChld++) {
				Node nCurrentChild = nlChildren.item(iChld);
				if (nCurrentChild.getNodeType() == Node.ELEMENT_NODE) {
					if (srch.indexOf(nCurrentChild.getNodeName().toLowerCase()) != -1 || srch.indexOf(getAttributeByName(nCurrentChild, "name", false, false).toLowerCase()) != -1) {

						// The stored name falls back in turn from the event attribute to ui, then
						// name, then the tag name.
						String str_CodeEventName = getAttributeByName(nCurrentChild, "event", false, false);
						if (str_CodeEventName.equals("")) {
							str_CodeEventName = getAttributeByName(nCurrentChild, "ui", false, false);
						}
						if (str_CodeEventName.equals("")) {
							str_CodeEventName = getAttributeByName(nCurrentChild, "name", false, false);
						}
						if (str_CodeEventName.equals("")) {
							str_CodeEventName = nCurrentChild.getNodeName();
						}

						if (!str_CodeEventName.toLowerCase().equals("hidewhen")) {
							Element xml_ToMemory_CodeNode = xmlDoc.createElement("Element");
							xml_ToMemory_CodeNode.setAttribute("ss_Name", str_CodeEventName);
							xml_ToMemory_CodeNode.setAttribute("ss_Image", str_ImagePath);
							xml_ToMemory_CodeNode.setAttribute("ss_NotesUrl", str_NotesUrl);
							// The attributes come from the parent, which is nodeToProcess itself,
							// so every entry from one call carries the same string.
							xml_ToMemory_CodeNode.setAttribute("ss_Attributes", getAllAttributesToString(nCurrentChild.getParentNode()));

							String str_CodeContent = "";
							if (nCurrentChild.hasChildNodes()) {
								// Names that contain "$" or equal "filedata" store the full text
								// content with the decode marker. Other names store only the first
								// child's text.
								if (str_CodeEventName.toLowerCase().contains("$") | str_CodeEventName.toLowerCase().equals("filedata")) {
									// Marked for Base64 decoding when the content is read
									str_CodeContent = "<<DECODEBASE64>>" + nCurrentChild.getTextContent();
								} else
									str_CodeContent = nCurrentChild.getFirstChild().getTextContent();
							} else {
								// An element without children has empty text content here.
								str_CodeContent = nCurrentChild.getTextContent();
							}
							xml_ToMemory_CodeNode.setAttribute("ss_SourceCode", str_CodeContent);
							// Trailing empty pieces are dropped by split, so "a\nb\n" counts 2
							// lines, while empty code still counts 1. Marked content is counted
							// as decoded.
							xml_ToMemory_CodeNode.setAttribute("ss_SourceCodeLineCount", String.valueOf((str_CodeContent.startsWith("<<DECODEBASE64>>") ? getBase64DecodedString(str_CodeContent) : str_CodeContent).split("\n").length));
							xml_ToMemory_EventCodeNode.appendChild(xml_ToMemory_CodeNode);

						}
					}
				}
			}
		}
	}

	// ********************************************************************************************************************************************************************************************
	public static String getBase64DecodedString(String sBase64String) {
		// Drops the <<DECODEBASE64>> marker that callers pass along, decodes with Commons Codec
		// and builds the String from the bytes as UTF-8.
		byte[] bytDecoded = Base64.decodeBase64(sBase64String.replace("<<DECODEBASE64>>", "").getBytes());
		String decodedString = new String(bytDecoded, StandardCharsets.UTF_8);
		// Remove unwanted characters from decoding process
		// CHAR(0) - CHAR(5) and CHAR(24) & CHAR(160)
		decodedString = decodedString.replaceAll(Character.toString((char) 0), "");// (char) 0 - Decimal
		decodedString = decodedString.replaceAll(Character.toString((char) 00), "");// (char) 00 - Octal
		decodedString = decodedString.replaceAll(Character.toString((char) 01), "");
		decodedString = decodedString.replaceAll(Character.toString((char) 02), "");
		decodedString = decodedString.replaceAll(Character.toString((char) 03), "");
		decodedString = decodedString.replaceAll(Character.toString((char) 04), "");
		decodedString = decodedString.replaceAll(Character.toString((char) 05), "");
		decodedString = decodedString.replaceAll(Character.toString((char) 160), "");
		decodedString = decodedString.replaceAll(Character.toString((char) 24), "");

		// Remove UTF-8 Header
		decodedString = strMiddleOfString(decodedString, "encoding=\"UTF-8\"?>", "", false, false, false);
		return decodedString;

	}

	// ********************************************************************************************************************************************************************************************
	public static StyledText highLightWord(StyledText richText, String str_HighlightText, Color colColor) {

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

			intpos = richText.getText().toLowerCase().indexOf(str_HighlightText.toLowerCase(), intpos + 1);
		}
		return richText;

	}

	// ********************************************************************************************************************************************************************************************
	public static int scrollToFirstText(StyledText richText, String str_HighlightText, int i_Frompos) {

		int intpos = richText.getText().toLowerCase().indexOf(str_HighlightText.toLowerCase(), i_Frompos + 1);
		if (intpos == -1) {
			return -1;
		}
		richText.getTextRange(intpos, str_HighlightText.length());

		StyleRange styleRange = new StyleRange();
		styleRange.start = intpos;
		styleRange.length = str_HighlightText.length();
		styleRange.fontStyle = SWT.BOLD;
		// Display.getCurrent is only non-null on the UI thread, so this must run there.
		styleRange.background = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
		styleRange.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
		richText.setStyleRange(styleRange);
		richText.setSelection(intpos);
		return intpos;

	}

	// ********************************************************************************************************************************************************************************************

	private static int getWordCount(StyledText richText, String str_Word, int iStartLine) {
		int intFoundCount = 0;
		String strLine = "";
		for (int iLine = iStartLine; iLine < richText.getLineCount(); iLine++) {
			strLine = richText.getLine(iLine);
			strLine = strLine.replaceAll(Character.toString((char) 9), "");
			strLine = strMiddleOfString(strLine, "", "'", false, false, false);

			if (strLine.toLowerCase().indexOf(str_Word.toLowerCase()) != -1) {
				intFoundCount++;
			}

		}
		return intFoundCount;

	}

	// ********************************************************************************************************************************************************************************************
	public static long getSourceCodeLineCount(Node nodeSelected, long lngCount, boolean bParseCurrentNode) {

		if (nodeSelected.hasChildNodes()) {
			NodeList nlChildren = nodeSelected.getChildNodes();
			for (Integer iChld = 0; iChld < nlChildren.getLength(); iChld++) {
				Node nCurrentChild = nlChildren.item(iChld);
				if (nCurrentChild.getNodeType() == Node.ELEMENT_NODE) {
					String tmpString = getAttributeByName(nCurrentChild, "ss_SourceCodeLineCount", false, false).trim();
					if (!tmpString.equals("")) {
						lngCount = lngCount + Long.parseLong(tmpString);
					}
					if (nCurrentChild.hasChildNodes()) {
						lngCount = getSourceCodeLineCount(nCurrentChild, lngCount, false);
					}
				}
			}
			return lngCount;
		} else {
			if (bParseCurrentNode) {
				String tmpString = getAttributeByName(nodeSelected, "ss_SourceCodeLineCount", false, false).trim();
				if (!tmpString.equals("")) {
					lngCount = lngCount + Long.parseLong(tmpString);
				}
			}
			return lngCount;
		}

	}

	// ********************************************************************************************************************************************************************************************

	public static StyledText getUnusedVariablesInCode(StyledText richText) {

		String strLine = "";
		String strVariablename = "";
		int iVariableCount = 0;
		// The table is cleared before the early exits, so an oversized or empty text leaves it
		// empty.
		ssMainWindow.tblUnusedVariables.removeAll();

		if (richText.getLineCount() > 50000) {
			return richText;
		}
		if (richText.getText() == "") {
			return richText;
		}

		for (int iLine = 0; iLine < richText.getLineCount(); iLine++) {
			strLine = richText.getLine(iLine);
			// Remove tabs and cut off comments
			strLine = strLine.replaceAll(Character.toString((char) 9), "");
			strLine = strMiddleOfString(strLine, "", "'", false, false, false);
			// Search for Dim declarations
			if (strLine.toLowerCase().indexOf("dim") != -1) {
				if (strLine.toLowerCase().indexOf("redim") == -1) {
					// "Dim total As Long" yields "total", and "Dim arr(10) As Integer" yields
					// "arr(10)", which the next line cuts to "arr". Without " as" the rest of the
					// line after "dim " is used.
					strVariablename = strMiddleOfString(strLine, "dim ", " as", false, false, false);
					strVariablename = strMiddleOfString(strVariablename, "", "(", false, false, false).trim();
					iVariableCount = getWordCount(richText, strVariablename, iLine);

					TableItem tblItem = new TableItem(ssMainWindow.tblUnusedVariables, SWT.NONE);
					tblItem.setText(0, strVariablename);
					tblItem.setText(1, String.valueOf(iVariableCount));

					if (iVariableCount < 2) {

						// The whole cleaned declaration line is passed as the text to highlight,
						// so every copy of that line is styled.
						richText = highLightWord(richText, strLine, PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_MAGENTA));
						tblItem.setBackground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_RED));

					}
				}
			}

		}

		// A completed scan returns null; only the two early exits return the widget.
		return null;

	}
}

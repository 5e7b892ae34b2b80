/*
 * Describes one fixed-width field of a byte record: its name, its byte length, whether it holds
 * text (and how that text is aligned) or raw bytes, its default value and its offset. BaseRecord
 * reads these fields directly.
 */
package de.sytefen.idoc;

public class Attribute {

    String attrName;
    int length;
    boolean encodedAsString;
    boolean stringAlignedRight;
    int calculatedStartPos;
    String defaultValueString;
    byte[] defaultValueByteArray;

	public Attribute( String pAttrName,
			int pLength, 
			boolean pEncodedAsString,
			boolean pStringAlignedRight,
			String pDefaultValueString,
			byte[] pDefaultValueByteArray
	) {
		this.attrName = pAttrName; 
		this.length = pLength;
		this.encodedAsString = pEncodedAsString;
		this.stringAlignedRight = pStringAlignedRight;
		// Only the default that matches the encoding is kept, and a null default becomes empty. An
		// empty string default is padded to spaces; an empty byte default copies nothing, so the
		// init byte stays.
		if( pEncodedAsString ) {
		    defaultValueString = pDefaultValueString;
		    if( defaultValueString == null ) defaultValueString = "";
		} else {
		    defaultValueByteArray = pDefaultValueByteArray;
		    if( defaultValueByteArray == null ) defaultValueByteArray = new byte[0];
		}
        // Left at 0 here; BaseRecord.init sets each later attribute's offset from its
        // predecessor's offset plus length.
        calculatedStartPos = 0;
	}

}

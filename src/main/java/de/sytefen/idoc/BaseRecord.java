package de.sytefen.idoc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Base record class for shared functionality. This class mimics a struct
 * using an array of bytes as main data store.
 * String values are padded with spaces to the length of their field and
 * are cut if they are longer than the field.
 **/
public class BaseRecord implements Cloneable {

    public static final String ENCODING = "ISO-8859-1";

    private String name;
    private int length;
    private byte[] input;

    private Attribute[] attrs;

    /**
     * Maps a field name to its Attribute. The same map and array are shared by every record of one
     * type.
     */
    private Map mapAttrs;

    /**
     * Prefills the data array before any field is written. Bytes not covered by a field keep this
     * value.
     */
    private byte initByte;

    /**
     * Create this struct and fill all fields with default values.
     * @param pInitByte byte to use for array initialization and padding
     */
    protected BaseRecord( String pName, int pLength, Attribute[] pAttrs, Map pMapAttrs, byte pInitByte) {
        // init must run first, because fillDefaults reads length and attrs.
        this.init(pName, pLength, pAttrs, pMapAttrs, pInitByte);
        this.fillDefaults();
    }

    /**
     * Create this struct and fill all fields with the given input.
     * @param pInitByte byte to use for array initialization and padding
     * @param pInput data for all fields, must be exactly as long as this struct
     */
    protected BaseRecord( String pName, int pLength, Attribute[] pAttrs, Map pMapAttrs, byte pInitByte, byte[] pInput) {
        this.init(pName, pLength, pAttrs, pMapAttrs, pInitByte);
        this.fillData(pInput);
    }

    /**
     * Set the value for attribute pAttrName to the array pValue.
     * pValue is copied to the start of the field; if it is shorter than the field,
     * the remaining bytes are left unchanged, if it is longer, it is cut.
     * 
     * @param pAttrName name of the attribute to be changed
     * @param pValue byte array with the data
     */
    public final void setAttrAsByteArray( String pAttrName, byte[] pValue) {
        Attribute info = (Attribute) this.mapAttrs.get( pAttrName);
        if( info == null) throw new IllegalArgumentException();
        // A null value leaves the field unchanged. A shorter array overwrites only the first bytes
        // of the field.
        if( pValue != null) {
            System.arraycopy(pValue, 0, this.input, info.calculatedStartPos,
                    Math.min( pValue.length, info.length));
        }
    }

    /**
     * Set the attribute with name pAttrName to the 
     * String representation stored in pValue.
     * Note that only those bytes of pValue, which will actually fit into the field,
     * are encoded into the field. pValue is padded with spaces if necessary,
     * on the left if the attribute is right aligned, otherwise on the right.
     * 
     * @param pAttrName name of the attribute, which will be changed
     * @param pValue String representation with new contents
     */
    public final void setAttrAsString( String pAttrName, String pValue) {

    	Attribute info = (Attribute) this.mapAttrs.get( pAttrName);

        if( info == null) throw new IllegalArgumentException();

        if( pValue == null) pValue = "";
        // Pads to the field length but never cuts. The copy below keeps only the first info.length
        // bytes. With length 3, "AB" becomes "AB " (or " AB" when right-aligned), and "ABCDE" is
        // stored as "ABC".
        String paddedValue = StringFormatter.format( pValue, info.length, info.stringAlignedRight);
        byte[] paddedBytes;
        
        try {
            // ISO-8859-1 gives one byte per char, so the byte count equals the char count of the
            // padded string.
            paddedBytes = paddedValue.getBytes(ENCODING);
        } catch( java.io.UnsupportedEncodingException e) {
            // Every Java platform must support ISO-8859-1, so this branch is not expected to run.
            throw new IllegalArgumentException();
        }

        if( paddedBytes == null) throw new IllegalArgumentException();

        System.arraycopy( paddedBytes, 0, this.input, info.calculatedStartPos,
                Math.min( paddedBytes.length, info.length));
    }

    /**
     * Pads before storing: a numeric value gets leading '0', anything else gets trailing spaces.
     * With field length 6, numeric "42" is stored as "000042".
     */
    public final void setAttrAsTrimmedString(String attrName, String attrVal, boolean numeric) {
    	String newAttrVal = this.fill(attrName, attrVal, numeric);
    	this.setAttrAsString(attrName, newAttrVal);
    }

    /**
     * Initialize the structure.
     * Calculate the start positions for each attribute based on their length.
     * @param attrs array of all attributes in the order they are encoded in the input array
     * @param length total length of the data array
     * @throws Error exception in case anything is not set as it should be
     */
    public static void init(Attribute[] attrs, Map mapAttrs, int length) {
        
        // Each field starts where the previous one ends, and attrs[0] keeps start 0. In the header
        // this gives TABNAM at 0, MANDT at 10 and DOCNUM at 13.
        for( int i = 1;i < attrs.length; i++) {
            attrs[i].calculatedStartPos = attrs[i-1].calculatedStartPos + attrs[i-1].length;
        }
        
        // With duplicate names the later Attribute replaces the earlier one. The map size then no
        // longer equals attrs.length, and the instance init rejects the record type.
        for( int i = 0;i < attrs.length; i++) {
            mapAttrs.put(attrs[i].attrName, attrs[i]);
        }

    // Only the end of the last field is checked. Fields may total less than length, and the unused
    // tail keeps the init byte. When run from a static initializer, this Error fails loading of
    // the record class.
    if( ((attrs[attrs.length-1].calculatedStartPos + attrs[attrs.length-1].length) 
            > length)) 
    	throw new Error( "BaseRecord.<clinit>: "
    			+ " attrs[attrs.length-1].calculatedStartPos"
    			+ "  attrs[attrs.length-1].length >= length");
        
    }

    /**
     * Get the value of attribute pAttrName as a byte array.
     * 
     * @param pAttrName name of the attribute to be returned
     * @return new byte array with the data
     */
    public final byte[] getAttrAsByteArray( String pAttrName) {
        Attribute info = (Attribute) this.mapAttrs.get( pAttrName);

        if( info == null)
            throw new IllegalArgumentException();

        // The caller gets a copy, so changing it does not affect the record.
        byte[] result = new byte[info.length];

        System.arraycopy( this.input, info.calculatedStartPos, result, 0, info.length);

        return result;
    }

    /**
     * Get the attribute with name pAttrName as a String.
     * 
     * @param pAttrName name of the attribute to be converted
     * @return String representation of this attribute
     */
    public final String getAttrAsString( String pAttrName) {
        Attribute info = (Attribute) this.mapAttrs.get( pAttrName);
        if( info == null) throw new IllegalArgumentException();
        try {
            // Decoded as stored, including the padding spaces.
            return new String(input, info.calculatedStartPos, info.length, ENCODING);
        } catch( java.io.UnsupportedEncodingException e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Return a copy of this object with its own data array.
     * CAUTION: If name, length or attrs are overwritten in subclasses,
     * then this method will probably do wrong!
     * 
     *  @return a copy of this
     */
    public final Object clone() throws CloneNotSupportedException {
        BaseRecord cloneObject = (BaseRecord) super.clone();
        cloneObject.name = this.name;
        cloneObject.length = this.length;
        cloneObject.attrs = this.attrs;
        cloneObject.mapAttrs = this.mapAttrs;
        // The copy gets its own data array, so writes to one object do not show in the other. The
        // field layout stays shared.
        cloneObject.input = new byte[this.length];
        System.arraycopy( this.input, 0, cloneObject.input, 0, this.length);
        return cloneObject;
    }

    /**
     * Get the details of this field: offset, length and default value.
     * 
     * @param pAttrName name of the attribute to describe
     * @return Attribute reference of this field
     */
    public final Attribute getAttrInfo( String pAttrName) {
    	// The returned Attribute is the shared one, so changing it affects every record of this
    	// type.
    	Attribute info = (Attribute) this.mapAttrs.get(pAttrName);
        if( info == null) throw new IllegalArgumentException();
        return info;
    }

    /**
     * Return a copy of the internal byte[] array of this structure.
     * 
     * @return new byte[] with the contents of this structure
     */
    public final byte[] getByteArray() {
        // A copy, so the caller cannot change the record through it.
        byte[] byteArray = new byte[this.length];
        System.arraycopy( this.input, 0, byteArray, 0, this.length);
        return byteArray;
    }

    /**
     * Get the total length of this structure.
     *  
     * @return length of all attributes combined
     */
    public final int getLength() {
        return this.length;
    }

    /**
     * Print the name and all attributes of this record.
     * 
     * @param pIndent optional prefix String for readability
     * @param pIgnoreArgsList optional list of attribute names to skip from this dump
     */
    public void dump( String pIndent, List pIgnoreArgsList) {
        // A null list is treated as empty, so every field is printed; a null indent as none.
        if( pIgnoreArgsList == null) pIgnoreArgsList = new ArrayList();
        if( pIndent == null) pIndent = "";

        System.out.println( pIndent + name);
        System.out.println( pIndent + "----------");
        for( int i = 0; i < attrs.length; i++) {
            if( ! pIgnoreArgsList.contains( attrs[i].attrName)) {
                System.out.print( pIndent + attrs[i].attrName + ": ");
                System.out.print( "offset='"+ attrs[i].calculatedStartPos 
                        + "', length='" + attrs[i].length + "': '");
                // String fields are printed as raw text, all others as hex bytes.
                if( attrs[i].encodedAsString) {
                    try {
                        System.out.println( 
                                new String(input, attrs[i].calculatedStartPos, attrs[i].length, ENCODING)
                                + "'");
                    } catch( java.io.UnsupportedEncodingException e) {
                        System.out.println( "<internalError>");
                    }
                } else {
                    System.out.println( dumpByteArray(input, attrs[i].calculatedStartPos, attrs[i].length));
                }
            }
        }
        System.out.println( pIndent + "----------");
    }
    
    /**
     * Dump a byte[] array to a readable string.
     * 
     * @param pBuffer the array to be dumped
     * @return String-representation of buffer
     */
    public static String dumpByteArray( byte[] pBuffer) {
        if( pBuffer == null) return "";
        return dumpByteArray( pBuffer, 0, pBuffer.length);
    }

    /**
     * Fill the given byte array pByteArray with the data field of this structure.
     * pByteArray must be large enough to hold pdestLength bytes from index
     * pdestStartPos on. pdestLength must be exactly the length of this struct.
     * 
     * @param pByteArray target for copying
     * @param pdestStartPos first index to be filled
     * @param pdestLength length of this struct
     */
    public final void fillByteArray( byte[] pByteArray, int pdestStartPos, int pdestLength) {
        // The whole record is always copied, so pdestLength must equal the record length and fit
        // into the target from pdestStartPos.
        if( pByteArray == null
                || pByteArray.length < (pdestStartPos + pdestLength)
                || pdestLength != this.length) {
            throw new IllegalArgumentException();
        }

        System.arraycopy( this.input, 0, pByteArray, pdestStartPos, pdestLength);
    }

    /**
     * Fill this structure with the given data pInput.
     * The array length of pInput must be exactly as large
     * as this structure is.
     * 
     * @param pInput data for all fields
     */
    private void fillData( byte[] pInput) {
        // Only an array of exactly the record length is accepted, so every field is taken from the
        // input.
        if( pInput == null || pInput.length != this.length) {
            throw new IllegalArgumentException( this.name + ".<init>: "
                    + "pInput == null || pInput.length != length");
        }
        this.input = new byte[this.length];
        Arrays.fill(input, this.initByte);
        System.arraycopy( pInput, 0, this.input, 0, length);
    }

    static String dumpByteArray( byte[] pBuffer, int pOffset, int pLength) {
        if( pBuffer == null) return "";
        StringBuffer stringBuffer = new StringBuffer();
        // The range is clamped to the end of the buffer. An offset past the end gives "".
        for( int i = pOffset; i < Math.min( pBuffer.length, pOffset+pLength); i++) {
            int value = pBuffer[i];
            // Bytes are signed. For example, -1 becomes 255 and is printed as "FF".
            if( value < 0) value += 256;
            String hex = Integer.toHexString( value).toUpperCase();
            // One hex digit gets a leading zero, so 10 is printed as "0A". Each byte takes two
            // digits plus a space, as in "0A FF ".
            if( hex.length() == 1) hex = "0"+hex;
            else if( hex.length() > 2) hex = hex.substring( hex.length()-2);
            stringBuffer.append( hex);
            stringBuffer.append( " ");
        }
        return stringBuffer.toString();
    }

    /**
     * List of different static functions to format strings.
     */
    private static class StringFormatter {

        /**
         * Cache for spaces filling the String.
         */
        private static String spaces = " ";

        /**
         * Format the given String so it fits into the exact length.
         * If the String hasn't the correct length, it is either filled with
         * spaces left or right.  This String will not be cut.
         * 
         * @param string the source
         * @param length the target length
         * @param right TRUE if the string should be right justified, otherwise left
         */
        static String format(String string, int length, boolean right) {
            // If the string is longer than length, pfixlen is negative. The string is then
            // returned unchanged and not cut.
            int pfixlen = length-string.length();
            // The cached string doubles until it is long enough: 1, 2, 4 and so on. A pad of 1000
            // grows it to 1024.
            while( pfixlen > spaces.length()) {
                spaces = spaces + spaces;
            }
            String pfix = pfixlen > 0 ? spaces.substring(0, pfixlen) : "";
            return right ? pfix+string : string+pfix;
        }

        /**
         * Format the given String so it fits into the exact length.
         * If the String hasn't the correct length, it is either filled with
         * characters from the fill buffer left or right.
         * This String will not be cut.
         * 
         * @param string the source
         * @param length the target length
         * @param right TRUE if the string should be right justified, otherwise left
         * @param fillChar the char that will be used for padding
         */
        static String format(String string, int length, boolean right, char fillChar) {
            int pfixlen = length-string.length();
            while( pfixlen > spaces.length()) {
                spaces = spaces + spaces;
            }
            String pfix = pfixlen > 0 ? spaces.substring(0, pfixlen).replace(' ',fillChar) : "";
            return right ? pfix+string : string+pfix;
        }
    }

    /**
     * Initialize the data array with the init byte and fill all fields with the default values.
     */
    private void fillDefaults() {
        this.input = new byte[this.length];
        // String fields are padded with spaces by setAttrAsString, whatever the init byte is.
        Arrays.fill(input, this.initByte);

        for( int i = 0; i < this.attrs.length; i++) {
            Attribute info = this.attrs[i];
            if( info.encodedAsString) {
                this.setAttrAsString( info.attrName, info.defaultValueString);
            } else {
                this.setAttrAsByteArray( info.attrName, info.defaultValueByteArray);
            }
        }
    }
    
    private void init( String pName, int pLength, Attribute[] pAttrs, Map pMapAttrs, byte pInitByte) {

        if( pName == null) throw new IllegalArgumentException( 
                pName + "BaseRecord.<init>: pName == null");
        if( pLength <= 0) throw new IllegalArgumentException( 
                pName + ".<init>: pLength <= 0");
        if( pAttrs == null || pAttrs.length <= 0) throw new IllegalArgumentException( 
                pName + ".<init>: pAttrs == null || pAttrs.length <= 0");
        // The size check fails if the static layout was not built or if field names repeat.
        if( pMapAttrs == null || pMapAttrs.size() != pAttrs.length) throw new IllegalArgumentException( 
                pName + ".<init>: pMapAttrs == null || pMapAttrs.size() != pAttrs.length");

        this.name = pName;
		this.length = pLength;
    	this.attrs = pAttrs;
    	this.mapAttrs = pMapAttrs;
    	this.initByte = pInitByte;
    }

    /**
     * Pad the value of the given attribute: numeric values get leading '0',
     * other values get trailing spaces.
     * @param attrVal original value
     * @return padded value
     */
    private String fill(String attrName, String attrVal, boolean numeric) {
        if (numeric) {
        	// A value longer than the field is not padded; setAttrAsString cuts it.
        	return StringFormatter.format(attrVal, this.getAttrInfo(attrName).length, true, '0');
        } else {
        	// Padded on the right whatever the field's alignment; setAttrAsString cuts a longer
        	// value: with field 5, "AB" is stored as "AB   ".
        	return StringFormatter.format(attrVal, this.getAttrInfo(attrName).length, false);
        }
    }
}

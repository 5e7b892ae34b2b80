/*
 * Defines the fixed 524-byte header record as 36 left-aligned text fields padded with spaces. The
 * static block builds the shared attribute array and name map once. BaseRecord.init then computes
 * the field offsets and rejects a layout longer than LENGTH. Both constructors hand this layout to
 * BaseRecord. The no-argument constructor writes the defaults, and the byte constructor copies
 * existing data. IDocObject uses the check constants to recognise a header in a byte stream. It
 * then takes the header's DOCNUM to decide which following segments belong to it.
 */
package de.sytefen.idoc;

import java.util.HashMap;
import java.util.Map;

public class IDocHeaderRecord extends BaseRecord {

    public static final String NAME = "IDocHeaderRecord";
    public static final int LENGTH = 524;
    /**
     * CHECK_OFFSET and CHECK_LENGTH cover exactly the TABNAM field (offset 0, 10 bytes).
     * IDocObject.getNextIdoc decodes those bytes as ISO-8859-1 and compares them with
     * CHECK_STRING, so CHECK_STRING must stay 10 characters long.
     */
    public static final int CHECK_OFFSET = 0;
    public static final int CHECK_LENGTH = 10;
    static final String CHECK_STRING = "EDI_DC40  ";
    /**
     * This is DOCNUM's offset: TABNAM 10 + MANDT 3 = 13. Its 16 bytes are compared with each
     * following segment's DOCNUM.
     */
    static final int SEGMENT_CHECK_OFFSET = 13;

    /**
     * These are shared by every instance, because BaseRecord stores these references rather than
     * copies.
     */
    private static Attribute[] attrs;
    private static Map mapAttrs;

    static {
        // Array order defines the layout: each offset is the sum of the preceding lengths. The
        // lengths total exactly 524, so SERIAL ends at LENGTH. TABNAM defaults to CHECK_STRING so
        // that a new header passes the check.
        attrs = new Attribute[] {
                new Attribute("TABNAM", 10, true /*asString*/, false /*rightAlign*/, CHECK_STRING, null),
                new Attribute("MANDT", 3, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("DOCNUM", 16, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("DOCREL", 4, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("STATUS", 2, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("DIRECT", 1, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("OUTMOD", 1, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("EXPRSS", 1, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("TEST", 1, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("IDOCTYP", 30, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("CIMTYP", 30, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("MESTYP", 30, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("MESCOD", 3, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("MESFCT", 3, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("STD", 1, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("STDVRS", 6, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("STDMES", 6, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("SNDPOR", 10, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("SNDPRT", 2, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("SNDPFC", 2, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("SNDPRN", 10, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("SNDSAD", 21, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("SNDLAD", 70, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("RCVPOR", 10, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("RCVPRT", 2, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("RCVPFC", 2, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("RCVPRN", 10, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("RCVSAD", 21, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("RCVLAD", 70, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("CREDAT", 8, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("CRETIM", 6, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("REFINT", 14, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("REFGRP", 14, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("REFMES", 14, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("ARCKEY", 70, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("SERIAL", 20, true /*asString*/, false /*rightAlign*/, "", null)
        };
        mapAttrs = new HashMap();
        // This must run before any instance is built, because BaseRecord's constructor requires
        // the map to hold one entry per attribute.
        init( attrs, mapAttrs, LENGTH);
    }

    /**
     * All bytes start as spaces before the defaults are written, so empty defaults leave blank
     * fields.
     */
    public IDocHeaderRecord() {
        super( NAME, LENGTH, attrs, mapAttrs, (byte) ' ');
    }

    /**
     * pInput must be exactly 524 bytes long, or an IllegalArgumentException is thrown. The record
     * copies it into its own array.
     */
    public IDocHeaderRecord( byte[] pInput) {
        super( NAME, LENGTH, attrs, mapAttrs, (byte) ' ', pInput);
    }
    
}

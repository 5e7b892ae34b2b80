/*
 * Defines the fixed 1063-byte data segment as seven left-aligned text fields ending in a 1000-byte
 * SDATA field, laid out the same way as the header record. IDocObject attaches a segment to a
 * header only when their DOCNUM bytes match.
 */
package de.sytefen.idoc;

import java.util.HashMap;
import java.util.Map;

public class IDocSegmentRecord extends BaseRecord {

    final static String NAME = "IDocSegmentRecord";
    final static int LENGTH = 1063;
    /**
     * This is DOCNUM's offset: SEGNAM 30 + MANDT 3 = 33, and the field is 16 bytes long.
     */
    final static int CHECK_OFFSET = 33;
    final static int CHECK_LENGTH = 16;

    private static Attribute[] attrs;
    private static Map mapAttrs;
    static {
        // The lengths total 30+3+16+6+6+2+1000 = 1063, exactly LENGTH.
        attrs = new Attribute[] {
                new Attribute("SEGNAM", 30, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("MANDT",  3, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("DOCNUM", 16, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("SEGNUM", 6, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("PSGNUM", 6, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("HLEVEL", 2, true /*asString*/, false /*rightAlign*/, "", null),
                new Attribute("SDATA", 1000, true /*asString*/, false /*rightAlign*/, "", null)
        };
        mapAttrs = new HashMap();
        init( attrs, mapAttrs, LENGTH);
    }

    public IDocSegmentRecord() {
        super( NAME, LENGTH, attrs, mapAttrs, (byte) ' ');
    }

    /**
     * getNextIdoc always passes exactly 1063 bytes here.
     */
    public IDocSegmentRecord( byte[] pInput) {
        super( NAME, LENGTH, attrs, mapAttrs, (byte) ' ', pInput);
    }

}

/*
 * Checks the fixed-width record layer that IDoc header and segment records build on. It tests the
 * two built-in record types and also TestRecord, a small layout of its own. Each record is a byte
 * block of fixed length whose fields are found by name through a map that init fills in a static
 * block and that every instance shares. The tests cover default filling, padding and cutting of
 * strings, copying bytes in and out, refusal of bad lengths, names and layouts, cloning and hex
 * dumps.
 */
package de.sytefen.idoc;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class BaseRecordTest {

    /** A caller's own layout: a right-aligned string field, a binary field and an unused tail. */
    static class TestRecord extends BaseRecord {
        /**
         * ID is four string bytes, right-aligned with default "7", so a new record holds three
         * spaces then '7'. RAW is two binary bytes whose one-byte default leaves its second byte
         * to the fill byte.
         */
        static Attribute[] attrs = new Attribute[] {
                new Attribute( "ID", 4, true /*asString*/, true /*rightAlign*/, "7", null),
                new Attribute( "RAW", 2, false /*asString*/, false /*rightAlign*/, null, new byte[] {1})
        };
        /**
         * Filled by init with the field names and passed to every constructor, so all TestRecords
         * share one lookup.
         */
        static Map mapAttrs = new HashMap();
        static {
            // init must run before any constructor uses the map. It also works out each field's
            // start, so RAW starts at 4, right after ID's four bytes.
            init( attrs, mapAttrs, 8);
        }

        TestRecord() {
            // Record length 8 leaves two bytes past the fields, and the fill byte '#' goes into
            // every byte no default covers, here bytes 5 to 7.
            super( "TestRecord", 8, attrs, mapAttrs, (byte) '#');
        }

        TestRecord( byte[] pInput) {
            // Takes the given bytes as the record's content; used below to read a field back raw.
            super( "TestRecord", 8, attrs, mapAttrs, (byte) '#', pInput);
        }
    }

    static String text( byte[] pBytes) throws Exception {
        // Decodes with the same encoding the records use, so text checks match the bytes written.
        return new String( pBytes, BaseRecord.ENCODING);
    }

    @Test
    public void newRecordsTakeDefaultsOrGivenBytes() throws Exception {
        IDocHeaderRecord header = new IDocHeaderRecord();
        byte[] bytes = header.getByteArray();
        // A header record is 524 bytes, and all of it is blank except the TABNAM default
        // "EDI_DC40" padded to ten bytes.
        assertEquals( 524, bytes.length);
        assertEquals( "EDI_DC40  ", text( bytes).substring( 0, 10));
        assertEquals( "", text( bytes).substring( 10).trim());

        // Changing one byte shows the byte constructor keeps its input exactly instead of applying
        // defaults; the segment case does the same for a 1063-byte block of 'z'.
        bytes[76] = 'x';
        assertArrayEquals( bytes, new IDocHeaderRecord( bytes).getByteArray());
        byte[] segment = new byte[1063];
        Arrays.fill( segment, (byte) 'z');
        assertArrayEquals( segment, new IDocSegmentRecord( segment).getByteArray());
    }

    @Test
    public void fieldValuesReadBack() {
        IDocSegmentRecord segment = new IDocSegmentRecord();
        segment.setAttrAsString( "SEGNUM", "12");
        // SEGNUM is six bytes and left-aligned, so "12" gets four trailing spaces.
        assertEquals( "12    ", segment.getAttrAsString( "SEGNUM"));
        segment.setAttrAsByteArray( "HLEVEL", new byte[] {'0', '2'});
        assertArrayEquals( new byte[] {'0', '2'}, segment.getAttrAsByteArray( "HLEVEL"));
        // With false the value is space-padded on the right; MANDT is three bytes.
        segment.setAttrAsTrimmedString( "MANDT", "1", false);
        assertEquals( "1  ", segment.getAttrAsString( "MANDT"));
    }

    @Test
    public void trimmedStringPadsOrCutsToTheField() {
        IDocSegmentRecord segment = new IDocSegmentRecord();
        segment.setAttrAsTrimmedString( "SDATA", "payload", false);
        // SDATA is 1000 bytes: 7 characters plus 993 spaces.
        assertEquals( "payload" + repeat( ' ', 993), segment.getAttrAsString( "SDATA"));
        // With true the value is right-aligned and zero-filled: 998 zeros, then "12".
        segment.setAttrAsTrimmedString( "SDATA", "12", true);
        assertEquals( repeat( '0', 998) + "12", segment.getAttrAsString( "SDATA"));
        segment.setAttrAsTrimmedString( "PSGNUM", "42", true);
        assertEquals( "000042", segment.getAttrAsString( "PSGNUM"));
        // A value longer than the field keeps its leading characters: "12345678" in six-byte
        // PSGNUM becomes "123456".
        segment.setAttrAsTrimmedString( "PSGNUM", "12345678", true);
        assertEquals( "123456", segment.getAttrAsString( "PSGNUM"));
    }

    @Test
    public void stringsAreCutOrPaddedOnTheFieldsSide() {
        TestRecord record = new TestRecord();
        // ID is right-aligned, so a short value gets leading spaces, while a long one is still cut
        // at its end, keeping "ABCD".
        record.setAttrAsString( "ID", "AB");
        assertEquals( "  AB", record.getAttrAsString( "ID"));
        record.setAttrAsString( "ID", "ABCDEF");
        assertEquals( "ABCD", record.getAttrAsString( "ID"));
    }

    @Test
    public void recordBytesCopyOut() {
        IDocHeaderRecord header = new IDocHeaderRecord();
        assertEquals( 524, header.getLength());
        Attribute docnum = header.getAttrInfo( "DOCNUM");
        assertEquals( 13, docnum.calculatedStartPos);
        assertEquals( 16, docnum.length);

        // getByteArray hands out a copy, so writing into it leaves TABNAM unchanged.
        header.getByteArray()[0] = 'X';
        assertEquals( "EDI_DC40  ", header.getAttrAsString( "TABNAM"));
        byte[] target = new byte[530];
        // Copies the 524 record bytes into target from index 6, so target indexes 6 to 529 equal
        // the record.
        header.fillByteArray( target, 6, 524);
        assertArrayEquals( header.getByteArray(), Arrays.copyOfRange( target, 6, 530));
    }

    @Test
    public void wrongLengthsAndUnknownNamesAreRefused() {
        IDocHeaderRecord header = new IDocHeaderRecord();
        assertRefused( () -> new IDocHeaderRecord( new byte[523]));
        assertRefused( () -> new IDocSegmentRecord( null));
        assertRefused( () -> header.getAttrAsString( "NOPE"));
        assertRefused( () -> header.setAttrAsString( "NOPE", "x"));
        // fillByteArray needs a length equal to the record length, so 523 is refused. It also
        // needs offset plus length within the target, and 100 plus 524 passes 600.
        assertRefused( () -> header.fillByteArray( new byte[600], 0, 523));
        assertRefused( () -> header.fillByteArray( new byte[600], 100, 524));
    }

    @Test
    public void badLayoutsAreRefused() {
        Attribute[] dup = new Attribute[] {
                new Attribute( "A", 2, true, false, "", null), new Attribute( "A", 2, true, false, "", null)};
        Map map = new HashMap();
        // init accepts a duplicate name; the refusal only comes when a record is built from that
        // layout.
        BaseRecord.init( dup, map, 4);
        assertRefused( () -> new BaseRecord( "Dup", 4, dup, map, (byte) ' ') {});

        try {
            // A five-byte field in a four-byte layout makes init throw an Error. The check below
            // keeps fail's own AssertionError from counting as that Error.
            BaseRecord.init( new Attribute[] {new Attribute( "A", 5, true, false, "", null)}, new HashMap(), 4);
            fail( "a layout past its length must fail");
        } catch( Error expected) {
            assertFalse( expected instanceof AssertionError);
        }
    }

    @Test
    public void cloneHasItsOwnDataAndTheSharedLayout() throws Exception {
        IDocHeaderRecord header = new IDocHeaderRecord();
        header.setAttrAsString( "DOCNUM", "1");
        // clone copies the data but keeps the same Attribute objects, so the copy's DOCNUM change
        // leaves the original at "1".
        IDocHeaderRecord copy = (IDocHeaderRecord) header.clone();
        copy.setAttrAsString( "DOCNUM", "2");
        assertEquals( "1", header.getAttrAsString( "DOCNUM").trim());
        assertEquals( "2", copy.getAttrAsString( "DOCNUM").trim());
        assertSame( header.getAttrInfo( "DOCNUM"), copy.getAttrInfo( "DOCNUM"));
    }

    @Test
    public void dumpByteArrayPrintsTwoHexDigitsPerByte() {
        // Each byte becomes two upper-case hex digits and a space, so -1 prints as FF; null gives
        // an empty string.
        assertEquals( "00 0A 7F FF ", BaseRecord.dumpByteArray( new byte[] {0, 10, 127, -1}));
        assertEquals( "", BaseRecord.dumpByteArray( null));
    }

    @Test
    public void ownLayoutFillsDefaultsAndDumpsBinaryAsHex() throws Exception {
        TestRecord record = new TestRecord();
        assertEquals( "   7", record.getAttrAsString( "ID"));
        assertEquals( 4, record.getAttrInfo( "RAW").calculatedStartPos);
        assertArrayEquals( new byte[] {' ', ' ', ' ', '7', 1, '#', '#', '#'}, record.getByteArray());
        // The byte getter returns the field's raw bytes with no trimming: "0042", the first four
        // bytes of the input.
        assertEquals( "0042", text( new TestRecord( "0042abcd".getBytes( BaseRecord.ENCODING)).getAttrAsByteArray( "ID")));

        // Names in the list are left out of the dump, so only RAW prints. Its bytes are the
        // default 01 and the fill byte '#', which is 0x23.
        String out = IDocObjectTest.captureOut( () -> record.dump( "", Arrays.asList( new String[] {"ID"})));
        assertEquals( "TestRecord\n----------\nRAW: offset='4', length='2': '01 23 \n----------\n", out);
    }

    private static String repeat( char pChar, int pCount) {
        char[] chars = new char[pCount];
        Arrays.fill( chars, pChar);
        return new String( chars);
    }

    /**
     * Passes only on IllegalArgumentException; any other exception propagates and fails the test.
     */
    private static void assertRefused( Runnable pCall) {
        try {
            pCall.run();
            fail( "IllegalArgumentException expected");
        } catch( IllegalArgumentException expected) {
        }
    }
}

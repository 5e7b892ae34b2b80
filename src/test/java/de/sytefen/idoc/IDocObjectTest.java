/*
 * Checks how a flat IDoc byte stream is split into IDocs and how an IDoc is built, read back and
 * dumped. The helpers header and segment build real records with a chosen DOCNUM. concat joins
 * them into one stream in the given order, which getIdocs then scans. captureOut redirects
 * standard output so dump's text can be compared.
 */
package de.sytefen.idoc;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Vector;

import org.junit.Test;

public class IDocObjectTest {

    /**
     * Starts from a default header so the block reads as a header, and only DOCNUM varies between
     * calls.
     */
    static byte[] header( String pDocnum) {
        IDocHeaderRecord header = new IDocHeaderRecord();
        header.setAttrAsString( "DOCNUM", pDocnum);
        return header.getByteArray();
    }

    /**
     * SEGNAM and SDATA get known values for the read-back and dump checks, and DOCNUM ties the
     * segment to a header.
     */
    static byte[] segment( String pDocnum, String pData) {
        IDocSegmentRecord segment = new IDocSegmentRecord();
        segment.setAttrAsString( "SEGNAM", "E1TEST");
        segment.setAttrAsString( "DOCNUM", pDocnum);
        segment.setAttrAsString( "SDATA", pData);
        return segment.getByteArray();
    }

    static byte[] concat( byte[][] pParts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for( int i = 0; i < pParts.length; i++) out.write( pParts[i], 0, pParts[i].length);
        return out.toByteArray();
    }

    @Test
    public void getIdocsSplitsAStreamIntoIdocs() throws Exception {
        // Each header opens a new IDoc and the following segments with its DOCNUM join it, giving
        // two IDocs here.
        Vector idocs = IDocObject.getIdocs( concat( new byte[][] {
                header( "1"), segment( "1", "a"), segment( "1", "b"), header( "2"), segment( "2", "c")}));
        assertEquals( 2, idocs.size());
        IDocObject second = (IDocObject) idocs.get( 1);
        // DOCNUM is 16 bytes and left-aligned, so "2" comes back with 15 trailing spaces.
        assertEquals( "2               ", second.getHeader().getAttrAsString( "DOCNUM"));
        Iterator segments = second.getSegments();
        assertEquals( "c", ((IDocSegmentRecord) segments.next()).getAttrAsString( "SDATA").trim());
        assertFalse( segments.hasNext());
    }

    @Test
    public void scanEndsAtAForeignDocnumOrANonHeaderBlock() throws Exception {
        // The segment with DOCNUM 9 ends the scan, so header 2 after it is never read and the
        // first IDoc keeps one segment.
        Vector idocs = IDocObject.getIdocs( concat( new byte[][] {
                header( "1"), segment( "1", "a"), segment( "9", "b"), header( "2")}));
        assertEquals( 1, idocs.size());
        Iterator segments = ((IDocObject) idocs.get( 0)).getSegments();
        segments.next();
        assertFalse( segments.hasNext());

        byte[] block = header( "1");
        // With byte 0 changed the block no longer reads as a header and nothing is returned; empty
        // input also gives an empty result.
        block[0] = 'X';
        assertTrue( IDocObject.getIdocs( block).isEmpty());
        assertTrue( IDocObject.getIdocs( new byte[0]).isEmpty());
    }

    @Test
    public void builtIdocWritesHeaderThenSegments() {
        IDocObject idoc = new IDocObject( header( "1"));
        // setHeader replaces the constructor's header, and getByteArray writes the header, then
        // the segments in the order added.
        idoc.setHeader( header( "7"));
        idoc.addSegment( segment( "7", "a"));
        idoc.addSegment( segment( "7", "b"));
        byte[] expected = concat( new byte[][] {header( "7"), segment( "7", "a"), segment( "7", "b")});
        // 524 header bytes plus two 1063-byte segments.
        assertEquals( 2650, expected.length);
        assertArrayEquals( expected, idoc.getByteArray());
    }

    @Test
    public void partsReadBackAndHeaderIsACopy() {
        IDocObject idoc = new IDocObject( header( "1"));
        idoc.addSegment( segment( "1", "a"));
        idoc.addSegment( segment( "1", "b"));
        // getHeader hands out a copy, so this change leaves the stored header at DOCNUM 1.
        idoc.getHeader().setAttrAsString( "DOCNUM", "2");
        assertArrayEquals( header( "1"), idoc.getHeader().getByteArray());
        Iterator segments = idoc.getSegments();
        assertArrayEquals( segment( "1", "a"), ((IDocSegmentRecord) segments.next()).getByteArray());
        assertArrayEquals( segment( "1", "b"), ((IDocSegmentRecord) segments.next()).getByteArray());
        assertFalse( segments.hasNext());
    }

    @Test
    public void dumpPrintsHeaderAndSegmentsWithoutSdata() {
        IDocObject idoc = new IDocObject( header( "1"));
        idoc.addSegment( segment( "1", "payload"));
        String out = captureOut( () -> idoc.dump( ">"));
        // Header lines carry the prefix as given, and segment lines add two spaces after it.
        assertTrue( out.startsWith( ">IDocHeaderRecord\n>----------\n>TABNAM: offset='0', length='10': 'EDI_DC40  '\n"));
        assertTrue( out.contains( ">  IDocSegmentRecord\n"));
        assertTrue( out.contains( ">  SEGNAM: offset='0', length='30': 'E1TEST"));
        // dump leaves SDATA out of every segment.
        assertFalse( out.contains( "SDATA"));
        // A null prefix prints as if it were empty.
        out = captureOut( () -> idoc.dump( null));
        assertTrue( out.startsWith( "IDocHeaderRecord\n----------\n"));
        assertTrue( out.contains( "\n  IDocSegmentRecord\n"));
    }

    static String captureOut( Runnable pDump) {
        PrintStream old = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Auto-flush pushes each println into the buffer, and finally restores the real stream
        // even if the dump throws.
        System.setOut( new PrintStream( buffer, true));
        try {
            pDump.run();
        } finally {
            System.setOut( old);
        }
        // Line ends are normalised so the expected strings with \n match on any platform.
        return buffer.toString().replace( "\r\n", "\n");
    }
}

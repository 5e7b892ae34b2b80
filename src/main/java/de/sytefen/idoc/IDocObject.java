package de.sytefen.idoc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Class used to handle a complete IDoc file.
 */
public class IDocObject {

    public IDocObject() {
        this.header = null;
        this.segments = new ArrayList();
    }

    /**
     * The header array must be exactly IDocHeaderRecord.LENGTH bytes, otherwise
     * IllegalArgumentException.
     */
    public IDocObject( byte[] pHeaderArray) {
        this();
        this.setHeader( pHeaderArray);
    }

    /**
     * Add a segment to this object.
     * 
     * @param pSegmentArray data
     */
    public void addSegment( byte[] pSegmentArray) {
        // Needs exactly IDocSegmentRecord.LENGTH bytes. Unlike the scan in getNextIdoc, DOCNUM is
        // not compared here.
        this.segments.add( new IDocSegmentRecord( pSegmentArray));
    }

    /**
     * Dump this idoc to System.out.
     * 
     * @param pIndent optional String for "indenting" the whole structure
     */
    public void dump( String pIndent) {

        // Requires a header. After the no-argument constructor, setHeader must be called first.
        this.header.dump( pIndent, null);

        String indentSub = new StringBuffer( pIndent == null ? "" : pIndent).append("  ").toString();
        // SDATA (1000 bytes) is left out of segment dumps.
        List listSub = Arrays.asList( new String[]{"SDATA"});
        Iterator iter = this.segments.iterator();
        while( iter.hasNext()) {
            IDocSegmentRecord segment = (IDocSegmentRecord) iter.next();
            segment.dump( indentSub, listSub);
        }
    }

    /**
     * Get the complete IDoc as one very long array.
     * 
     * @return byte[] with the header and all segments
     */
    public byte[] getByteArray() {

        // The header length plus each segment's length. With two segments this is 524 + 2 × 1063 =
        // 2650.
        int resultLength = this.header.getLength();
        Iterator iter = this.segments.iterator();
        while( iter.hasNext()) {
            IDocSegmentRecord segment = (IDocSegmentRecord) iter.next();
            resultLength += segment.getLength();
        }

        int resultOffset = 0;
        byte[] resultArray = new byte[resultLength];

        this.header.fillByteArray( resultArray, resultOffset, this.header.getLength());
        resultOffset += this.header.getLength();

        iter = this.segments.iterator();
        while( iter.hasNext()) {
            IDocSegmentRecord segment = (IDocSegmentRecord) iter.next();
            segment.fillByteArray( resultArray, resultOffset, segment.getLength());
            resultOffset += segment.getLength();
        }

        return resultArray;
    }

    /**
     * Get the header structure from this IDoc.
     * 
     * @return IDoc header
     */
    public IDocHeaderRecord getHeader() {
        // A copy, so changes to it do not affect this IDoc.
        return new IDocHeaderRecord( this.header.getByteArray());
    }

    /**
     * Scan and enter an array with IDocs.
     * 
     * @param bytes
     *            a big number of IDocs
     * @return Vector of IDocs
     * @throws Exception
     */
    public static Vector getIdocs(byte[] bytes) throws Exception {
        // Lets getNextIdoc advance the read position across calls.
        IntHolder offset = new IntHolder(0);

        Vector idocs = new Vector();
        
        // The scan stops at the first block that is not an IDoc, and any bytes after it are
        // ignored. Empty input gives an empty Vector.
        while (offset.value < bytes.length) {
            IDocObject idoc = getNextIdoc(bytes, offset);
            if (idoc != null)
                idocs.add(idoc);
            else return idocs;
        }
        return idocs;
    }

    /**
     * Get an iterator with all segments of this IDoc.
     *  
     * @return Iterator over all IDocSegmentRecord
     */
    public Iterator getSegments() {
        return this.segments.iterator();
    }

    /**
     * Set the IDoc header
     *  
     * @param pHeaderArray data
     */
    public void setHeader( byte[] pHeaderArray) {
        this.header = new IDocHeaderRecord( pHeaderArray);
    }

    private static class IntHolder {
    	
        int value;
        
        IntHolder( int pValue) {
            this.value = pValue;
        }
    }
    
    private static IDocObject getNextIdoc(byte[] bytes, IntHolder offset)
        throws IOException
    {
        // Fewer than 524 bytes remaining ends the scan.
        if (bytes.length - offset.value < IDocHeaderRecord.LENGTH)
            return null;
    
        byte[] header = new byte[IDocHeaderRecord.LENGTH];
        System.arraycopy(bytes, offset.value, header, 0, IDocHeaderRecord.LENGTH);
        // The offset moves on before the check, so a rejected 524-byte block is still consumed.
        offset.value += IDocHeaderRecord.LENGTH;
        byte[] checkArray = new byte[IDocHeaderRecord.CHECK_LENGTH];
        System.arraycopy(header, IDocHeaderRecord.CHECK_OFFSET, checkArray, 0, IDocHeaderRecord.CHECK_LENGTH);
        // UnsupportedEncodingException is an IOException, which is why this method declares
        // IOException.
        String checkString = new String(checkArray, BaseRecord.ENCODING);
        if (! IDocHeaderRecord.CHECK_STRING.equals(checkString))
        {
            return null;
        }
        IDocObject idoc = new IDocObject(header);
        byte[] segmentCheckArray = new byte[IDocSegmentRecord.CHECK_LENGTH];
        // Takes the header's DOCNUM, bytes 13 to 28.
        System.arraycopy(header, IDocHeaderRecord.SEGMENT_CHECK_OFFSET, segmentCheckArray, 0, IDocSegmentRecord.CHECK_LENGTH);
        // Segments are consumed while a full segment remains and its DOCNUM matches. The first
        // mismatch is not consumed and is read as the next header.
        while (bytes.length - offset.value >= IDocSegmentRecord.LENGTH)
        {
            byte[] segmentArray = new byte[IDocSegmentRecord.LENGTH];
            System.arraycopy(bytes, offset.value, segmentArray, 0, IDocSegmentRecord.LENGTH);
            /* segment must carry the document number of the header */
            checkArray = new byte[IDocSegmentRecord.CHECK_LENGTH];
            System.arraycopy(segmentArray, IDocSegmentRecord.CHECK_OFFSET, checkArray, 0, IDocSegmentRecord.CHECK_LENGTH);
            if (! Arrays.equals(segmentCheckArray, checkArray))
            {
                break;
            }
            offset.value += IDocSegmentRecord.LENGTH;
            idoc.addSegment(segmentArray);
        }
        return idoc;
    }

    private IDocHeaderRecord header;
    private List /*IDocSegmentRecord*/ segments;
}

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import de.sytefen.idoc.IDocObject;

/**
 * Reads the IDoc flat file named by the argument, prints how many IDocs it holds and dumps each.
 */
public class DumpIdocs {

    public static void main( String[] pArgs) throws Exception {
        Vector idocs = IDocObject.getIdocs( Files.readAllBytes( Paths.get( pArgs[0])));
        System.out.println( idocs.size() + " IDoc(s)");
        for( int i = 0; i < idocs.size(); i++) {
            ((IDocObject) idocs.get( i)).dump( "");
        }
    }
}

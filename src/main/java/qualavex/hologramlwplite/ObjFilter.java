/*
 * Accepts only file names ending in ".obj", whatever the directory.
 */
package qualavex.hologramlwplite;

import java.io.File;
import java.io.FilenameFilter;

public class ObjFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return (name.endsWith(".obj"));
    }
}

// Stand-in for the product's settings folder helper (beldetia.util.DotfileUtil).
package beldetia.util;

import java.io.File;

/**
 * Locates files in the user's settings folder, <code>.beldetia</code> in the
 * user's home.
 */
public class DotfileUtil {

    private DotfileUtil() {
    }

    /**
     * Returns the file at the given path under the settings folder.
     */
    public static File getDotFile(String path) {
        return new File(new File(System.getProperty("user.home"), ".beldetia"), path);
    }

}

/*
 * Recognizes camera raw files by file name extension alone, ignoring letter case.
 */
package unnamed;

import java.util.Locale;

/** Camera raw images, which get no thumbnail. */
public class RawImageParser
{
    private static final String[] RAW = {".nef", ".cr2", ".cr3", ".arw", ".dng", ".raf", ".orf", ".rw2", ".pef", ".srw"};

    public static boolean isRawFile(String name)
    {
        // Locale.US keeps lowercasing stable in every locale, so "IMG.NEF" matches ".nef"; a null
        // name throws NullPointerException.
        String n = name.toLowerCase(Locale.US);
        for (String ext : RAW)
            if (n.endsWith(ext))
                return true;
        return false;
    }
}

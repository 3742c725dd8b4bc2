package jalsanor.hamastars.magicvr.Utility;

/**
 * Splits a file path (either separator) into its folder and its file name.
 */
public class FileUtility {

    /** The folder of a path, without the trailing separator ("" when there is none). */
    public static String getFilePath(String path) {
        if (path == null) {
            return "";
        }
        int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        if (index < 0) {
            return "";
        }
        return path.substring(0, index);
    }

    /** The file name of a path, with its extension. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(index + 1);
    }
}

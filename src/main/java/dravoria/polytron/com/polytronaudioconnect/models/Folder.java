/*
 * Plain mutable pair of a folder's display name and its path.
 */
package dravoria.polytron.com.polytronaudioconnect.models;

public class Folder {
    public String folderName;
    public String folderPath;

    public Folder(String folderName, String folderPath) {
        this.folderName = folderName;
        this.folderPath = folderPath;
    }
}

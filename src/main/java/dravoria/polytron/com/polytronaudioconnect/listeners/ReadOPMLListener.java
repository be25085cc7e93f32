/*
 * Single callback that receives a path to an OPML document to read.
 */
package dravoria.polytron.com.polytronaudioconnect.listeners;

public interface ReadOPMLListener {
    void readOPML(String opmlPath);
}

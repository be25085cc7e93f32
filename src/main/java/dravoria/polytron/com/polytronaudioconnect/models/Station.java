/*
 * Plain record of one station entry, holding its type, display text, URL, image and subtext, all
 * public and mutable and set together by the constructor.
 */
package dravoria.polytron.com.polytronaudioconnect.models;

public class Station {
    public String type;
    public String text;
    public String URL;
    public String image;
    public String subtext;

    public Station(String type, String text, String URL, String image, String subtext){
        this.type = type;
        this.text = text;
        this.URL = URL;
        this.image = image;
        this.subtext = subtext;
    }
}

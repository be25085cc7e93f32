/*
 * Read-only holder for the fields of a pushed message: its type, category, id, title, description,
 * rules, banner and link URLs, and notification title, text and picture. No constructor or setter
 * here assigns the fields, so each getter returns null unless the fields are filled from outside
 * the class.
 */
package dravoria.polytron.com.polytronaudioconnect.models;

public class FcmModel {
    private String type;
    private String category;
    private String id;
    private String title;
    private String description;
    private String rules;
    private String banner_url;
    private String link_url;
    private String notif_title;
    private String notif_message;
    private String notif_picture;
    private String category_type;

    public String type() {return type;}

    public String id() {return id;}

    public String title() {
        return title;
    }

    public String description() {return description;}

    public String rules() {return rules;}

    public String category() {
        return category;
    }

    public String bannerUrl() {return banner_url;}

    public String linkUrl() {return link_url;}

    public String notificationTitle() {return notif_title;}

    public String notificationMessage() {return notif_message;}

    public String notificationPicture() {return notif_picture;}

    public String categoryType()  {
        return category_type;
    }
}

package dravoria.polytron.com.polytronaudioconnect.models;

/**
 * One FM station row of DBHelper's radio table: its name, its frequency in hundredths of a MHz
 * (10050 for 100.5) and its source, "ORI" for a station found by a scan or "FAV" for one the user
 * saved.
 */
public class radio {
    private String name;
    /**
     * There is no setter, so the frequency and source are fixed once the row is built.
     */
    private int freq;
    private String source;

    /**
     * The source is kept as given; callers compare it with "ORI" or "FAV".
     */
    public radio(String name, int freq, String source) {
        this.name = name;
        this.freq = freq;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFreq() {
        return freq;
    }

    public String getSource() {
        return source;
    }
}

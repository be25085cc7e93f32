/*
 * Named group of stations; the one-argument constructor leaves sectionStations null, so readers
 * must check it before iterating.
 */
package dravoria.polytron.com.polytronaudioconnect.models;

import java.util.ArrayList;

public class Section {
    public String sectionName;
    public ArrayList<Station> sectionStations;

    public Section(String sectionName){
        this.sectionName = sectionName;
    }

    public Section(String sectionName, ArrayList<Station> list){
        this.sectionName = sectionName;
        this.sectionStations = list;
    }
}

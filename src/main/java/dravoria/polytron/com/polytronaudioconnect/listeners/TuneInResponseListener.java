/*
 * Single callback that receives the list of Station objects built from a response.
 */
package dravoria.polytron.com.polytronaudioconnect.listeners;

import dravoria.polytron.com.polytronaudioconnect.models.Station;

import java.util.List;

public interface TuneInResponseListener {
    void parseResponse(List<Station> responseStationList);
}

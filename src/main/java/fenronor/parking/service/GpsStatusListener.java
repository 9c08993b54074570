/*
 * Counts every GPS status callback in MobilityService.sensorState. On a satellite status event it
 * also recounts the satellites used in the current fix and stores that count.
 */
package fenronor.parking.service;

import android.location.GpsSatellite;
import android.location.GpsStatus;

import java.util.Iterator;

class GpsStatusListener implements GpsStatus.Listener {
   final MobilityService service;

   GpsStatusListener(MobilityService service) {
      this.service = service;
   }

   /**
    * Every status event is counted, but the satellite count is refreshed only on a satellite status
    * event.
    */
   @Override
   public void onGpsStatusChanged(int eventType) {
      MobilityService.sensorState.gpsStatusEvents = MobilityService.sensorState.gpsStatusEvents + 1;
      if (eventType == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
         int inFix = 0;
         // This line needs sensorState.locationManager to be set before the listener receives
         // events. Passing null asks getGpsStatus for a new GpsStatus object instead of filling an
         // existing one.
         Iterator<GpsSatellite> satellites = MobilityService.sensorState.locationManager.getGpsStatus(null).getSatellites()
             .iterator();
         while (satellites.hasNext()) {
            GpsSatellite satellite = satellites.next();
            if (satellite.usedInFix()) {
               inFix++;
            }
         }
         // The count is stored only after the loop finishes, so readers never see a partial tally.
         MobilityService.sensorState.satellitesInFix = inFix;
      }
   }
}

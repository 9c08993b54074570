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
    * Every status event is counted, but the satellite count is refreshed only on event 4
    * (satellite status).
    */
   @Override
   public void onGpsStatusChanged(int eventType) {
      MobilityService.sensorState.gpsStatusEvents = MobilityService.sensorState.gpsStatusEvents + 1;
      if (eventType == 4) {
         int k = 0;
         // Passing null makes getGpsStatus allocate a new status object on each call.
         Iterator localIterator = MobilityService.sensorState.locationManager.getGpsStatus(null).getSatellites()
             .iterator();
         while (localIterator.hasNext()) {
            GpsSatellite localGpsSatellite = (GpsSatellite) localIterator.next();
            if (localGpsSatellite.usedInFix()) {
               k++;
            }
         }
         // Counts only satellites used in the current fix, not all satellites in view.
         MobilityService.sensorState.satellitesInFix = k;
      }
   }
}

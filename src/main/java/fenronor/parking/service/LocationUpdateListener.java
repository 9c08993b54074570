/*
 * Copies each usable location fix into MobilityService's static sensorState and wakes the main
 * loop with code 7. The three provider callbacks do nothing. The time spent handling each fix is
 * added to batteryState.totalNanos except when the battery status is 0 or 3.
 */
package fenronor.parking.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;

class LocationUpdateListener implements LocationListener {
   final MobilityService service;

   LocationUpdateListener(MobilityService service) {
      this.service = service;
   }

   @Override
   public void onLocationChanged(Location location) {
      long nanoTime = System.nanoTime();
      // A fix whose latitude or longitude is exactly 0.0 or NaN is dropped entirely: no field is
      // updated and the loop is not started. The battery accounting below still runs.
      if (location.getLatitude() != 0.0 && location.getLongitude() != 0.0 && !Double.isNaN(location.getLatitude()) && !Double.isNaN(location.getLongitude())) {
         MobilityService.sensorState.latitude = location.getLatitude();
         MobilityService.sensorState.longitude = location.getLongitude();
         MobilityService.sensorState.speed = location.getSpeed();
         // Bearing, altitude and accuracy are reset to 0 first, so a fix that lacks one of them
         // does not carry over the previous fix's value.
         MobilityService.sensorState.bearing = 0.0f;
         MobilityService.sensorState.altitude = 0.0;
         MobilityService.sensorState.accuracy = 0.0f;
         if (location.hasBearing()) {
            MobilityService.sensorState.bearing = location.getBearing();
         }
         if (location.hasAltitude()) {
            MobilityService.sensorState.altitude = location.getAltitude();
         }
         if (location.hasAccuracy()) {
            MobilityService.sensorState.accuracy = location.getAccuracy();
         }
         // The time is stored as elapsedRealtime, milliseconds since boot and not wall-clock time,
         // so anything compared with it must also use elapsedRealtime.
         MobilityService.sensorState.locationTime = SystemClock.elapsedRealtime();
         MobilityService.startMainLoop(7);
      }
      if (MobilityService.batteryState.status != 0 && MobilityService.batteryState.status != 3) {
         MobilityService.batteryState.totalNanos += System.nanoTime() - nanoTime;
      }
   }

   @Override
   public void onProviderDisabled(String provider) {
   }

   @Override
   public void onProviderEnabled(String provider) {
   }

   @Override
   public void onStatusChanged(String provider, int status, Bundle extras) {
   }
}

/*
 * Counts every location update, keeps each non-null location in detectionState.lastLocation and
 * wakes the main loop with code 8. Handling time is charged to batteryState.totalNanos unless the
 * status is 0 or 3. The provider and status callbacks do nothing.
 */
package fenronor.parking.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class NetworkLocationListener implements LocationListener
{
  final MobilityService service;

  NetworkLocationListener(MobilityService service)
  {
    this.service = service;
  }

  @Override
  public void onLocationChanged(Location location)
  {
    long nanoTime = System.nanoTime();
    // Incremented even when location is null.
    MobilityService.serviceState.locationUpdateCount = (1 + MobilityService.serviceState.locationUpdateCount);
	if (location != null)
    {
      MobilityService.detectionState.lastLocation = location;
      MobilityService.startMainLoop(8);
    }
    if ((MobilityService.batteryState.status != 0) && (MobilityService.batteryState.status != 3))
      MobilityService.batteryState.totalNanos += System.nanoTime() - nanoTime;
  }

  @Override
  public void onProviderDisabled(String provider)
  {
  }

  @Override
  public void onProviderEnabled(String provider)
  {
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras)
  {
  }
}

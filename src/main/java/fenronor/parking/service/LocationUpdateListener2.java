package fenronor.parking.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Location callback that stores the newest fix and wakes the main loop.
 */
class LocationUpdateListener2 implements LocationListener
{
  final MobilityService service;

  LocationUpdateListener2(MobilityService paramMobilityService)
  {
    service = paramMobilityService;
  }

  @Override
  public void onLocationChanged(Location paramLocation)
  {
    long l = System.nanoTime();
    // Counts every callback, including null locations.
    MobilityService.serviceState.locationUpdateCount = (1 + MobilityService.serviceState.locationUpdateCount);
	if (paramLocation != null)
    {
      MobilityService.detectionState.lastLocation = paramLocation;
      // Loop is only kicked when there is a fix to process.
      MobilityService.startMainLoop(8);
    }
    // Callback time is only accumulated outside modes 0 and 3.
    if ((MobilityService.batteryState.status != 0) && (MobilityService.batteryState.status != 3))
      MobilityService.batteryState.totalNanos += System.nanoTime() - l;
  }

  @Override
  public void onProviderDisabled(String paramString)
  {
  }

  @Override
  public void onProviderEnabled(String paramString)
  {
  }

  @Override
  public void onStatusChanged(String paramString, int paramInt, Bundle paramBundle)
  {
  }
}

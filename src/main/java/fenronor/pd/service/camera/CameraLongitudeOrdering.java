/*
 * Orders SpeedCamera objects by ascending mLongitude through the raw Comparator interface; both
 * arguments are cast, so passing another type throws ClassCastException.
 */
package fenronor.pd.service.camera;

import java.util.Comparator;

class CameraLongitudeOrdering implements Comparator {

	final CamerasDataBase database;
	CameraLongitudeOrdering(CamerasDataBase cdb) {
		this.database = cdb;
	}
	
	@Override
	public int compare(Object object1, Object object2) {
		return compareByLongitude((SpeedCamera) object1, (SpeedCamera) object2);		
	}
	
	public int compareByLongitude(SpeedCamera object1, SpeedCamera object2) {
		// Equal longitudes, and any NaN, fail both tests and give 0.
		if (object1.mLongitude < object2.mLongitude)
			return -1;
		else
			if (object2.mLongitude < object1.mLongitude)
				return 1;
			else
				return 0;
	}


	
}

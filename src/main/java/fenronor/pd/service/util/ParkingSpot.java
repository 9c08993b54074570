package fenronor.pd.service.util;

import java.sql.Timestamp;

/**
 * A parking spot and its latest parking time.
 */
public class ParkingSpot
{
	/**
	 * The constructor keeps the given Point itself, so a change to it shows through every holder.
	 */
	public Point point;
	public Timestamp recentParking;

	public ParkingSpot(Point point, Timestamp recentParking)
	{
		this.point = point;
		this.recentParking = recentParking;
	}
}

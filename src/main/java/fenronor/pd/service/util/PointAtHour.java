package fenronor.pd.service.util;

/**
 * A predicted point and the hour offset from now at which it was found, -1 when it was added
 * from the ranking.
 */
public class PointAtHour
{
	public Point point;
	/**
	 * -1 marks a point added from the ranking rather than found at an hour.
	 */
	public int hour;

	public PointAtHour(Point point, int hour)
	{
		this.point = point;
		this.hour = hour;
	}
}

/*
 * Holds a latitude and longitude in degrees, as public fields and through getters.
 */
package fenronor.pd.service.util;

/**
 * A geographic point in degrees.
 */
public class Point
{
	public double Lat;
	public double Long;

	public Point(double lat, double lon)
	{
		Lat = lat;
		Long = lon;
	}

	public double getLat()
	{
		return Lat;
	}

	public double getLon()
	{
		return Long;
	}
}

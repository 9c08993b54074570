package fenronor.pd.service.util;

/**
 * A predicted point, how it was chosen (see DestinationPrediction.getClosePredictedDestination),
 * its grade, and the point it was chosen over, if any.
 */
public class PointAndOrig
{
	public Point point;
	public int orig;
	public int grade;
	/**
	 * Stays null when the point was not chosen over another.
	 */
	public Point origPoint;

	public PointAndOrig(Point point, int orig, int grade, Point origPoint)
	{
		this.point = point;
		// Stored as given; this class checks neither orig nor grade.
		this.orig = orig;
		this.grade = grade;
		this.origPoint = origPoint;
	}
}

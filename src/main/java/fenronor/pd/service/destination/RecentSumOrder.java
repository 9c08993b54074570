package fenronor.pd.service.destination;

import java.util.Comparator;

/**
 * Sorts the most recently parked first, and equally recent ones in descending order of their
 * total count.
 */
final class RecentSumOrder implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
	DestinationHistogram e1 = (DestinationHistogram) o1;
	DestinationHistogram e2 = (DestinationHistogram) o2;
	// Arguments are swapped so the later timestamp sorts first.
	int recency = e2.getRecentParkingEvent().compareTo(e1.getRecentParkingEvent());
	// Ties fall to the larger total count.
	return recency != 0 ? recency : Integer.compare(e2.histogramSum(), e1.histogramSum());
    }
}

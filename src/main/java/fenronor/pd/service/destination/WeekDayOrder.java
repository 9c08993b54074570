package fenronor.pd.service.destination;

import java.util.Comparator;

/**
 * Sorts in descending order of weekday count over all hours. Equal sums compare as 0, so List.sort keeps their
 * existing order.
 */
final class WeekDayOrder implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
	// Hours 0..23 cover the whole day, so only the weekday restriction narrows the sum.
	return Integer.compare(((DestinationHistogram) o2).histogramWeekDaySum(0, 23), ((DestinationHistogram) o1).histogramWeekDaySum(0, 23));
    }
}

package fenronor.pd.service.destination;

import java.util.Comparator;

/**
 * Sorts in descending order of weekday count over hours 5..11. Equal sums compare as 0, so List.sort keeps their
 * existing order.
 */
final class WeekDayMorningOrder implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
	// Hours 5 and 11 are passed as the bounds; swapped operands put larger morning counts first.
	return Integer.compare(((DestinationHistogram) o2).histogramWeekDaySum(5, 11), ((DestinationHistogram) o1).histogramWeekDaySum(5, 11));
    }
}

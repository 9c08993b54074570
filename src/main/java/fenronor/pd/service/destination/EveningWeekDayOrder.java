/*
 * Comparator ordering histograms by descending weekday event sum over hours 12 to 23; equal sums
 * compare as 0, so a stable sort keeps their prior order.
 */
package fenronor.pd.service.destination;

import java.util.Comparator;

final class EveningWeekDayOrder implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
	return compareEvening((DestinationHistogram) o1, (DestinationHistogram) o2);
    }

    public int compareEvening(DestinationHistogram e1, DestinationHistogram e2) {
	if (e1.histogramWeekDaySum(12, 23) > e2
		.histogramWeekDaySum(12, 23)) {
	    return -1;
	} else if (e1.histogramWeekDaySum(12, 23) < e2
		.histogramWeekDaySum(12, 23)) {
	    return 1;
	}
	return 0;
    }
}

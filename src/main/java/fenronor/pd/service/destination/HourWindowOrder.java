/*
 * Comparator ordering histograms by descending weekday event sum between startHour and endHour,
 * fixed at construction. DestinationPrediction builds it with wrapped hours, e.g. 8 and 11 at hour
 * 9; equal sums give 0.
 */
package fenronor.pd.service.destination;

import java.util.Comparator;

final class HourWindowOrder implements Comparator {
	
	final int startHour;
	final int endHour;
	
	HourWindowOrder(int startHour,int endHour) {
		this.startHour=startHour;
		this.endHour=endHour;
	}
	
    @Override
    public int compare(Object o1, Object o2) {
	return compareWindow((DestinationHistogram) o1, (DestinationHistogram) o2);
    }

    public int compareWindow(DestinationHistogram e1, DestinationHistogram e2) {
	if (e1.histogramWeekDaySum(startHour, endHour) > e2
		.histogramWeekDaySum(startHour, endHour)) {
	    return -1;
	} else if (e1.histogramWeekDaySum(startHour, endHour) < e2
		.histogramWeekDaySum(startHour, endHour)) {
	    return 1;
	}
	return 0;
    }
}

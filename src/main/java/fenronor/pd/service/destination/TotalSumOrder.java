package fenronor.pd.service.destination;

import java.util.Comparator;

/**
 * Sorts in descending order of total count. Equal sums compare as 0, so List.sort keeps their
 * existing order.
 */
final class TotalSumOrder implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
	// Swapped operands give descending order; Integer.compare avoids overflow from subtracting
	// sums.
	return Integer.compare(((DestinationHistogram) o2).histogramSum(), ((DestinationHistogram) o1).histogramSum());
    }
}

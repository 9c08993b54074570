package fenronor.pd.service.destination;

import java.util.Comparator;

/**
 * Sorts in descending order of the count over the week slots first..last, wrapping past the end
 * of the week.
 */
final class SpanOrder implements Comparator {
	final int first;
	final int last;

	SpanOrder(int first, int last) {
		this.first = first;
		this.last = last;
	}

    @Override
    public int compare(Object o1, Object o2) {
	// Swapped operands give descending order; the slot range is fixed at construction.
	return Integer.compare(((DestinationHistogram) o2).histogramSum(first, last),
		((DestinationHistogram) o1).histogramSum(first, last));
    }
}

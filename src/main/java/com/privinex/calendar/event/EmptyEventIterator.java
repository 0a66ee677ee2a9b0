package com.privinex.calendar.event;

import java.util.NoSuchElementException;

/**
 * An iterator over no records, for when no calendar source could be read. close() has nothing to
 * release.
 */
public class EmptyEventIterator implements ClosableScheduleIterator {

	@Override
	public boolean hasNext() {
		return false;
	}

	@Override
	public EventRecord next() {
		throw new NoSuchElementException();
	}

	public void remove() {
		throw new UnsupportedOperationException("remove is not supported");
	}

	@Override
	public void close() {
	}
}

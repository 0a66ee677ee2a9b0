/*
 * Iterator over event records that must be closed to release its resource.
 */
package com.privinex.calendar.event;

import java.io.Closeable;
import java.util.Iterator;

public interface ClosableScheduleIterator extends Iterator<EventRecord>, Closeable {
}

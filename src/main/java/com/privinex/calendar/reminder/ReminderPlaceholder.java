/*
 * Declares an empty public class with no members or behavior.
 */
package com.privinex.calendar.reminder;

public class ReminderPlaceholder {
}

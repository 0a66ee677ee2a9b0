/*
 * Empty base class. MonthWidgetBuilder extends it but inherits no members from it.
 */
package com.privinex.calendar.widget;

public class WidgetBase {
}

package com.privinex.calendar;

/* synthetic */ class CalendarWidgetMonthLoader$1
{
}

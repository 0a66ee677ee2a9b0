/*
 * Rebuilds the app's pending alarms whenever the service handles an intent. onHandleIntent loads
 * Settings2 into a field that scheduleAlarmFor reads later, so that field must be set before
 * resetAlarms runs. If loading returns null, nothing is scheduled. resetAlarms passes every record
 * from Schedules.findAlarmSchedules to scheduleAlarmFor, which books at most one AlarmScheduler
 * alarm per event. The daily and next-reminder alarms are then re-armed through AlarmReceiver's
 * static helpers.
 */
package com.privinex.calendar.alarm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.privinex.calendar.Settings2;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.event.ClosableScheduleIterator;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class AlarmReSetService extends IntentService {
	/**
	 * Set in onHandleIntent and read by scheduleAlarmFor; it stays null until the first intent is
	 * handled.
	 */
	Settings2 settings = null;

    public AlarmReSetService() {
        super("AlarmReSetService");
    }

    public AlarmReSetService(String name) {
		super(name);
	}

    @Override
    protected void onHandleIntent(Intent intent) {
    	settings = Settings2.load(this);
		if(settings!=null){
	     	resetAlarms(this);
	     	AlarmReceiver.scheduleDailyAlarm(this);
	     	AlarmReceiver.scheduleNextReminder(this);
		}
    }
    
    /**
     * スケジュールにもとづいてアラームを登録する
     * 
     */
    private void scheduleAlarmFor(EventRecord er, Context context) {
    	// Only events with a positive id that are marked as reminders qualify, and only while the
    	// stored lead time is zero or more.
    	if (er.getEventId()>0 && er.isReminder()
    			&& (settings.getAlarmMilliseconds()>=0)) {
    		// The alarm fires the lead time before the start; for example, a 10:00 start with a
    		// 600000 ms lead gives 09:50.
    		Date startDateAdvanced = new Date(er.getStartCalendar().getTimeInMillis()-settings.getAlarmMilliseconds());
    		Date now = new Date();
    		// Fire times at or before now are not booked at all.
    		if (startDateAdvanced.after(now)) {
    			// The text puts the start time before the title, for example "9:05 Meeting";
    			// minutes are zero-padded and hours are not.
    			String title = String.format("%d:%02d %s",
    					er.getStartCalendar().get(Calendar.HOUR_OF_DAY),
    					er.getStartCalendar().get(Calendar.MINUTE),
    					er.getTitle());
    			AlarmScheduler sched = new AlarmScheduler(context);
				// The event id, narrowed to int, is the alarm's key. The last argument, -1, is the
				// alarm_width value that AlarmReceiver.onReceive handles as an event alarm.
				int hash = (int) er.getEventId();
				sched.scheduleAlarm(hash, startDateAdvanced, title, -1);
			}
    	}
    }

    /**
     * スケジュールにもとづいてアラームを登録する
     * 
     */
    private void resetAlarms(Context context) {
		ClosableScheduleIterator csi = Schedules.findAlarmSchedules(context);
		if(csi!=null){
			try{
				while(csi.hasNext()){
					EventRecord er = csi.next();
					scheduleAlarmFor(er, context);
			    }
			}catch(Exception exp){
				FlurryWrapper.logError("AlarmReSetService", "resetAlarms", exp);
				exp.printStackTrace();
			}finally{
				// The iterator is closed whether the loop finishes or throws; a failure to close
				// is only logged.
				try {
					csi.close();
				} catch (IOException exp) {
					FlurryWrapper.logError("AlarmReSetService", "resetAlarms", exp);
					exp.printStackTrace();
				}
			}
		}}
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

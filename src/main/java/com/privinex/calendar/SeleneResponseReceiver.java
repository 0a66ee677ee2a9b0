/*
 * Turns an "action_put_selene_response" broadcast into a long toast chosen by the error-code
 * extra. Any other action, or a broadcast without extras, shows nothing.
 */
package com.privinex.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

class SeleneResponseReceiver
  extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    try
    {
      if ("action_put_selene_response".equals(intent.getAction()))
      {
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
          // A missing code reads as -1 and falls to the last branch. Code 1 shows the OK message,
          // 0 the cancel message, and any other value the failure message.
          int i = extras.getInt("PetattoToSeleneErrorCode", -1);
          if (i == 1) {
            Toast.makeText(context, context.getString(R.string.selene_dialog_check_ok), Toast.LENGTH_LONG).show();
          } else if (i == 0) {
            Toast.makeText(context, context.getString(R.string.selene_dialog_check_cancel), Toast.LENGTH_LONG).show();
          } else {
            Toast.makeText(context, context.getString(R.string.selene_dialog_check_ng), Toast.LENGTH_LONG).show();
          }
        }
      }
      return;
    }
    catch (Exception e)
    {
      // Any exception is printed and swallowed so that it does not escape onReceive.
      e.printStackTrace();
    }
  }
}

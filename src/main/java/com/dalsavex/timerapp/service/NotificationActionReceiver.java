/*
 * Turns notification button broadcasts into commands for the timer and stopwatch services. Each of
 * seven known actions starts TimerService or StopwatchService with the same action string and
 * is_from_notification set to true. Any other action is ignored.
 */
package com.dalsavex.timerapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalsavex.timerapp.LApplication;

public class NotificationActionReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null action makes this String switch throw NullPointerException, because the switch
        // calls hashCode on it.
        switch(intent.getAction())
        {
            case "action_timer_start":
            {
                // Each case builds a new explicit intent through the application instance; only
                // the action is carried over, not the incoming intent's extras.
                Intent timerIntent = new Intent(LApplication.instance, TimerService.class);
                timerIntent.setAction("action_timer_start");
                timerIntent.putExtra("is_from_notification", true);
                LApplication.instance.startService(timerIntent);


                break;
            }
            // Timer actions cover start, pause and reset; there is no timer lap case.
            case "action_timer_pause":
            {
                Intent timerIntent = new Intent(LApplication.instance, TimerService.class);
                timerIntent.setAction("action_timer_pause");
                timerIntent.putExtra("is_from_notification", true);
                LApplication.instance.startService(timerIntent);

                break;
            }
            case "action_timer_reset":
            {
                Intent timerIntent = new Intent(LApplication.instance, TimerService.class);
                timerIntent.setAction("action_timer_reset");
                timerIntent.putExtra("is_from_notification", true);
                LApplication.instance.startService(timerIntent);

                break;
            }

            // Stopwatch actions add lap to start, pause and reset.
            case "action_stopwatch_start":
            {
                Intent stopwatchIntent = new Intent(LApplication.instance, StopwatchService.class);
                stopwatchIntent.setAction("action_stopwatch_start");
                stopwatchIntent.putExtra("is_from_notification", true);
                LApplication.instance.startService(stopwatchIntent);

                break;
            }

            case "action_stopwatch_pause":
            {
                Intent stopwatchIntent = new Intent(LApplication.instance, StopwatchService.class);
                stopwatchIntent.setAction("action_stopwatch_pause");
                stopwatchIntent.putExtra("is_from_notification", true);
                LApplication.instance.startService(stopwatchIntent);

                break;
            }
            case "action_stopwatch_lap":
            {
                Intent stopwatchIntent = new Intent(LApplication.instance, StopwatchService.class);
                stopwatchIntent.setAction("action_stopwatch_lap");
                stopwatchIntent.putExtra("is_from_notification", true);
                LApplication.instance.startService(stopwatchIntent);

                break;
            }
            case "action_stopwatch_reset":
            {
                Intent stopwatchIntent = new Intent(LApplication.instance, StopwatchService.class);
                stopwatchIntent.setAction("action_stopwatch_reset");
                stopwatchIntent.putExtra("is_from_notification", true);
                LApplication.instance.startService(stopwatchIntent);

                break;
            }

            // Unknown actions do nothing.
            default:break;
        }
    }
}

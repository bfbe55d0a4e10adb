/*
 * Handles uncaught exceptions in one of two modes fixed at construction. Mode 0 logs the crash and
 * schedules MainActivity to relaunch about two seconds later through AlarmManager. It then
 * finishes the target activity and ends the process. Any other mode forwards the error to the
 * target handler; a drawable-related Resources.NotFoundException is first rewrapped with a hint
 * about vector resources. The target's required type depends on the mode: an Activity for mode 0,
 * an UncaughtExceptionHandler otherwise, or the cast throws ClassCastException.
 */
package listeners;

import support.PermissionUtils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import app.altevo.vltk1m.main.MainActivity;
import app.altevo.vltk1m.main.VL1MAlteVoApplication;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	public final int mode;
	public final Object target;

	public CrashHandler(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable error) {
		switch (mode) {
			case 0:
				Context baseContext = VL1MAlteVoApplication.instance.getBaseContext();
				error.printStackTrace();
				PermissionUtils.appendLog(baseContext, "App AlteVo bị crash");
				// Restart MainActivity
				Activity activity = (Activity) target;
				Intent intent = new Intent(activity, MainActivity.class);
				// Clearing the task makes the relaunch start a fresh MainActivity rather than
				// resume the crashed stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(VL1MAlteVoApplication.instance.getBaseContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
				AlarmManager alarmManager = (AlarmManager) VL1MAlteVoApplication.instance.getBaseContext().getSystemService(Context.ALARM_SERVICE);
				// RTC does not wake the device, so if it is asleep the relaunch waits until it
				// next wakes.
				alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, pendingIntent);
				activity.finish();
				// The alarm is held by the system, so it still fires after this process exits with
				// status 2.
				System.exit(2);
				break;
			default:// avoidBadDrawableResCrash
				if(error instanceof Resources.NotFoundException) {
					String message = error.getMessage();
					// A null message skips the wrapping, and the original error is forwarded
					// unchanged.
					if(message != null && (message.contains("drawable") || message.contains("Drawable"))) {
						Throwable ex = new Resources.NotFoundException(error.getMessage() + ". If the resource you are trying to use is a vector resource, you may be referencing it in an unsupported way. See AppCompatDelegate.setCompatVectorFromResourcesEnabled() for more info.");
						ex.initCause(error.getCause());
						// Copying the cause and stack trace keeps the report pointing at the
						// original throw site.
						ex.setStackTrace(error.getStackTrace());
						((Thread.UncaughtExceptionHandler) target).uncaughtException(thread, ex);
						// Returning here stops the unwrapped error from also being forwarded
						// below.
						return;
					}
				}
				((Thread.UncaughtExceptionHandler) target).uncaughtException(thread, error);
				break;
		}
	}
}

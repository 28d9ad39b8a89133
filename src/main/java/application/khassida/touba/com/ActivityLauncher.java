/*
 * Starts screens of the app by class name. launchActivityByName resolves a name relative to the
 * caller's package. An Activity subclass is opened through startActivityIntent, which calls
 * ActivityHooks.beforeLaunch and then hands ActivityHooks.launch a StartActivityRunnable. Any
 * other class is instantiated, and its methods named runIntent are called with the caller.
 */
package application.khassida.touba.com;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    
    public static void startActivityIntent(final Activity activity, final Intent activityIntent) {
        ActivityHooks.beforeLaunch();
        ActivityHooks.launch(activity, new StartActivityRunnable(activity, activityIntent));
        
    }
    
    public static void launchActivityByName(final Activity callerActivity, final String activity, final String caption) {
        
        Class<?> activityClass;
        Intent activityIntent;
        Method[] activityMethods;
        int methodCount;
        int methodIndex;
        Method method;

        activityClass = null;
        activityIntent = null;
        activityMethods = null;
        // The name is the caller's package name, a dot, then the given name: package p and name X
        // give p.X, so the given name must be relative to that package.
        final String activityName = callerActivity.getPackageName() + "." + activity;

        try {
            activityClass = Class.forName(activityName);
            if (Activity.class.isAssignableFrom(activityClass)) {
                activityIntent = new Intent(callerActivity, activityClass);
                // FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an instance of the target already in
                // the task and close the activities above it, rather than stacking a new copy.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityIntent(callerActivity, activityIntent);
            } else {
                // Not an activity: instantiate it and call its runIntent method instead
                Object tabActivity = activityClass.newInstance();
                // getDeclaredMethods lists only methods declared on this class itself, so a
                // runIntent inherited from a superclass is not found.
                activityMethods = activityClass.getDeclaredMethods();
                for (methodIndex = 0, methodCount = activityMethods.length; methodIndex < methodCount; methodIndex++) {
                    method = activityMethods[methodIndex];
                    if (method.getName().equals("runIntent")) {
                        try {
                            // An exception thrown inside runIntent is swallowed and the scan goes
                            // on; an IllegalAccessException instead ends the method through the
                            // outer catch.
                            method.invoke(tabActivity, callerActivity);
                        } catch (InvocationTargetException e) {
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            String str = "Unknown class '" + activityName + "' for '" + caption + "' activity.";
        } catch (InstantiationException | IllegalAccessException e) {
        }
    }
}

package com.telbelor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import logging.ErrorLogger;

/**
 * Holds the observers for one id. Each observer is a Notification naming the target object
 * (poster) and the name of its handler method.
 */
public class NotificationCenter$MyObservable
{
    final NotificationCenter notificationCenter;

    List notificationListObservers;

    public NotificationCenter$MyObservable(final NotificationCenter outerInstance)
    {
        notificationCenter = outerInstance;
        notificationListObservers = new ArrayList();
    }

    public void addObserver(NotificationCenter$Notification notification)
    {
        // Null is rejected before taking the lock, so the list never holds null entries.
        if(notification == null)
            throw new NullPointerException("notification == null");

        synchronized(this)
        {
            // contains uses equals, so duplicate registrations are dropped.
            if(!notificationListObservers.contains(notification))
                notificationListObservers.add(notification);
        }
    }

    public int countObservers()
    {
        return notificationListObservers.size();
    }

    synchronized public void deleteObserver(NotificationCenter$Notification notification)
    {
        notificationListObservers.remove(notification);
    }

    synchronized public void deleteObservers()
    {
        notificationListObservers.clear();
    }

    public void notifyObservers(NotificationCenter$Notification notification)
    {
        int size = 0;
        // Takes a snapshot under the lock so handlers can add or remove observers during delivery
        // without a ConcurrentModificationException. Observers removed mid-round still receive
        // this notification.
        NotificationCenter$Notification[] arrays = null;
        synchronized(this)
        {
            size = notificationListObservers.size();
            arrays = new NotificationCenter$Notification[size];
            notificationListObservers.toArray(arrays);
        }
        for( int i = 0; i < size; i++) {
            NotificationCenter$Notification notificationSend = arrays[i];

            Method method = null;
            // look up the observer's handler by name, taking the notification as its only argument
            try {
                // The handler must be public, since getMethod only sees public methods, including
                // inherited ones. It must take exactly one parameter of the notification's runtime
                // class; otherwise the lookup failure is logged and that observer is skipped.
                method = notificationSend.getPoster().getClass().getMethod(notificationSend.getFunctionName(), notification.getClass());
            } catch (SecurityException ex) {
                ErrorLogger.logError("getMethod:", (ex.getMessage() == null ? "getMethod failed!" : ex.getMessage()), "NotificationCenter");
            } catch (NoSuchMethodException ex) {
                ErrorLogger.logError("getMethod:", (ex.getMessage() == null ? "getMethod failed!" : ex.getMessage()), "NotificationCenter");
            }

            if(method == null)
                continue;

            try {
                // Exceptions thrown by a handler arrive wrapped in InvocationTargetException and
                // are logged, so one failing observer does not stop the rest.
                method.invoke(notificationSend.getPoster(), notification);
            } catch (IllegalArgumentException ex) {
                ErrorLogger.logError("method.invoke:", (ex.getMessage() == null ? "method.invoke failed!" : ex.getMessage()), "NotificationCenter");
            } catch (IllegalAccessException ex) {
                ErrorLogger.logError("method.invoke:", (ex.getMessage() == null ? "method.invoke failed!" : ex.getMessage()), "NotificationCenter");
            } catch (InvocationTargetException ex) {
                ErrorLogger.logError("method.invoke:", (ex.getMessage() == null ? "method.invoke failed!" : ex.getMessage()), "NotificationCenter");
            }
        }
    }
}

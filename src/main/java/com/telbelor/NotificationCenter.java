package com.telbelor;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import logging.ErrorLogger;

/**
 * A process-wide registry that maps each notification id to its observers. Delivery always happens
 * on the main thread.
 */
public class NotificationCenter
{
    private static final String TAG = "NotificationCenter";

    private static NotificationCenter instance;

    /**
     * Keys are NotificationID values, each mapped to one MyObservable.
     */
    HashMap observables = new HashMap();

    public void removeObserver(Notification notification )
    {
        Collection<MyObservable> listObservables = this.observables.values();

        for( MyObservable observable : listObservables )
            if(observable != null)
                observable.deleteObserver(notification);
    }

    /**
     * Builds a probe notification and removes matching entries. Only entries equal to this probe
     * under Notification.equals are removed.
     */
    public void removeObserver(Object poster )
    {
        Notification notification = new Notification(this, poster);

        MyObservable observable = (MyObservable)this.observables.get(poster);
        if(observable != null)
            observable.deleteObserver(notification);
    }

    private NotificationCenter()
    {
    }

    /**
     * Synchronized so that two threads cannot create separate instances.
     */
    synchronized public static NotificationCenter sharedInstance()
    {
        if(instance == null)
            instance = new NotificationCenter();

        return instance;
    }

    /**
     * A registration equal to an existing one is ignored by MyObservable.addObserver.
     */
    public void addObserver( Object observer, String functionName, NotificationID id, Object info )
    {
        Notification notification = new Notification(this, observer, functionName, id, info);

        MyObservable observable = (MyObservable)this.observables.get(id);
        if(observable == null) {
            observable = new MyObservable(this);

            observables.put(id, observable);
        }

        if(observable != null)
            observable.addObserver(notification);
    }

    /**
     * If the id has no observers, nothing is posted. Otherwise delivery is queued on the main
     * looper, so it runs after this call returns, even when called from the main thread.
     */
    public void postNotification(NotificationID id, Object info)
    {
        MyObservable observable = (MyObservable)this.observables.get(id);

        if(observable != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Notification notification = new Notification(NotificationCenter.this, id, info);

                    observable.notifyObservers( notification );
                }
            });
    }

    /**
     * The ids NotificationCenter delivers by.
     */
    public enum NotificationID
    {
        NotificationBillingInitSucceeded,
        NotificationBillingInitFailed,
        ColdStart,
        WarmStart,
        BrandingComplete,
        MainMenu,
        PushNotificationPayload,
        PurchaseProductCompleted
    }

    /**
     * One entry of NotificationCenter: as a registration it names the observer (poster) and its
     * handler method; as a delivery it carries the id and the posted info. Two entries are equal when
     * they name the same observer object, so one observer is listed once per id.
     */
    public static class Notification
    {
        final NotificationCenter notificationCenter;

        private Object poster = null;
        private String functionName = null;
        private NotificationID id = null;
        private Object info = null;

        /**
         * A removal probe: only the observer is set.
         */
        public Notification(NotificationCenter center, Object poster)
        {
            this.notificationCenter = center;
            this.poster = poster;
        }

        /**
         * A registration: poster.functionName(Notification) handles id.
         */
        public Notification(NotificationCenter center, Object poster, String functionName, NotificationID id, Object info)
        {
            this.notificationCenter = center;
            this.poster = poster;
            this.functionName = functionName;
            this.id = id;
            this.info = info;
        }

        /**
         * A delivery of id with its info.
         */
        public Notification(NotificationCenter center, NotificationID id, Object info)
        {
            this.notificationCenter = center;
            this.id = id;
            this.info = info;
        }

        public Object getPoster()
        {
            return poster;
        }

        public String getFunctionName()
        {
            return functionName;
        }

        public Object getInfo()
        {
            return info;
        }

        @Override
        public boolean equals(Object other)
        {
            if (!(other instanceof Notification))
                return false;

            return poster == ((Notification) other).poster;
        }

        @Override
        public int hashCode()
        {
            return System.identityHashCode(poster);
        }
    }

    /**
     * Holds the observers for one id. Each observer is a Notification naming the target object
     * (poster) and the name of its handler method.
     */
    public static class MyObservable
    {
        final NotificationCenter notificationCenter;

        List notificationListObservers;

        public MyObservable(final NotificationCenter center)
        {
            notificationCenter = center;
            notificationListObservers = new ArrayList();
        }

        public void addObserver(Notification notification)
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

        synchronized public void deleteObserver(Notification notification)
        {
            notificationListObservers.remove(notification);
        }

        synchronized public void deleteObservers()
        {
            notificationListObservers.clear();
        }

        public void notifyObservers(Notification notification)
        {
            int size = 0;
            // Takes a snapshot under the lock so handlers can add or remove observers during delivery
            // without a ConcurrentModificationException. Observers removed mid-round still receive
            // this notification.
            Notification[] arrays = null;
            synchronized(this)
            {
                size = notificationListObservers.size();
                arrays = new Notification[size];
                notificationListObservers.toArray(arrays);
            }
            for( int i = 0; i < size; i++) {
                Notification notificationSend = arrays[i];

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
}

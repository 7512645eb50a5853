package com.telbelor;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.HashMap;

/**
 * A process-wide registry that maps each notification id to its observers. Delivery always happens
 * on the main thread.
 */
public class NotificationCenter
{
    private static final String TAG = "NotificationCenter";

    private static NotificationCenter instance;

    /**
     * Keys are NotificationCenter$NotificationID values, each mapped to one MyObservable.
     */
    HashMap observables = new HashMap();

    public void removeObserver(NotificationCenter$Notification notification )
    {
        Collection<NotificationCenter$MyObservable> listObservables = this.observables.values();

        for( NotificationCenter$MyObservable observable : listObservables )
            if(observable != null)
                observable.deleteObserver(notification);
    }

    /**
     * Builds a probe notification and removes matching entries. Only entries equal to this probe
     * under NotificationCenter$Notification.equals are removed.
     */
    public void removeObserver(Object poster )
    {
        NotificationCenter$Notification notification = new NotificationCenter$Notification(this, poster);

        NotificationCenter$MyObservable observable = (NotificationCenter$MyObservable)this.observables.get(poster);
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
    public void addObserver( Object sender, String command, NotificationCenter$NotificationID poster, Object info )
    {
        NotificationCenter$Notification notification = new NotificationCenter$Notification(this, sender, command, poster, info);

        NotificationCenter$MyObservable observable = (NotificationCenter$MyObservable)this.observables.get(poster);
        if(observable == null) {
            observable = new NotificationCenter$MyObservable(this);

            observables.put(poster, observable);
        }

        if(observable != null)
            observable.addObserver(notification);
    }

    /**
     * If the id has no observers, nothing is posted. Otherwise delivery is queued on the main
     * looper, so it runs after this call returns, even when called from the main thread.
     */
    public void postNotification(NotificationCenter$NotificationID object, Object info)
    {
        NotificationCenter$MyObservable observable = (NotificationCenter$MyObservable)this.observables.get(object);
        final NotificationCenter$NotificationID ob = object;
        final Object obi = info;
        final NotificationCenter$MyObservable ofinal = observable;

        if(observable != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    NotificationCenter$Notification notification = new NotificationCenter$Notification(NotificationCenter.this, ob, obi);

                    ofinal.notifyObservers( notification );
                }
            });
    }
}

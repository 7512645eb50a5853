package com.telbelor;

/**
 * One entry of NotificationCenter: as a registration it names the observer (poster) and its
 * handler method; as a delivery it carries the id and the posted info. Two entries are equal when
 * they name the same observer object, so one observer is listed once per id.
 */
public class NotificationCenter$Notification
{
    final NotificationCenter notificationCenter;

    private Object poster = null;
    private String functionName = null;
    private NotificationCenter$NotificationID id = null;
    private Object info = null;

    /**
     * A removal probe: only the observer is set.
     */
    public NotificationCenter$Notification(NotificationCenter center, Object poster)
    {
        this.notificationCenter = center;
        this.poster = poster;
    }

    /**
     * A registration: poster.functionName(NotificationCenter$Notification) handles id.
     */
    public NotificationCenter$Notification(NotificationCenter center, Object poster, String functionName, NotificationCenter$NotificationID id, Object info)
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
    public NotificationCenter$Notification(NotificationCenter center, NotificationCenter$NotificationID id, Object info)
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
        if (!(other instanceof NotificationCenter$Notification))
            return false;

        return poster == ((NotificationCenter$Notification) other).poster;
    }

    @Override
    public int hashCode()
    {
        return System.identityHashCode(poster);
    }
}

package com.telbelor;

/**
 * The ids NotificationCenter delivers by.
 */
public enum NotificationCenter$NotificationID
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

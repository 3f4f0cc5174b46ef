/*
 * Immutable holder for a notification's two ids and its delivery time, all set once in the
 * constructor and read through public final fields.
 */
package notification;

/**
 * Ids and delivery time of a proactive support notification.
 */
public class NotificationInfo {
    public final String notificationId;
    public final String analyticsId;
    public final long deliveryTime;

    public NotificationInfo(String notificationId, String analyticsId, long deliveryTime) {
        this.notificationId = notificationId;
        this.analyticsId = analyticsId;
        this.deliveryTime = deliveryTime;
    }
}

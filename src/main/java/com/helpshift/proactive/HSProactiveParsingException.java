/*
 * Unchecked exception for failures while parsing proactive notification data. It carries the
 * notification's analytics id, notification id and delivery time next to the message and cause.
 * The constructor without notification data sets empty strings and 0L.
 */
package com.helpshift.proactive;

import notification.NotificationInfo;

public class HSProactiveParsingException extends RuntimeException {
    public final String analyticsId;
    public final String notificationId;
    public final long deliveryTime;

    public HSProactiveParsingException(String message, Throwable cause) {
        super(message, cause);
        analyticsId = "";
        notificationId = "";
        deliveryTime = 0L;
    }

    public HSProactiveParsingException(String message, String notificationId, String analyticsId, long deliveryTime, Throwable cause) {
        super(message, cause);
        this.analyticsId = analyticsId;
        this.notificationId = notificationId;
        this.deliveryTime = deliveryTime;
    }

    /**
     * Copies the three fields from the NotificationInfo. A null info falls back to the same empty
     * strings and zero.
     */
    public HSProactiveParsingException(String message, NotificationInfo notificationInfo, Throwable cause) {
        super(message, cause);

        if (notificationInfo == null) {
            this.analyticsId = "";
            this.notificationId = "";
            this.deliveryTime = 0L;
        } else {
            this.analyticsId = notificationInfo.analyticsId;
            this.notificationId = notificationInfo.notificationId;
            this.deliveryTime = notificationInfo.deliveryTime;
        }

    }
}

package com.lorlanor.ekalipitts.broadcastreceiver;

import android.service.notification.NotificationListenerService;

/**
 * The app's notification listener. Being an enabled listener is what lets SpeechService read the
 * active media sessions (to answer a call by a headset-hook press); it reacts to no notification.
 */
public class NotificationReceiverService extends NotificationListenerService {
}

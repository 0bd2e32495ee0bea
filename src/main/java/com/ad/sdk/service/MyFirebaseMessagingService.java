package com.ad.sdk.service;

import com.ad.sdk.util.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * @Description: FCM消息服务
 */

public class MyFirebaseMessagingService extends FirebaseMessagingService {

  /**
   * Only logs the sender; the message is not otherwise handled here.
   */
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    Logger.debug("MyFirebaseMessagingService", "onMessageReceived", "From:" + remoteMessage.getFrom());
  }
}

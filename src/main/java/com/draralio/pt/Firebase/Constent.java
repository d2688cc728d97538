/*
 * Identifier, name and description of the notification channel that the messaging service
 * registers on Android O and later.
 */
package com.draralio.pt.Firebase;

public class Constent {
    public static final String CHANNEL_ID = "my_channel_01";
    public static final String CHANNEL_NAME = "android";
    public static final String CHANNEL_DESCRIPTION = "https://notify.example/mobile/save_user_notification";
}

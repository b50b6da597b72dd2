/*
 * Shared string keys: preference names read from the "Cocos2dxPrefsFile" preferences by Notifier
 * and PullService, and broadcast actions that tie together notification taps, alarm wakeups and
 * service restarts.
 */
package uc.db.pull;

public class Constants {
    public final static String NOTIFICATION_ICON = "NOTIFICATION_ICON";

    public final static String SETTINGS_PULL_HOST = "SETTINGS_PULL_HOST";

    public final static String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";

    public final static String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";

    public final static String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";

    public final static String SETTINGS_TOAST_ENABLED = "SETTINGS_TOAST_ENABLED";
    
    public final static String SERVICE_NAME_GET_TASK = "cn.uc.db.pull.service.get_task_service";
    
    public final static String SERVICE_NAME_CHECK_TASK = "cn.uc.db.pull.service.check_task_service";
    
    /**
     * Action of the broadcast that a tapped task notification sends; NotifierReceiver ignores
     * intents with any other action.
     */
    public final static String ACTION_NAME_2GAME_TASK = "uc.db.pull.receiver.success";
    
    public final static String ACTION_NAME_GET_TASK= "uc.db.pull.receiver.gettask";
    
    public final static String ACTION_NAME_CHECK_TASK= "uc.db.pull.receiver.checktask";

}

package com.tnkfactory.framework.base;

import kr.valrilor.plugina.NotiManager;

/**
 * Target of UAndroid's reminders: posts them as NotiManager does, under its own component so the
 * two alarm APIs don't cancel each other's request code 0.
 */
public class AlarmReceiver extends NotiManager {
}

package com.galrerio.base;

/**
 * Event delivered to BaseActivity._onEventMainThread.
 */
public class AppEvent {
}

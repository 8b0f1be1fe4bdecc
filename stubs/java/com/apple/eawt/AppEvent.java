/*
 * Stand-in for macOS's com.apple.eawt.AppEvent: the events handed to the application menu's
 * handlers.
 */
package com.apple.eawt;

public class AppEvent {

    public static class AboutEvent extends AppEvent {
    }

    public static class PreferencesEvent extends AppEvent {
    }

    public static class QuitEvent extends AppEvent {
    }
}

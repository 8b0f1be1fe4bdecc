/*
 * Stand-in for macOS's com.apple.eawt.PreferencesHandler: the Preferences item of the
 * application menu.
 */
package com.apple.eawt;

public interface PreferencesHandler {

    void handlePreferences(AppEvent.PreferencesEvent e);
}

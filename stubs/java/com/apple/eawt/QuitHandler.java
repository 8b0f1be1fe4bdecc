/*
 * Stand-in for macOS's com.apple.eawt.QuitHandler: the Quit item of the application menu.
 */
package com.apple.eawt;

public interface QuitHandler {

    void handleQuitRequestWith(AppEvent.QuitEvent e, QuitResponse response);
}

/*
 * Stand-in for macOS's com.apple.eawt.AboutHandler: the About item of the application menu.
 */
package com.apple.eawt;

public interface AboutHandler {

    void handleAbout(AppEvent.AboutEvent e);
}

/*
 * Stand-in for macOS's com.apple.eawt.QuitResponse: the answer to a quit request.
 */
package com.apple.eawt;

public class QuitResponse {

    /** Tells the host the quit is off; there is no host application menu here to tell. */
    public void cancelQuit() {
    }
}

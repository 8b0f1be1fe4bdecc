/*
 * Stand-in for macOS's com.apple.eawt.Application, the host of the application menu, which
 * these machines lack. It only keeps the handlers it is given; nothing calls them here.
 */
package com.apple.eawt;

public class Application {

    private static final Application application = new Application();

    private AboutHandler aboutHandler;
    private PreferencesHandler preferencesHandler;
    private QuitHandler quitHandler;

    public static Application getApplication() {
        return application;
    }

    public void setAboutHandler(AboutHandler handler) {
        aboutHandler = handler;
    }

    public void setPreferencesHandler(PreferencesHandler handler) {
        preferencesHandler = handler;
    }

    public void setQuitHandler(QuitHandler handler) {
        quitHandler = handler;
    }
}

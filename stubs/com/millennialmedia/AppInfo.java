/*
 * Stand-in for Millennial Media (com.millennialmedia): who asks for ads; nothing reads it here.
 */
package com.millennialmedia;

public class AppInfo {

    /**
     * Nothing is stored here, unlike Millennial Media's AppInfo, which keeps the mediator and site
     * id.
     */
    public AppInfo setMediator(String mediator) {
        return this;
    }

    public AppInfo setSiteId(String siteId) {
        return this;
    }
}

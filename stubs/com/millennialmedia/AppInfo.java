/*
 * Stand-in for Millennial Media (com.millennialmedia): who asks for ads.
 */
package com.millennialmedia;

public class AppInfo {
    private String mediator;
    private String siteId;

    public AppInfo setMediator(String mediator) {
        this.mediator = mediator;
        return this;
    }

    public AppInfo setSiteId(String siteId) {
        this.siteId = siteId;
        return this;
    }
}

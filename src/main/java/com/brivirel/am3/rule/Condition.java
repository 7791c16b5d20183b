/*
 * Base type for rule conditions, plus the factory that builds them from JSON. parse reads the type
 * name, picks the subclass and a fixed order number for it, then stores the name in type.
 * Subclasses use getType to tag their SummaryLogger output. Each subclass decides the outcome in
 * matches from an Action and a RuleContext.
 */
package com.brivirel.am3.rule;

import org.json.JSONException;
import org.json.JSONObject;

import com.brivirel.am3.model.Action;

public abstract class Condition {

    /**
     * Set only by parse after construction, so it is null while a subclass constructor runs and
     * for conditions built without parse.
     */
    private String type;
    /**
     * Exposed through getOrder; parse assigns a value from 1 to 5 according to the type.
     */
    private int order;

    /**
     * The JSON is not read here; each subclass reads its own keys.
     */
    public Condition(JSONObject json, int order) {
        this.order = order;
    }

    public static Condition parse(JSONObject json) throws JSONException {
        // getString throws JSONException when the name key is missing, so such JSON fails parsing
        // instead of returning null.
        String name = json.getString("_8038afedb5daa222b23f6be0b6f00b95");
        Condition condition = null;

        // Example: the name "delay" builds a DelayCondition with order 3, and "or" builds an
        // OrCondition with order 5.
        switch (name) {
        case "or":
            condition = new OrCondition(json, 5);
            break;
        case "not":
            condition = new NotCondition(json, 5);
            break;
        case "sdkVersion":
            condition = new SdkVersionCondition(json, 2);
            break;
        case "targetVersions":
            condition = new AppVersionCondition(json, 2);
            break;
        case "osTargetVersions":
            condition = new OsVersionCondition(json, 1);
            break;
        case "targetCountries":
            condition = new TargetCountriesCondition(json, 1);
            break;
        case "timeAfterFirstRun":
            condition = new TimeAfterFirstRunCondition(json, 1);
            break;
        case "timeAfterLastRun":
            condition = new TimeAfterLastRunCondition(json, 1);
            break;
        case "impressions":
            condition = new ImpressionsCondition(json, 3);
            break;
        case "event":
            condition = new EventCondition(json, 3);
            break;
        case "clicksPerApplication":
            condition = new ClicksPerApplicationCondition(json, 4);
            break;
        case "delay":
            condition = new DelayCondition(json, 3);
            break;
        case "applicationDelay":
            condition = new ApplicationDelayCondition(json, 4);
            break;
        case "advertisingId":
            condition = new AdvertisingIdCondition(json, 2);
            break;
        case "userSegment":
            condition = new UserSegmentCondition(json, 1);
            break;
        case "scheduler":
            condition = new SchedulerCondition(json, 1);
            break;
        case "installDate":
            condition = new InstallDateCondition(json, 2);
            break;
        case "launchDate":
            condition = new LaunchDateCondition(json, 1);
            break;
        case "sessionRun":
            condition = new SessionRunCondition(json, 1);
            break;
        case "deviceModel":
            condition = new DeviceModelCondition(json, 2);
            break;
        case "advertisementApplication":
            condition = new AdvertisementApplicationCondition(json, 5);
            break;
        case "stingyUsers":
            condition = new StingyUsersCondition(json, 5);
            break;
        case "serverData":
            condition = new ServerDataCondition(json, 2);
            break;
        }

        // An unknown name leaves condition null, and parse returns null without throwing, so
        // callers must handle null.
        if (condition != null) {
            condition.type = name;
        }

        return condition;
    }

    public String getType() {
        return type;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Returns whether this condition lets the action through in the given context.
     */
    public abstract boolean matches(Action action, RuleContext context);

}

package com.rallelin.boafocus2018.Util;

/**
 * Fixed values shared with the backend: the app identifier, the "type" values of the conference
 * locations, the presenter types and the "updated_module" codes of notifications.
 */
public class Constants {

    // sent as "identifier" so the backend knows which conference app asks
    public static final String APP_IDENTIFIER = "boafocus2018";

    // values of "type" in data.conference.locations[], compared as strings
    public static final String CONFERENCE_LOCATION_TYPE = "1";
    public static final String VENUE_LOCATION_TYPE = "2";
    public static final String PLACE_LOCATION_TYPE = "3";
    public static final String STREAMING_LOCATIONS = "4";

    // key of the saved conference locations list (the location file of UserDataPreferences)
    public static final String LOCATIONS = "location";

    // values of "type" in presenter/sync data.list[]: case presenters have child rows, abstract
    // presenters are a flat list
    public static final int PRESENTER_TYPE_CASE = 1;
    public static final int PRESENTER_TYPE_ABSTRACT = 2;

    // values of "updated_module" in push payloads and notification/track/list rows; 0 is a plain
    // message
    public static final int MODULE_INFO = 1;
    public static final int MODULE_SESSION = 2;
    public static final int MODULE_UPDATE = 3;
    public static final int MODULE_GENERAL = 4;
    public static final int MODULE_QUESTION = 5;
    public static final int MODULE_IPL = 6;
    public static final int MODULE_OTHER = 7;
    // a comment on a session; data.event.id names the session
    public static final int COMMENT_MODULE = 8;
    // opens the delegate directory (members area)
    public static final int NOTIFICATION_MEMBERS_AREA = 9;
    public static final int LIVE_QA_MODULE = 10;
    public static final int COMMENT_DELETE_MODULE = 11;
}

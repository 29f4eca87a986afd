/*
 * Lists the tracked event kinds, each with an event name and an int flag, and serves as the
 * processor factory. Every constant overrides createProcessor to return a new instance of its own
 * EventProcessor subclass. For the processors shown in this package, the event name matches the
 * fixed name the processor writes into _event_name. Several constants share a name, so a constant,
 * not its name, identifies the kind.
 */
package app.track2;

public enum EventType {
    TRACK_EVENT_TYPE_APPLICATION_START_SINGLE("track_event_name_application_start_single") {
        @Override
        public EventProcessor createProcessor() {
            return new ApplicationStartSingleTracker();
        }
    },
    TRACK_EVENT_TYPE_APPLICATION_START("_appStart", 0) {
        @Override
        public EventProcessor createProcessor() {
            return new AppStartEventProcessor();
        }
    },
    TRACK_EVENT_TYPE_APPLICATION_QUIT("_appEnd", 0) {
        @Override
        public EventProcessor createProcessor() {
            return new AppEndEventProcessor();
        }
    },
    TRACK_EVENT_TYPE_APPLICATION_INSTALL("_appInstall", 0) {
        @Override
        public EventProcessor createProcessor() {
            return new AppInstallEventProcessor();
        }
    },
    TRACK_EVENT_TYPE_APP_ATTR("_appAttr", 0) {
        @Override
        public EventProcessor createProcessor() {
            return new AppAttrEventProcessor();
        }
    },
    TRACK_EVENT_TYPE_APPLICATION_IMPRESSION("_appImp", 0) {
        @Override
        public EventProcessor createProcessor() {
            return new AppImpressionEventProcessor();
        }
    },
    TRACK_EVENT_TYPE_APPLICATION_REGISTER("_appReg", 0) {
        @Override
        public EventProcessor createProcessor() {
            return new AppRegisterEventProcessor();
        }
    },
    TRACK_EVENT_TYPE_APPLICATION_LOGIN("_appLogin", 0) {
        @Override
        public EventProcessor createProcessor() {
            return new AppLoginEventProcessor();
        }
    },
    TRACK_EVENT_TYPE_APPLICATION_ORDER("_appOrder", 0) {
        @Override
        public EventProcessor createProcessor() {
            return new AppOrderEventProcessor();
        }
    },
    TRACK_EVENT_TYPE_AD_CLICK("_appClick", 0) {
        @Override
        public EventProcessor createProcessor() {
            return new AppClickEventProcessor();
        }
    },
    TRACK_EVENT_TYPE_APPLICATION_PURCHASE("_appPur", 0) {
        @Override
        public EventProcessor createProcessor() {
            return new AppPurchaseEventProcessor();
        }
    },
    TRACK_EVENT_TYPE_APPLICATION_APP_VIEW_SCREEN("_appViewScreen", 0) {
        @Override
        public EventProcessor createProcessor() {
            return new AppViewScreenTracker();
        }
    },
    TRACK_EVENT_TYPE_APPLICATION_CLICK("_applicationClick", 0) {
        @Override
        public EventProcessor createProcessor() {
            return new ApplicationClickTracker();
        }
    },
    /**
     * Shares the name "custom_event" with TRACK_EVENT_TYPE_CUSTOM_EVENT and
     * TRACK_EVENT_TYPE_GET_OAID_EVENT, so getEventName alone cannot tell these three apart.
     */
    TRACK_EVENT_TYPE_USER_SET("custom_event", 0) {
        @Override
        public EventProcessor createProcessor() {
            return new UserSetTracker();
        }
    },
    TRACK_EVENT_TYPE_DELETE("_delete", 0) {
        @Override
        public EventProcessor createProcessor() {
            return new DeleteTracker();
        }
    },
    TRACK_EVENT_TYPE_TIMER_EVENT("timer_event", 0) {
        @Override
        public EventProcessor createProcessor() {
            return new TimerEventTracker();
        }
    },
    TRACK_EVENT_TYPE_DIVERSION_SERVICE("_diversion_service", 0) {
        @Override
        public EventProcessor createProcessor() {
            return new DiversionServiceTracker();
        }
    },
    TRACK_EVENT_TYPE_ABTESTING_SHUNT("_abtesting_shunt", 0) {
        @Override
        public EventProcessor createProcessor() {
            return new AbTestShuntEventProcessor();
        }
    },
    TRACK_EVENT_TYPE_CUSTOM_EVENT("custom_event", 0) {
        @Override
        public EventProcessor createProcessor() {
            return new CustomEventTracker();
        }
    },
    TRACK_EVENT_TYPE_GET_OAID_EVENT("custom_event") {
        @Override
        public EventProcessor createProcessor() {
            return new GetOaidTracker();
        }
    },
    TRACK_EVENT_TYPE_APP_CRASH("_appCrash") {
        @Override
        public EventProcessor createProcessor() {
            return new AppCrashEventProcessor();
        }
    },
    TRACK_EVENT_TYPE_SDK_RECORD("sesdk_record_log") {
        @Override
        public EventProcessor createProcessor() {
            return new SdkRecordTracker();
        }
    };


    private final String eventName;
    /**
     * Not final and set only by the two-argument constructor.
     * TRACK_EVENT_TYPE_APPLICATION_START_SINGLE, TRACK_EVENT_TYPE_GET_OAID_EVENT,
     * TRACK_EVENT_TYPE_APP_CRASH and TRACK_EVENT_TYPE_SDK_RECORD keep Java's default of 0. Every
     * two-argument constant also passes 0, so each constant's flag is 0.
     */
    private int eventFlag;

    EventType(String eventName, int eventFlag) {
        this.eventName = eventName;
        this.eventFlag = eventFlag;
    }

    /**
     * Leaves eventFlag unassigned, which for an int field means 0.
     */
    EventType(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Each constant's override calls new, so every call returns a fresh processor rather than a
     * shared one.
     */
    public abstract EventProcessor createProcessor();

    /**
     * Returns the name given at construction; for example, TRACK_EVENT_TYPE_APPLICATION_START
     * gives "_appStart", the same name AppStartEventProcessor writes.
     */
    public String getEventName() {
        return eventName;
    }
}

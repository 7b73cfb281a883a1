/* Stand-in for the TalkingData ad-tracking SDK: nothing is sent; the events are recorded. */
package com.tendcloud.appcpa;

import java.util.ArrayList;
import java.util.List;

public class TalkingDataAppCpa {
    /** One entry per event, e.g. "onLogin:<accountId>" or "onCustEvent1". */
    public static final List<String> events = new ArrayList<>();

    public static void onLogin(String accountId) {
        events.add("onLogin:" + accountId);
    }

    public static void onCustEvent1() {
        events.add("onCustEvent1");
    }
}

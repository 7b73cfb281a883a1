/*
 * Dialog base that sends a StatisApi custom event each time show is called. The event has a
 * "message" parameter set to the subclass's title text, and is sent before SafeDialog decides
 * whether to actually show.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evsania.statissdk.tracking.StatisApi;
import com.evsania.statissdk.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class TrackedDialog extends SafeDialog {
    public TrackedDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        // Builds currEventParams as a JSON object with one key, "message", whose value is
        // getTitleText().
        Map<String, String> map_type = new HashMap<>();
        String[] type_key = {"message"};
        String[] type_value = { getTitleText() };
        map_type.put("currEventParams", JsonUtils.toJsonObject(type_key, type_value));
        StatisApi.customEvent(this, map_type);

        // The event has already been sent even if SafeDialog then skips showing because the
        // activity is finishing.
        super.show();
    }

    /**
     * Supplies the text recorded as the event's message; it may return null.
     */
    abstract String getTitleText();
}

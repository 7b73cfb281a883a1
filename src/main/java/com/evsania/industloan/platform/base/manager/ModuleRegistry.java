/*
 * Static map holding one shared Presenter per class; registering a class again replaces its
 * instance.
 */
package com.evsania.industloan.platform.base.manager;

import java.util.HashMap;
import java.util.Map;

import com.evsania.industloan.platform.base.presenter.Presenter;

public class ModuleRegistry {
    private static Map<Class<? extends Presenter>, Presenter> modules = new HashMap<Class<? extends Presenter>, Presenter>();

    public static void register(Class<? extends Presenter> tcls,
            Presenter ins) {
        modules.put(tcls, ins);
    }

    /**
     * Lookup uses the exact class key and returns null if nothing was registered under it.
     */
    public static <E> E get(Class<E> tcls) {
        return (E) modules.get(tcls);
    }
}

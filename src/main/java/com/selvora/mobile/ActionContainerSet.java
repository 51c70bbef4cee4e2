package com.selvora.mobile;

import com.selvora.game.sdk.base.IActionContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * The open containers, by their container class.
 */
public class ActionContainerSet {
    /**
     * One shared set; its methods synchronize, so any thread may call them.
     */
    private static final ActionContainerSet SET = new ActionContainerSet();
    private final Map<String, IActionContainer> containers = new HashMap<>();

    public static ActionContainerSet get() {
        return SET;
    }

    public synchronized void add(IActionContainer container) {
        // One container per class; a new one under the same key replaces the old.
        containers.put(container.getContainerClass(), container);
    }

    /**
     * Removes the container only if it is the one stored under its key.
     */
    public synchronized void remove(IActionContainer container) {
        String key = container.getContainerClass();
        // An identity check, so dismissing an older container cannot remove its newer replacement.
        if (containers.get(key) == container) {
            containers.remove(key);
        }
    }

    public synchronized IActionContainer take(String key) {
        // Despite the name nothing is removed; null when no container is stored.
        return containers.get(key);
    }
}

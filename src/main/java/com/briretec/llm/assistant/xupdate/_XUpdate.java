package com.briretec.llm.assistant.xupdate;

import com.briretec.llm.assistant.xupdate.proxy.IUpdateHttpService;

import java.util.HashSet;
import java.util.Set;

/** Library-internal state: the configured network service and which update prompts are showing. */
public final class _XUpdate {
    private static final Set<String> sShowingPrompters = new HashSet<>();

    private _XUpdate() {
    }

    public static IUpdateHttpService getIUpdateHttpService() {
        return XUpdate.get().mIUpdateHttpService;
    }

    /** Whether the prompt of the check made with this update URL is on screen. */
    public static synchronized boolean isPrompterShow(String url) {
        return sShowingPrompters.contains(url);
    }

    static synchronized void setIsPrompterShow(String url, boolean show) {
        if (show) sShowingPrompters.add(url);
        else sShowingPrompters.remove(url);
    }
}

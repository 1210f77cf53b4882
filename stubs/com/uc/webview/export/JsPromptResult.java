// Stand-in for the UC web core's prompt answer (outside; the web engine is a host): records how a prompt ended.
package com.uc.webview.export;

public class JsPromptResult {
    private boolean confirmed;
    private boolean canceled;
    private String value;

    public void confirm(String value) {
        confirmed = true;
        this.value = value;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public String getValue() {
        return value;
    }
}

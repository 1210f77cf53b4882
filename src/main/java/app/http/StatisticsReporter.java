package app.http;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dramelor.sdk.entry.Event;

/**
 * Sends a usage event (a search, a library opened, an ad or a journal visited) to the statistics
 * service; the answer is not used.
 */
public class StatisticsReporter {

    public static final String URL = "http://sdk.journals.example/cma/app/statistics/save";

    public static void send(Event event) {
        OkGo.<String>post(URL).params("event", new Gson().toJson(event)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }
        });
    }
}

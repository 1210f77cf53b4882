// Stand-in for the Flutter engine (outside; a host that runs the app's Dart code, which is not here): its
// messenger hands each call sent on a channel to the handler registered for it; no Dart program runs.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}

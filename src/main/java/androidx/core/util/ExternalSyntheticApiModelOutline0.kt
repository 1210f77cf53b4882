/*
 * Static helpers that delegate to two platform calls: starting a foreground service from a
 * context, and moving a file with the given copy options.
 */
package androidx.core.util

import android.content.Context
import android.content.Intent
import java.io.IOException
import java.nio.file.CopyOption
import java.nio.file.Files
import java.nio.file.Path

public abstract class `HalfKt$$ExternalSyntheticApiModelOutline0` {
    public companion object {
        @JvmStatic
        public fun m(instance: Context, intent: Intent) {
            instance.startForegroundService(intent)
        }

        @JvmStatic
        @Throws(IOException::class)
        public fun m(source: Path, target: Path, options: Array<CopyOption?>) {
            // The options array is spread as varargs, and any IOException propagates to the
            // caller.
            Files.move(source, target, *options)
        }
    }
}

/*
 * Forwards exceptions, sorted into fatal, harmless and silent, to a single delegate held in a
 * static field. Until setExceptionHandlerDelegate installs one, each process call does nothing.
 */
package com.uc.util.base.assistant;

public class ExceptionHandler {
    private static IExceptionHandler sDelegate = null;

    public static final void processFatalException(Throwable throwable) {
        if (sDelegate != null) {
            sDelegate.processFatalException(throwable);
        }
    }

    public static final void processHarmlessException(Throwable throwable) {
        if (sDelegate != null) {
            sDelegate.processHarmlessException(throwable);
        }
    }

    public static final void processSilentException(Throwable throwable) {
        if (sDelegate != null) {
            sDelegate.processSilentException(throwable);
        }
    }

    /**
     * Replaces any earlier delegate; passing null turns forwarding off again.
     */
    public static void setExceptionHandlerDelegate(IExceptionHandler delegate) {
        sDelegate = delegate;
    }
    public interface IExceptionHandler {
        void processFatalException(Throwable throwable);

        void processHarmlessException(Throwable throwable);

        void processSilentException(Throwable throwable);
    }
}

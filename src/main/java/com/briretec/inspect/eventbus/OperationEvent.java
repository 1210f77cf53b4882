package com.briretec.inspect.eventbus;

/**
 * Posted by the splash screens: type 1 when the promo is clicked (its link is stored first),
 * type 2 when the user leaves the last guidance page. The launcher ends the splash on either.
 */
public class OperationEvent {
    public final int type;

    public OperationEvent(int type) {
        this.type = type;
    }
}

package com.briretec.client.view.recyclerview;

/**
 * An adapter item that tells its own view type.
 */
public interface AHAdapterItemType {
    int getItemType();
}

/*
 * Decides whether the list item at a position should stick.
 */
package com.briretec.ahdxcontainer.view.sticky;

public interface IRecyclerItemStickyChecker {

    boolean shouldSticky(int position);
}

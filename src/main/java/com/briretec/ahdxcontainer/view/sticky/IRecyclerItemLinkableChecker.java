/*
 * Gives the tab id for the list item at a position.
 */
package com.briretec.ahdxcontainer.view.sticky;

public interface IRecyclerItemLinkableChecker {

    String getTabId(int position);
}

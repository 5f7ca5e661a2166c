/*
 * Implementations supply two things: the children listed under the parent, and the expansion used
 * when nothing was saved.
 */
package com.jalberix.wialon.presentation.support.grouprecyclerview;

import java.util.List;

/**
 * An item of a {@link GroupRecyclerAdapter} that holds child items and can be expanded to show them.
 *
 * @param <C> the type of the children
 */
public interface Parent<C> {

    List<C> getChildList();

    /**
     * Whether the parent starts expanded when no expanded state was saved for it.
     */
    boolean isDefaultExpanded();
}

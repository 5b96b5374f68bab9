/*
 * A page that overrides neither method does nothing, because refresh forwards to onSwipeRefresh
 * and that default is empty.
 */
package app.names2;

/**
 * A page of the main pager. MainActivity calls refresh() on each live page when its data changes;
 * a page that only follows the selected date does so in onSwipeRefresh().
 */
public interface Refreshable {

    default void refresh() {
        onSwipeRefresh();
    }

    default void onSwipeRefresh() {
    }
}

/*
 * Stand-in for the handmark Android-PullToRefresh library, written for this project: the text of
 * the pull-down header (Frangmentj087 sets the "last updated" label).
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);
}

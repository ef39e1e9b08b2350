// Stand-in for Android-PullToRefresh's ILoadingLayout: the labels the pull-to-refresh header shows in its pull, release and refreshing states.
package com.handmark.pulltorefresh.library;

/**
 * Has only the three label setters; the library's interface also has setLastUpdatedLabel,
 * setLoadingDrawable and setTextTypeface.
 */
public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}

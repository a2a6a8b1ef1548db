/*
 * Stand-in for the SmartRefreshLayout 1.x library, which Maven Central does not serve (2.x moved
 * to another package): the refresh layout as its listeners see it (the app's listeners only take
 * it as a parameter).
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}

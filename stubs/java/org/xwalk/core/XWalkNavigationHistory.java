/* Stand-in for Crosswalk's navigation history of an XWalkView; the app only checks that there is one. */
package org.xwalk.core;

public class XWalkNavigationHistory {
    XWalkNavigationHistory() {
    }
}

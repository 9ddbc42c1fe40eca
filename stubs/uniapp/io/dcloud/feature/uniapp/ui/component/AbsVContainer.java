// Stand-in for the uni-app SDK (io.dcloud.feature.uniapp), which no registry serves: only the members this plug-in calls.
package io.dcloud.feature.uniapp.ui.component;

/** The parent container of a component on the page. */
public class AbsVContainer {
}

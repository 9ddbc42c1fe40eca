// Stand-in for the uni-app SDK (io.dcloud.feature.uniapp), which no registry serves: only the members this plug-in calls.
package io.dcloud.feature.uniapp.ui.action;

/** What the page declared for a component; {@code ref} names it in its events. */
public class AbsComponentData {
    private final String mRef;

    public AbsComponentData(String ref) {
        mRef = ref;
    }

    public String getRef() {
        return mRef;
    }
}

// Stand-in for the PDF view library's fit-policy type, which no registry serves under this name: only what the plug-in calls.
package m6;

public enum c_2 {
    BOTH
}

// Stands in for the outside library com.kryptanium: a small working replacement of the members the SDK calls.
package com.kryptanium.plugin;

public class KTPluginExecutor {
    /** The answer of a plugin call: exactly one of the two methods is called, once. */
    public interface Callback {
        void onExecutionSuccess(Object result);

        void onExecutionFailure(KTPluginError error);
    }
}

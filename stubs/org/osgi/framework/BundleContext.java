package org.osgi.framework;

import android.content.Context;

/** Stand-in for the host's plug-in framework: what the host hands a plug-in it starts. */
public interface BundleContext {
    /** The host app's Android context. */
    Context getAPKContext();
}

package org.osgi.framework;

/** Stand-in for the host's plug-in framework: the host calls these when it starts and stops a plug-in. */
public interface BundleActivator {
    /**
     * OSGi's own BundleActivator names these start and stop, each declared to throw Exception.
     */
    void onStart(BundleContext context);

    void onStop(BundleContext context);
}

/*
 * Stand-in for the MarsDaemon library (com.marswin89.marsdaemon, not served by any registry): the
 * pair of processes that keep each other running, and the listener told which one started.
 */
package com.marswin89.marsdaemon;

import android.content.Context;

/**
 * The persistent process, its assistant process and the listener.
 */
public class DaemonConfigurations {

    final DaemonConfiguration persistentConfig;
    final DaemonConfiguration assistantConfig;
    final DaemonListener listener;

    /** The persistent process, its assistant and the listener. */
    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration assistantConfig,
            DaemonListener listener) {
        this.persistentConfig = persistentConfig;
        this.assistantConfig = assistantConfig;
        this.listener = listener;
    }

    /**
     * One process of the pair: its name and the service and receiver that run in it.
     */
    public static class DaemonConfiguration {
        final String processName;
        final String serviceName;
        final String receiverName;

        /** A process by name, with the service and receiver (class names) that run in it. */
        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }

    /**
     * Told which process of the pair has started, and when the other one died.
     */
    public interface DaemonListener {
        /** The persistent process started. */
        void onPersistentStart(Context context);

        /** The assistant process started. */
        void onDaemonAssistantStart(Context context);

        /** The watched process of the pair died. */
        void onWatchDaemonDead();
    }
}

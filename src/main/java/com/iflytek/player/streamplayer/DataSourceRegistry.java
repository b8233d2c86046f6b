package com.iflytek.player.streamplayer;

import java.util.Arrays;
import java.util.List;

/**
 * The data sources {@link StreamAudioPlayer} can read from, by URI scheme: http and https go to
 * {@link HttpStreamPlayer}, file paths to {@link FileStreamPlayer}.
 */
public final class DataSourceRegistry {
    private static DataSourceRegistry instance = null;

    /** Entries in the order they are tried. */
    DataSourceEntry[] entries = new DataSourceEntry[] {
            new DataSourceEntry(Arrays.asList("http", "https"), new Factory() {
                @Override
                public StreamPlayer create() {
                    return new HttpStreamPlayer();
                }
            }),
            new DataSourceEntry(Arrays.asList("file"), new Factory() {
                @Override
                public StreamPlayer create() {
                    return new FileStreamPlayer();
                }
            }),
    };

    /**
     * Returns the one registry, creating it on the first call.
     */
    public static synchronized DataSourceRegistry getInstance() {
        if (instance == null) {
            instance = new DataSourceRegistry();
        }
        return instance;
    }

    private DataSourceRegistry() {
    }

    /**
     * Creates a new data source.
     */
    public interface Factory {
        StreamPlayer create();
    }

    /**
     * The URI schemes a data source reads, and the factory that creates it.
     */
    public static final class DataSourceEntry {
        final List<String> schemes;
        final Factory factory;

        public DataSourceEntry(List<String> schemes, Factory factory) {
            this.schemes = schemes;
            this.factory = factory;
        }
    }
}

package com.standin.cloudlog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the sending end of the cloud log service and its object storage (the vendor SDK and
 * servers can't be had). Nothing leaves the machine: every record and file it is handed is kept in
 * memory, and received() lists them in arrival order.
 */
public class CloudLogClient {

    public static class Received {
        public final String project;
        public final String store;
        public final Map<String, String> fields;
        public final long size;

        Received(String project, String store, Map<String, String> fields, long size) {
            this.project = project;
            this.store = store;
            this.fields = fields;
            this.size = size;
        }
    }

    private static final List<Received> RECEIVED = Collections.synchronizedList(new ArrayList<>());
    private final String project;

    /**
     * Only project is kept; endpoint, keyId and keySecret are ignored, so nothing connects
     * anywhere and bad credentials never raise an error in this stub.
     */
    public CloudLogClient(String endpoint, String project, String keyId, String keySecret) {
        this.project = project;
    }

    /** One log record into the given log store. */
    public void send(String logStore, Map<String, String> record) {
        RECEIVED.add(new Received(project, logStore, new HashMap<>(record), 0));
    }

    /** One file under the given object key. */
    public boolean putObject(String objectKey, File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        RECEIVED.add(new Received(project, objectKey, Collections.<String, String>emptyMap(), file.length()));
        return true;
    }

    public static List<Received> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }
}

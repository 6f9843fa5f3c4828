// Stand-in for Firebase's DatabaseReference, kept in memory.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import java.util.*;

public class DatabaseReference {
    static final Map<String, Object> VALUES = new HashMap<>();
    String path;
    DatabaseReference(String path) { this.path = path; }
    /**
     * No key check here; Firebase rejects keys holding . # $ [ or ].
     */
    public DatabaseReference child(String key) { return new DatabaseReference(path + "/" + key); }
    public Task<Void> setValue(Object value) {
        VALUES.put(path, value);
        return Task.forResult(null);
    }
    // For tests; the real API reads through listeners.
    public Object getValue() { return VALUES.get(path); }
}

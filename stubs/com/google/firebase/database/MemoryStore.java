// Stand-in for the Firebase SDK, which no registry here serves: the in-memory tree and its
// listener registrations. The tree holds only LinkedHashMap, ArrayList, String, Long, Double and
// Boolean, and is never changed in place: a write builds new maps along its path, so a view taken
// before a write is an unchanging copy of that moment.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class MemoryStore {
    enum Kind { VALUE, SINGLE, CHILD }

    private static final MemoryStore INSTANCE = new MemoryStore();
    private static final Gson GSON = new Gson();

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private MemoryStore() {
    }

    static MemoryStore get() {
        return INSTANCE;
    }

    /** Drops empty segments, so "a//b/" becomes "a/b" and "/" becomes "" (the root). */
    static String normalize(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return String.join("/", parts);
    }

    /** Converts any object to a plain value with Gson; null, {} and [] become null. */
    static Object toPlain(Object value) {
        try {
            // Gson reads object fields directly, private ones included, so in this stub getters
            // and Firebase's own annotations such as @Exclude and @PropertyName have no effect,
            // unlike Firebase, which maps public getters and fields and honours those annotations.
            return plain(GSON.toJsonTree(value));
        } catch (RuntimeException e) {
            throw new DatabaseException("Failed to convert value of type "
                    + value.getClass().getName() + " for the database", e);
        }
    }

    private static Object plain(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object child = plain(entry.getValue());
                if (child != null) {
                    map.put(entry.getKey(), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(plain(item));
            }
            return list.stream().allMatch(Objects::isNull) ? null : list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isString()) {
            return primitive.getAsString();
        }
        try {
            return primitive.getAsBigDecimal().longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            return primitive.getAsDouble();
        }
    }

    synchronized void register(Query query, Kind kind, Object listener) {
        Registration registration = new Registration(query, kind, listener);
        registrations.add(registration);
        Object view = view(root, query);
        if (kind == Kind.CHILD) {
            postChildEvents(registration, null, view);
        } else {
            postValue(registration, view);
        }
    }

    synchronized void unregister(Query query, Object listener, boolean child) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && (registration.kind == Kind.CHILD) == child
                    && registration.query.sameSpec(query)) {
                deactivate(registration);
            }
        }
    }

    /** Puts a plain value (null deletes) at the path, then posts calls to changed listeners. */
    synchronized void write(String path, Object value) {
        List<String> segments = segments(path);
        if (!segments.isEmpty() && segments.get(0).equals(".info")) {
            throw new DatabaseException("Invalid write location: /" + path, null);
        }
        Object oldRoot = root;
        root = with(root, segments, 0, value);
        for (Registration registration : registrations) {
            if (registration.kind == Kind.SINGLE) {
                continue;
            }
            Object before = view(oldRoot, registration.query);
            Object after = view(root, registration.query);
            if (Objects.equals(before, after)) {
                continue;
            }
            if (registration.kind == Kind.CHILD) {
                postChildEvents(registration, before, after);
            } else {
                postValue(registration, after);
            }
        }
    }

    private synchronized void deactivate(Registration registration) {
        registration.active = false;
        registrations.remove(registration);
    }

    private void postValue(Registration registration, Object view) {
        DataSnapshot snapshot = new DataSnapshot(lastSegment(registration.query.path), view);
        ValueEventListener listener = (ValueEventListener) registration.listener;
        post(registration, () -> listener.onDataChange(snapshot));
    }

    /** Posts removed, then added, then changed children between two views of one query. */
    private void postChildEvents(Registration registration, Object before, Object after) {
        ChildEventListener listener = (ChildEventListener) registration.listener;
        Map<String, Object> oldChildren = children(before);
        Map<String, Object> newChildren = children(after);
        for (Map.Entry<String, Object> entry : oldChildren.entrySet()) {
            if (!newChildren.containsKey(entry.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                post(registration, () -> listener.onChildRemoved(snapshot));
            }
        }
        // No onChildMoved call is ever posted here, even when a child's place in an ordered query
        // changes; Firebase calls onChildMoved in that case.
        List<Runnable> changed = new ArrayList<>();
        String previous = null;
        for (Map.Entry<String, Object> entry : newChildren.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
            String previousKey = previous;
            Object old = oldChildren.get(entry.getKey());
            if (old == null) {
                post(registration, () -> listener.onChildAdded(snapshot, previousKey));
            } else if (!old.equals(entry.getValue())) {
                changed.add(() -> listener.onChildChanged(snapshot, previousKey));
            }
            previous = entry.getKey();
        }
        for (Runnable runnable : changed) {
            post(registration, runnable);
        }
    }

    /** Runs the call later on the main looper, if the registration is still active by then. */
    private void post(Registration registration, Runnable call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!registration.active) {
                return;
            }
            if (registration.kind == Kind.SINGLE) {
                deactivate(registration);
            }
            call.run();
        });
    }

    /** The value a query sees in the given tree: the node, or its matching children in order. */
    private static Object view(Object tree, Query query) {
        List<String> segments = segments(query.path);
        if (!segments.isEmpty() && segments.get(0).equals(".info")) {
            // In this stub ".info/connected" always reads true, whereas Firebase reports false
            // while the client has no connection to its server.
            return query.path.equals(".info/connected") ? Boolean.TRUE : null;
        }
        Object node = get(tree, segments, 0);
        // With orderByChild but no bounds, this stub returns the node in its stored order, whereas
        // Firebase orders the children by the chosen child value.
        if (query.orderKey == null || (query.start == null && query.end == null)) {
            return node;
        }
        List<String> keySegments = segments(query.orderKey);
        Map<String, String> sortValues = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : children(node).entrySet()) {
            // Only String order values are kept here. Firebase sorts null, booleans and numbers
            // ahead of strings, so with only endAt set it would still include children whose value
            // is missing or not a String.
            if (get(entry.getValue(), keySegments, 0) instanceof String value
                    && (query.start == null || value.compareTo(query.start) >= 0)
                    && (query.end == null || value.compareTo(query.end) <= 0)) {
                sortValues.put(entry.getKey(), value);
            }
        }
        if (sortValues.isEmpty()) {
            return null;
        }
        List<String> keys = new ArrayList<>(sortValues.keySet());
        keys.sort(Comparator.comparing((String key) -> sortValues.get(key))
                .thenComparing(Comparator.naturalOrder()));
        Map<String, Object> children = children(node);
        Map<String, Object> result = new LinkedHashMap<>();
        for (String key : keys) {
            result.put(key, children.get(key));
        }
        return result;
    }

    private static Object get(Object node, List<String> segments, int index) {
        for (int i = index; i < segments.size() && node != null; i++) {
            node = children(node).get(segments.get(i));
        }
        return node;
    }

    /** A copy of the node with the value at the path below it; empty maps collapse to null. */
    private static Object with(Object node, List<String> segments, int index, Object value) {
        if (index == segments.size()) {
            return value;
        }
        if (value == null && get(node, segments, index) == null) {
            return node;
        }
        Map<String, Object> copy = new LinkedHashMap<>(children(node));
        String key = segments.get(index);
        Object child = with(copy.get(key), segments, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** A map's entries, or a list's non-null items keyed by index; nothing for other values. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        if (node instanceof Map) {
            return (Map<String, Object>) node;
        }
        if (node instanceof List) {
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = (List<Object>) node;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    map.put(String.valueOf(i), list.get(i));
                }
            }
            return map;
        }
        return Collections.emptyMap();
    }

    private static List<String> segments(String path) {
        return path.isEmpty() ? Collections.emptyList() : Arrays.asList(path.split("/"));
    }

    private static String lastSegment(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private static final class Registration {
        final Query query;
        final Kind kind;
        final Object listener;
        volatile boolean active = true;

        Registration(Query query, Kind kind, Object listener) {
            this.query = query;
            this.kind = kind;
            this.listener = listener;
        }
    }
}

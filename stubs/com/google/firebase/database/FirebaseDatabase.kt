// Stand-in for Firebase Realtime Database, which no registry serves: one in-memory tree per
// process, with child paths, setValue, single and continuing value listeners and snapshots.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Modifier

class FirebaseDatabase private constructor() {
    private val root = HashMap<String, Any?>()
    private val listeners = ArrayList<Pair<List<String>, ValueEventListener>>()

    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    internal fun read(path: List<String>): Any? = synchronized(this) { copy(walk(root, path)) }

    internal fun write(path: List<String>, value: Any?) {
        val affected = synchronized(this) {
            if (path.isEmpty()) {
                root.clear()
                (toTree(value) as? Map<*, *>)?.forEach { (k, v) -> root[k.toString()] = v }
            } else {
                var node = root
                for (segment in path.dropLast(1)) {
                    @Suppress("UNCHECKED_CAST")
                    node = node.getOrPut(segment) { HashMap<String, Any?>() } as? HashMap<String, Any?>
                        ?: HashMap<String, Any?>().also { node[segment] = it }
                }
                val tree = toTree(value)
                if (tree == null) node.remove(path.last()) else node[path.last()] = tree
            }
            // a listener sees a change at, above or under its own path
            listeners.filter { (at, _) -> at.take(path.size) == path || path.take(at.size) == at }
        }
        affected.forEach { (at, listener) -> deliver(at, listener) }
    }

    internal fun listen(path: List<String>, listener: ValueEventListener, keep: Boolean) {
        if (keep) synchronized(this) { listeners.add(path to listener) }
        deliver(path, listener)
    }

    internal fun unlisten(path: List<String>, listener: ValueEventListener) {
        synchronized(this) { listeners.remove(path to listener) }
    }

    private fun deliver(path: List<String>, listener: ValueEventListener) {
        val snapshot = DataSnapshot(path.lastOrNull(), read(path))
        Handler(Looper.getMainLooper()).post { listener.onDataChange(snapshot) }
    }

    // Strings, numbers and booleans stay as they are; maps keep their entries; any other object,
    // such as a data class, is stored as its fields.
    private fun toTree(value: Any?): Any? = when (value) {
        null, is String, is Number, is Boolean -> value
        is Map<*, *> -> HashMap<String, Any?>().also { map ->
            value.forEach { (k, v) -> toTree(v)?.let { map[k.toString()] = it } }
        }
        else -> HashMap<String, Any?>().also { map ->
            value.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }.forEach { field ->
                field.isAccessible = true
                toTree(field.get(value))?.let { map[field.name] = it }
            }
        }
    }

    private fun copy(node: Any?): Any? =
        if (node is Map<*, *>) HashMap<String, Any?>().also { map -> node.forEach { (k, v) -> map[k.toString()] = copy(v) } }
        else node

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {
    fun child(pathString: String): DatabaseReference =
        DatabaseReference(database, path + segments(pathString))

    fun setValue(value: Any?): Task<Void> {
        // The write is done before this returns and the task is already complete, whereas Firebase
        // completes setValue's task later, once the server accepts the write.
        database.write(path, value)
        return Tasks.forResult(null)
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = database.listen(path, listener, false)

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listen(path, listener, true)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = database.unlisten(path, listener)

    // Nothing is queued to run on disconnect: this tree lives in the process and never loses its
    // connection.
    fun onDisconnect() {}
}

class DataSnapshot internal constructor(val key: String?, val value: Any?) {
    fun exists(): Boolean = value != null

    fun child(path: String): DataSnapshot {
        val segments = segments(path)
        return DataSnapshot(segments.lastOrNull() ?: key, walk(value, segments))
    }
}

class DatabaseError

/**
 * Segments are not checked here. Firebase throws a DatabaseException for paths holding '.', '#',
 * '$', '[' or ']', while this stub stores them.
 */
private fun segments(path: String) = path.split("/").filter { it.isNotEmpty() }

private fun walk(node: Any?, path: List<String>): Any? =
    path.fold(node) { at, segment -> (at as? Map<*, *>)?.get(segment) }

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)
    fun onCancelled(databaseError: DatabaseError)
}

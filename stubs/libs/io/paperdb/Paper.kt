// Small working replacement for Paper (io.paperdb): each key's value is written with Java
// serialization to its own file under the app's files dir, in io.paperdb/<key>.pt.
package io.paperdb

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object Paper {

    private lateinit var dir: File

    fun init(context: Context) {
        dir = File(context.filesDir, "io.paperdb")
    }

    fun book() = Book(dir)
}

class Book internal constructor(private val dir: File) {

    fun <T> write(key: String, value: T): Book {
        dir.mkdirs()
        // A null value is stored here and read back as null, whereas Paper itself refuses to write
        // null.
        ObjectOutputStream(File(dir, "$key.pt").outputStream()).use { it.writeObject(value) }
        return this
    }

    /** Null when nothing was written under the key. */
    @Suppress("UNCHECKED_CAST")
    fun <T> read(key: String): T? {
        val file = File(dir, "$key.pt")
        if (!file.exists()) return null
        return ObjectInputStream(file.inputStream()).use { it.readObject() as T }
    }
}

package com.briretec.llm.assistant.main.utils.download

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import org.robolectric.Robolectric
import java.io.File

/** The folder a user picks in the system's document picker (outside the app): the documents of one directory. */
class PickedFolder : ContentProvider() {
    companion object {
        private const val AUTHORITY = "test.picked.folder"
        private lateinit var dir: File
        /** While set, the folder's disk is full: new files are made, but none opens for writing. */
        var full = false

        /** Installs the picker's provider over [folder] and answers the tree URI the picker hands back. */
        fun install(folder: File): Uri {
            dir = folder.apply { mkdirs() }
            Robolectric.setupContentProvider(PickedFolder::class.java, AUTHORITY)
            return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root")
        }
    }

    override fun onCreate() = true

    /** A document's asked columns: the root is a folder that takes new files, the others are writable PDFs. */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?) =
        MatrixCursor(projection).apply {
            val id = DocumentsContract.getDocumentId(uri)
            val row = if (id == "root") mapOf(Document.COLUMN_MIME_TYPE to Document.MIME_TYPE_DIR, Document.COLUMN_FLAGS to Document.FLAG_DIR_SUPPORTS_CREATE)
            else mapOf(Document.COLUMN_MIME_TYPE to "application/pdf", Document.COLUMN_FLAGS to Document.FLAG_SUPPORTS_WRITE)
            if (id == "root" || File(dir, id).exists()) addRow(projection!!.map { row[it] ?: id })
        }

    /** Creates a document (DocumentsContract.createDocument) named by its display name. */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val name = extras!!.getString(Document.COLUMN_DISPLAY_NAME)!!
        File(dir, name).createNewFile()
        val parent = extras.getParcelable<Uri>(DocumentsContract.EXTRA_URI)!!
        return Bundle().apply { putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, name)) }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        if (full && mode.contains('w')) throw java.io.FileNotFoundException("No space left on device")
        else ParcelFileDescriptor.open(File(dir, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode))

    override fun getType(uri: Uri): String? = java.net.URLConnection.guessContentTypeFromName(DocumentsContract.getDocumentId(uri))
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

// Stand-in for androidx.core.content.FileProvider (core): a content provider that serves files
// under the roots named in its android.support.FILE_PROVIDER_PATHS meta-data (cache-path,
// external-path) as content://<authority>/<root name>/<path below the root>, and back.
package androidx.core.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import org.xmlpull.v1.XmlPullParser
import java.io.File

/**
 * No attachInfo check here; androidx throws SecurityException if the provider is exported or does
 * not grant URI permissions.
 */
open class FileProvider : ContentProvider() {

    companion object {
        private const val META_DATA = "android.support.FILE_PROVIDER_PATHS"

        @JvmStatic
        fun getUriForFile(context: Context, authority: String, file: File): Uri {
            val path = file.canonicalPath
            val root = roots(context, authority).entries
                .filter { path == it.value.path || path.startsWith(it.value.path + File.separator) }
                .maxByOrNull { it.value.path.length }
                ?: throw IllegalArgumentException("Failed to find configured root that contains $path")
            val relative = path.substring(root.value.path.length).trimStart('/')
            return Uri.Builder().scheme("content").authority(authority)
                .encodedPath("/" + Uri.encode(root.key) + "/" + Uri.encode(relative, "/")).build()
        }

        /* Root name -> canonical directory, read from the provider's paths XML */
        private fun roots(context: Context, authority: String): Map<String, File> {
            val info = context.packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                ?: throw IllegalArgumentException("Couldn't find meta-data for provider with authority $authority")
            val parser = info.loadXmlMetaData(context.packageManager, META_DATA)
                ?: throw IllegalArgumentException("Missing $META_DATA meta-data")
            val roots = LinkedHashMap<String, File>()
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                // Only cache-path and external-path are read; androidx also accepts root-path,
                // files-path and the external files, cache and media paths.
                val base = when (parser.name) {
                    "cache-path" -> context.cacheDir
                    "external-path" -> Environment.getExternalStorageDirectory()
                    else -> continue
                }
                roots[parser.getAttributeValue(null, "name")] = File(base, parser.getAttributeValue(null, "path") ?: "").canonicalFile
            }
            return roots
        }
    }

    private fun fileForUri(uri: Uri): File {
        val segments = uri.pathSegments
        val root = roots(context!!, uri.authority!!)[segments.first()]
            ?: throw IllegalArgumentException("Unable to find configured root for $uri")
        // androidx throws SecurityException when the canonical file falls outside its root; this
        // stub returns the joined file without that check.
        return File(root, segments.drop(1).joinToString(File.separator))
    }

    override fun onCreate(): Boolean = true

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileForUri(uri), ParcelFileDescriptor.parseMode(mode))

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val file = fileForUri(uri)
        val columns = projection ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
        val cursor = MatrixCursor(columns, 1)
        // Unknown projection columns come back null here; androidx drops them from the cursor.
        cursor.addRow(columns.map {
            when (it) {
                OpenableColumns.DISPLAY_NAME -> file.name
                OpenableColumns.SIZE -> file.length()
                else -> null
            }
        })
        return cursor
    }

    override fun getType(uri: Uri): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileForUri(uri).extension) ?: "application/octet-stream"

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException("No external inserts")
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("No external updates")
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        if (fileForUri(uri).delete()) 1 else 0
}

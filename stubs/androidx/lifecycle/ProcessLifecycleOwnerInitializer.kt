/*
 * Stand-in for the start-up hook of androidx.lifecycle:lifecycle-process (an AAR): a content
 * provider in the manifest, created when the app starts, that hooks ProcessLifecycleOwner to the
 * app's activities.
 */
package androidx.lifecycle

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

class ProcessLifecycleOwnerInitializer : ContentProvider() {
    override fun onCreate(): Boolean {
        ProcessLifecycleOwner.attach(context!!.applicationContext as Application)
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}

/*
 * Reads the raw resource with the given id fully into one string.
 */
package id.solvario.poin.brain

import android.content.Context

class GetJsonString {
    fun getString(context: Context,style: Int):String{
        return context.resources.openRawResource(
            style
        ).bufferedReader().use { it.readText() }
    }
}

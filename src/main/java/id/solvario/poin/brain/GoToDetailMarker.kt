/*
 * Fetches one point record by id from the user's server with a Volley GET that carries the user's
 * token, builds a HistoryItem from the JSON reply and opens HistoryDetailActivity with it. The
 * success listener does the parsing and navigation. The error listener turns a server error body
 * into a toast, or shows a connection warning when there is no response. timeLocale turns a UTC
 * "yyyy-MM-dd HH:mm:ss" string into the device's time zone.
 */
package id.solvario.poin.brain

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.Gson
import id.solvario.poin.model.HistoryItem
import id.solvario.poin.model.User
import id.solvario.poin.view.HistoryDetailActivity
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class GoToDetailMarker(private val context: Context, private val markerId: String, internal val userData:User,private val requestQueue: RequestQueue){
    fun goToDetail(){
        // userUrl is joined to the path as it is, so it must end with a slash; for example, a base
        // ending "/api/" and id "42" give ".../api/poi/42".
        val url = userData.userUrl + "poi/$markerId"
        val jsonObjectRequest = object : JsonObjectRequest(
                Request.Method.GET, url, null,
                Response.Listener { response ->
                    try {
                        val history = HistoryItem()
                        history.name = response.getString("name")
                        history.category = response.getString("status")
                        // The coordinates are read as [lng, lat]: index 1 fills lat and index 0
                        // fills lng, and both are kept as strings.
                        history.lat = response.getJSONObject("location").getJSONArray("coordinates").getString(1)
                        history.lng = response.getJSONObject("location").getJSONArray("coordinates").getString(0)
                        history.comment = response.getString("comment")
                        history.id = response.getString("_id")

                        // Get your date as a string
                        val date: String = response.getString("collected").split("T".toRegex())
                                .toTypedArray()[0]
                        // The time is the text after the first 'T', cut at the first dot. A value
                        // shaped yyyy-MM-ddTHH:mm:ss.SSSZ gives "yyyy-MM-dd HH:mm:ss". With no
                        // 'T', indexOf returns -1 and the whole value is kept.
                        var time: String = response.getString("collected").substring(response.getString("collected").indexOf('T')+1)
                        time.trim()
                        time = time.split("\\.".toRegex()).toTypedArray()[0]
                        val currDate = date +" "+time
                        // timeLocale returns null for text it cannot parse, which leaves time
                        // null.
                        history.time = timeLocale(currDate)

                        // The reply is parsed again into a map only to check which optional keys
                        // exist, so address and image are read only when present.
                        val responseMap = Gson().fromJson<HashMap<*, *>>(response.toString(), HashMap::class.java)
                        for (key in responseMap.keys) {
                            if (key == "address") {
                                history.address = response.getString("address")
                            }
                            // getString returns the text "null" for a JSON null, so both that and
                            // an empty string leave photo unset.
                            if (key == "image" && response.getString("image") != "null") {
                                if (response.getString("image") != "") {
                                    history.photo = response.getString("image")
                                }
                            }
                        }
                        val mIntent = Intent(context, HistoryDetailActivity::class.java)
                        // The receiving activity must read the extra under this exact key.
                        mIntent.putExtra("exrta_history", history)
                        context.startActivity(mIntent)

                    } catch (e: Exception) {
                        // Any parse failure is only printed, so nothing opens and no toast shows.
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    try {
                        if (error != null && error.networkResponse.data != null) {
                            try {
                                val body = String(error.networkResponse.data, StandardCharsets.UTF_8)
                                try {
                                    // This takes the text between the first '":"' and the first
                                    // '"}'. For example, {"message":"Not found"} gives "Not
                                    // found". If '"}' is missing or comes before the start,
                                    // substring throws and the generic toast shows.
                                    val msg = body.substring(body.indexOf("\":\"") + 3, body.indexOf("\"}"))
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Toast.makeText(context, "Unexpected Error", Toast.LENGTH_SHORT).show()
                                }

                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                            }

                        }
                    } catch (e: Exception) {
                        // With no response (timeout, no connection) networkResponse is null and
                        // the connection warning shows.
                        e.printStackTrace()
                        Toast.makeText(context, "Unable to connect. \nPlease check your internet", Toast.LENGTH_SHORT).show()
                    }
                }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                // Every request sends the user's token in this custom header.
                headers["apppoin-token"] = userData.token
                headers["Content-Type"] = "application/json; charset=utf-8"
                return headers
            }
        }

        // The timeout is 5000 ms with one retry, and the 1.0 backoff multiplier keeps the retry's
        // timeout at 5000 ms as well.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
                5000,
                1, 1.0f
        )
        requestQueue.add(jsonObjectRequest)
    }

    // Helper.setHistory shows the history rows' "collected" through the same conversion.
    companion object {
        @JvmStatic
        fun timeLocale(currDate: String): String? {
            var time:String? = null
            try {
                val format: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                format.timeZone = TimeZone.getTimeZone("UTC")
                val date = format.parse(currDate)
                format.timeZone = TimeZone.getDefault()
                time = format.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return time
        }
    }
}

// Stand-in for RxHttp's GsonUtil (not served): hands on to Gson.
package rxhttp.wrapper.utils

import com.google.gson.Gson

object GsonUtil {
    fun toJson(any: Any?): String = Gson().toJson(any)
}

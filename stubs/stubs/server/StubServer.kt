// Stand-in for the app's backend, weather and almanac services: one local HTTP server, state in memory, answers computed from each request.
package stubs.server

import com.google.gson.GsonBuilder
import com.nlf.calendar.Solar
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Clock
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.concurrent.Executors
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sin

class StubServer private constructor(private val server: HttpServer) {
    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port/"
    val backendUrl: String get() = url + "KY/"
    val weatherUrl: String get() = url + "v2.5/stub-key/"
    val wanNianLiUrl: String get() = url + "calendar/day?"

    /** Status of the "天气快报" entry in `hidden`: "0" takes the app's ad path, "1" hides ads. */
    @Volatile
    var hiddenStatus = "1"

    /** While true, every request is answered with HTTP 503, as by a server that is down. */
    @Volatile
    var down = false

    /** The clock the weather answers are computed from (date, hour and zone). */
    @Volatile
    var clock: Clock = Clock.systemDefaultZone()

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val users = LinkedHashMap<String, MutableMap<String, String>>()
    private val agreements = mapOf(
        "隐私协议" to "<h3>隐私协议</h3><p>本应用只在手机上保存您选择的城市和提醒设置。</p>" +
                "<p>定位信息仅用于查询所在城市的天气，不会提供给第三方。</p>",
        "服务政策" to "<h3>服务政策</h3><p>天气和黄历信息仅供参考，请以当地气象部门发布的信息为准。</p>" +
                "<p>天气提醒的时间可随时在设置中修改或关闭。</p>"
    )

    /** Points BaseUrl at this server; takes effect only if called before BaseUrl is first read. */
    fun setSystemProperties(): StubServer {
        System.setProperty("myweather.backend", backendUrl)
        System.setProperty("myweather.weather", weatherUrl)
        System.setProperty("myweather.wannianli", wanNianLiUrl)
        return this
    }

    private fun route(path: String, answer: (HttpExchange) -> Any) = server.createContext(path) { ex ->
        if (down) {
            ex.sendResponseHeaders(503, -1)
            return@createContext ex.close()
        }
        val out = try {
            answer(ex)
        } catch (e: Exception) {
            mapOf("code" to "500", "msg" to e.toString())
        }
        val text = if (out is String) out else gson.toJson(out)
        val bytes = text.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", (if (out is String) "text/html" else "application/json") + "; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun params(raw: String?): Map<String, String> =
        (raw ?: "").split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    // ---- backend: /KY/api/tianqi/{hidden,login,editUser,xieyi,fenxiang}, form bodies ----

    private fun ok(data: Any?) = mapOf("code" to "0", "msg" to "成功", "data" to data)
    private fun fail(msg: String) = mapOf("code" to "1", "msg" to msg)

    private fun backend(ex: HttpExchange): Any {
        val form = params(ex.requestBody.readBytes().toString(Charsets.UTF_8))
        return synchronized(users) {
            when (ex.requestURI.path.substringAfterLast('/')) {
                "hidden" -> ok(listOf(mapOf("id" to "1", "title" to "天气快报", "status" to hiddenStatus)))
                "login" -> login(form)
                "editUser" -> editUser(form)
                "xieyi" -> agreements[form["title"]]?.let { ok(mapOf("title" to form["title"], "content" to it)) }
                    ?: fail("没有这个协议: ${form["title"] ?: ""}")
                "fenxiang" -> ok(mapOf("url" to url + "share"))
                else -> fail("没有这个接口")
            }
        }
    }

    private fun login(form: Map<String, String>): Any {
        val phoneNo = form["phoneNo"]?.takeIf { it.isNotBlank() } ?: return fail("缺少phoneNo")
        val user = users.values.find { it["phoneNo"] == phoneNo } ?: mutableMapOf(
            "id" to "${users.size + 1}", "phoneNo" to phoneNo, "type" to (form["type"] ?: "0"),
            "isAmTixin" to "1", "isAmTime" to "07:30", "isPmTixin" to "1", "isPmTime" to "19:30"
        ).also { users[it["id"]!!] = it }
        return ok(user)
    }

    private fun editUser(form: Map<String, String>): Any {
        val user = users[form["id"]] ?: return fail("用户不存在")
        for (key in listOf("isAmTixin", "isAmTime", "isPmTixin", "isPmTime")) form[key]?.let { user[key] = it }
        return ok(user)
    }

    // ---- weather: /v2.5/{key}/{lng},{lat}/weather.json?dailysteps=&hourlysteps= and hourly.json ----

    private val timeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mmxxx")
    private val kinds = listOf(
        "CLEAR", "PARTLY_CLOUDY", "CLOUDY", "LIGHT_HAZE", "MODERATE_HAZE", "FOG", "WIND",
        "LIGHT_RAIN", "MODERATE_RAIN", "HEAVY_RAIN", "STORM_RAIN"
    )
    /**
     * A kind is the first index whose limit is above a noise value, so 0.5 gives 1 (PARTLY_CLOUDY)
     * and 0.85 gives 7 (LIGHT_RAIN); indexes from 7 up count as rain in rainy, humidity and
     * keypoint.
     */
    private val kindLimits = doubleArrayOf(0.30, 0.52, 0.66, 0.72, 0.75, 0.78, 0.81, 0.90, 0.95, 0.985, 1.0)
    private val rainRate = doubleArrayOf(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 5.0, 12.0, 30.0)

    /**
     * Unlike the real weather service, which reports forecasts, every value here comes from this
     * hash of its keys: the top 53 bits over 2^53 give a double in [0, 1), so the same place, day
     * or hour always yields the same weather.
     */
    private fun noise(vararg keys: Long): Double {
        var h = 1469598103934665603L
        for (k in keys) {
            h = (h xor k) * 1099511628211L
            h = h xor (h ushr 29)
        }
        h *= -0x40a7b892e31b1a47L
        h = h xor (h ushr 32)
        return (h ushr 11).toDouble() / (1L shl 53)
    }

    private fun r1(v: Double) = (v * 10).roundToLong() / 10.0

    private fun aqiDesc(aqi: Int) = when {
        aqi <= 50 -> "优" to "Good"
        aqi <= 100 -> "良" to "Moderate"
        aqi <= 150 -> "轻度污染" to "Unhealthy for sensitive groups"
        aqi <= 200 -> "中度污染" to "Unhealthy"
        aqi <= 300 -> "重度污染" to "Very unhealthy"
        else -> "严重污染" to "Hazardous"
    }

    /** The weather of one place; every value follows from the coordinates, the day and the hour. */
    private inner class Place(val lng: Double, val lat: Double) {
        /**
         * Coordinates are kept to hundredths of a degree, so 116.404 and 116.396 both become 11640
         * and share all their weather.
         */
        val x = (lng * 100).roundToLong()
        val y = (lat * 100).roundToLong()

        /** Index into kinds for a day's daytime (half 0, 08h-20h) or night (half 1, 20h-32h). */
        fun kind(day: Long, half: Int): Int {
            val u = noise(x, y, day, 10L + half)
            return kindLimits.indexOfFirst { u < it }
        }

        fun rainy(day: Long) = kind(day, 0) >= 7 || kind(day, 1) >= 7
        fun mean(day: Long): Double {
            val doy = LocalDate.ofEpochDay(day).dayOfYear
            val season = cos(2 * PI * (doy - 200) / 365.25) * (if (lat >= 0) 1 else -1)
            return 28 - 0.4 * abs(lat) + 0.38 * abs(lat) * season + 6 * (noise(x, y, day, 1) - 0.5) - (if (rainy(day)) 2 else 0)
        }

        fun range(day: Long) = (5 + 6 * noise(x, y, day, 2)) * (if (rainy(day)) 0.6 else 1.0)
        fun temp(t: ZonedDateTime): Double {
            val day = t.toLocalDate().toEpochDay()
            // The daily swing peaks at 15h and bottoms at 3h, so mean 20 with range 8 gives 24 at
            // 15h and 16 at 3h.
            return mean(day) + range(day) / 2 * cos(2 * PI * (t.hour - 15) / 24)
        }

        fun skycon(kind: Int, isDay: Boolean, mean: Double): String {
            val name = kinds[kind]
            return when {
                name.endsWith("RAIN") && mean < 1 -> name.replace("RAIN", "SNOW")
                kind < 2 -> name + if (isDay) "_DAY" else "_NIGHT"
                else -> name
            }
        }

        /** The half-day an hour belongs to, as (day, half). */
        fun halfOf(t: ZonedDateTime): Pair<Long, Int> {
            val day = t.toLocalDate().toEpochDay()
            return when {
                // An hour before 8h belongs to the previous day's night half, so 03h on day d maps
                // to (d - 1, 1).
                t.hour < 8 -> (day - 1) to 1
                t.hour < 20 -> day to 0
                else -> day to 1
            }
        }

        fun hourKind(t: ZonedDateTime) = halfOf(t).let { kind(it.first, it.second) }
        fun hourSkycon(t: ZonedDateTime) = skycon(hourKind(t), t.hour in 6..18, mean(halfOf(t).first))
        fun aqi(day: Long): Int {
            val k = kinds[max(kind(day, 0), kind(day, 1))]
            val extra = if (k.endsWith("HAZE")) 90 else if (k == "FOG") 30 else 0
            return ((15 + 120 * noise(x, y, day, 3).let { it * it } + extra) * (if (rainy(day)) 0.6 else 1.0)).roundToInt()
        }

        fun hourAqi(t: ZonedDateTime) =
            (aqi(t.toLocalDate().toEpochDay()) * (0.8 + 0.4 * noise(x, y, t.toEpochSecond() / 3600, 4))).roundToInt()

        fun cloudrate(kind: Int, u: Double) = r1(when (kind) { 0 -> 0.05 + 0.15 * u; 1 -> 0.3 + 0.3 * u; else -> 0.8 + 0.2 * u })
        fun humidity(t: ZonedDateTime) = r1(0.35 + 0.3 * noise(x, y, t.toEpochSecond() / 3600, 5) + (if (hourKind(t) >= 7) 0.3 else 0.0))
        fun windSpeed(t: ZonedDateTime) = r1(5 + 20 * noise(x, y, t.toEpochSecond() / 3600, 6) + (if (kinds[hourKind(t)] == "WIND") 40 else 0))
        fun windDir(t: ZonedDateTime) = r1(360 * noise(x, y, t.toEpochSecond() / 3600, 7))
        fun rain(t: ZonedDateTime) = r1(rainRate[hourKind(t)] * (0.7 + 0.6 * noise(x, y, t.toEpochSecond() / 3600, 8)))
        fun visibility(t: ZonedDateTime) = when (kinds[hourKind(t)]) {
            "FOG" -> 1.2; "MODERATE_HAZE" -> 5.0; "LIGHT_HAZE" -> 9.0
            else -> if (hourKind(t) >= 7) 8.0 else 25.0
        }
        fun pressure(t: ZonedDateTime) = r1(100800 + 1000 * noise(x, y, t.toLocalDate().toEpochDay(), 9))
        fun dswrf(t: ZonedDateTime): Double {
            val sun = max(0.0, sin(PI * (t.hour - 6) / 12)) * 800
            return r1(sun * (1 - cloudrate(hourKind(t), 0.5)))
        }

        /** The forecast keypoint: when rain starts or stops within the next 24 hours. */
        fun keypoint(now: ZonedDateTime): String {
            val rain = (0 until 24).map { hourKind(now.plusHours(it.toLong())) >= 7 }
            val first = rain.indexOf(true)
            return when {
                first == 0 -> rain.indexOf(false).let { if (it < 0) "未来24小时持续有降水，出门记得带伞" else "正在下雨，预计${it}小时后雨停" }
                first > 0 -> "${first}小时后有降水，出门记得带伞"
                else -> "未来24小时不会下雨，放心出门吧"
            }
        }
    }

    private fun life(date: String, index: Int, desc: String) = mapOf("date" to date, "index" to "$index", "desc" to desc)
    private fun level(v: Double, limits: List<Double>, descs: List<String>): Pair<Int, String> {
        // Limits run from high to low and a value below every limit takes the last description, so
        // a mean of 20 against dressLimits gives (4, "舒适") and -15 gives (9, "极冷").
        val i = limits.indexOfFirst { v >= it }.let { if (it < 0) limits.size else it }
        return (i + 1) to descs[i]
    }

    private val dressLimits = listOf(33.0, 28.0, 23.0, 18.0, 13.0, 8.0, 0.0, -10.0)
    private val dressDescs = listOf("炎热", "热", "温暖", "舒适", "凉爽", "较冷", "冷", "寒冷", "极冷")
    private val comfortLimits = listOf(32.0, 27.0, 17.0, 10.0, 0.0)
    private val comfortDescs = listOf("闷热", "热", "舒适", "凉爽", "冷", "很冷")
    private val uvDescs = listOf("最弱", "弱", "中等", "强", "很强")

    private fun uvIndex(kind: Int, month: Int) = ((when (kind) { 0 -> 4; 1 -> 3; 2 -> 2; else -> 1 }) + (if (month in 5..8) 1 else 0)).coerceIn(1, 5)

    private fun weather(ex: HttpExchange): Any {
        val seg = ex.requestURI.path.split('/').filter { it.isNotEmpty() }
        val q = params(ex.requestURI.rawQuery)
        val xy = seg.getOrNull(2)?.split(',')
        val lng = xy?.getOrNull(0)?.toDoubleOrNull()?.takeIf { it.isFinite() && abs(it) <= 180 }
        val lat = xy?.getOrNull(1)?.toDoubleOrNull()?.takeIf { it.isFinite() && abs(it) <= 90 }
        val file = seg.getOrNull(3)
        if (seg.size != 4 || xy?.size != 2 || lng == null || lat == null || file !in listOf("weather.json", "hourly.json")) {
            return mapOf("status" to "failed", "error" to "bad location or path: ${ex.requestURI.path}")
        }
        val p = Place(lng, lat)
        // Times are cut to the hour, so with a fixed clock the answers stay the same until the
        // next hour.
        val now = ZonedDateTime.now(clock).truncatedTo(ChronoUnit.HOURS)
        val keypoint = p.keypoint(now)
        val result = linkedMapOf<String, Any>()
        if (file == "weather.json") result["realtime"] = realtime(p, now)
        // A missing or unparsable hourlysteps gives 48 hours (and dailysteps 5 days below); other
        // counts are clamped to 1-360 and 1-15.
        result["hourly"] = hourly(p, now, (q["hourlysteps"]?.toIntOrNull() ?: 48).coerceIn(1, 360), keypoint)
        if (file == "weather.json") result["daily"] = daily(p, now, (q["dailysteps"]?.toIntOrNull() ?: 5).coerceIn(1, 15))
        result["primary"] = 0
        result["forecast_keypoint"] = keypoint
        return mapOf(
            "status" to "ok", "api_version" to "v2.5", "api_status" to "active", "lang" to "zh_CN",
            "unit" to "metric", "tzshift" to now.offset.totalSeconds, "server_time" to now.toEpochSecond(),
            "location" to listOf(lat, lng), "result" to result
        )
    }

    private fun realtime(p: Place, now: ZonedDateTime): Any {
        val temp = p.temp(now)
        val humidity = p.humidity(now)
        val wind = p.windSpeed(now)
        val apparent = temp + 4 * (humidity - 0.5) - wind / 15
        val aqi = p.hourAqi(now)
        val (chn, usa) = aqiDesc(aqi)
        val kind = p.hourKind(now)
        val rain = p.rain(now)
        val uv = if (now.hour in 7..17) uvIndex(kind, now.monthValue) else 0
        val comfort = level(apparent, comfortLimits, comfortDescs)
        return mapOf(
            "status" to "ok", "temperature" to r1(temp), "humidity" to humidity,
            "cloudrate" to p.cloudrate(kind, noise(p.x, p.y, now.toEpochSecond(), 11)), "skycon" to p.hourSkycon(now),
            "visibility" to p.visibility(now), "dswrf" to p.dswrf(now),
            "wind" to mapOf("speed" to wind, "direction" to p.windDir(now)), "pressure" to p.pressure(now),
            "apparent_temperature" to r1(apparent),
            "precipitation" to mapOf(
                "local" to mapOf("status" to "ok", "datasource" to "radar", "intensity" to rain),
                "nearest" to mapOf("status" to "ok", "distance" to (if (rain > 0) 0 else 10000), "intensity" to rain)
            ),
            "air_quality" to mapOf(
                "pm25" to (aqi * 0.6).roundToInt(), "aqi" to mapOf("chn" to aqi, "usa" to (aqi * 1.3).roundToInt()),
                "description" to mapOf("chn" to chn, "usa" to usa)
            ),
            "life_index" to mapOf(
                "ultraviolet" to mapOf("index" to "$uv", "desc" to (if (uv == 0) "无" else uvDescs[uv - 1])),
                "comfort" to mapOf("index" to "${comfort.first}", "desc" to comfort.second)
            )
        )
    }

    private fun hourly(p: Place, now: ZonedDateTime, steps: Int, keypoint: String): Any {
        val times = (0 until steps).map { now.plusHours(it.toLong()) }
        fun series(value: (ZonedDateTime) -> Any) = times.map { mapOf("datetime" to timeFormat.format(it), "value" to value(it)) }
        return mapOf(
            "status" to "ok", "description" to keypoint,
            "precipitation" to series { p.rain(it) },
            "temperature" to series { r1(p.temp(it)) },
            "wind" to times.map { mapOf("datetime" to timeFormat.format(it), "speed" to p.windSpeed(it), "direction" to p.windDir(it)) },
            "humidity" to series { p.humidity(it) },
            "cloudrate" to series { p.cloudrate(p.hourKind(it), noise(p.x, p.y, it.toEpochSecond(), 11)) },
            "skycon" to series { p.hourSkycon(it) },
            "pressure" to series { p.pressure(it) },
            "visibility" to series { p.visibility(it) },
            "dswrf" to series { p.dswrf(it) },
            "air_quality" to mapOf(
                "aqi" to series { p.hourAqi(it).let { a -> mapOf("chn" to a, "usa" to (a * 1.3).roundToInt()) } },
                "pm25" to series { (p.hourAqi(it) * 0.6).roundToInt() }
            )
        )
    }

    private fun daily(p: Place, now: ZonedDateTime, steps: Int): Any {
        val days = (0 until steps).map { now.toLocalDate().plusDays(it.toLong()) }
        val dates = days.map { timeFormat.format(it.atStartOfDay(now.zone)) }
        val keys = days.map { it.toEpochDay() }
        fun sky(pick: (Long) -> Pair<Int, Boolean>) = keys.mapIndexed { i, d ->
            pick(d).let { mapOf("date" to dates[i], "value" to p.skycon(it.first, it.second, p.mean(d))) }
        }
        fun aqiVal(a: Int) = mapOf("chn" to "$a", "usa" to "${(a * 1.3).roundToInt()}")
        return mapOf(
            "status" to "ok",
            "temperature" to keys.mapIndexed { i, d ->
                val m = p.mean(d); val r = p.range(d)
                mapOf("date" to dates[i], "max" to r1(m + r / 2), "min" to r1(m - r / 2), "avg" to r1(m))
            },
            "skycon" to sky { max(p.kind(it, 0), p.kind(it, 1)) to true },
            "skycon_08h_20h" to sky { p.kind(it, 0) to true },
            "skycon_20h_32h" to sky { p.kind(it, 1) to false },
            "air_quality" to mapOf(
                "aqi" to keys.mapIndexed { i, d ->
                    val a = p.aqi(d)
                    mapOf("date" to dates[i], "max" to aqiVal((a * 1.2).roundToInt()), "avg" to aqiVal(a), "min" to aqiVal((a * 0.8).roundToInt()))
                },
                "pm25" to keys.mapIndexed { i, d ->
                    val a = p.aqi(d) * 0.6
                    mapOf("date" to dates[i], "max" to "${(a * 1.2).roundToInt()}", "avg" to "${a.roundToInt()}", "min" to "${(a * 0.8).roundToInt()}")
                }
            ),
            "life_index" to mapOf(
                "ultraviolet" to keys.mapIndexed { i, d -> uvIndex(p.kind(d, 0), days[i].monthValue).let { life(dates[i], it, uvDescs[it - 1]) } },
                "carWashing" to keys.mapIndexed { i, d ->
                    val k = kinds[max(p.kind(d, 0), p.kind(d, 1))]
                    when {
                        p.rainy(d) || p.rainy(d + 1) -> life(dates[i], 4, "不宜")
                        k.endsWith("HAZE") || k == "WIND" || k == "FOG" -> life(dates[i], 3, "较不宜")
                        k == "CLOUDY" -> life(dates[i], 2, "较适宜")
                        else -> life(dates[i], 1, "适宜")
                    }
                },
                "dressing" to keys.mapIndexed { i, d -> level(p.mean(d), dressLimits, dressDescs).let { life(dates[i], it.first, it.second) } },
                "comfort" to keys.mapIndexed { i, d -> level(p.mean(d), comfortLimits, comfortDescs).let { life(dates[i], it.first, it.second) } },
                "coldRisk" to keys.mapIndexed { i, d ->
                    val risk = (if (p.range(d) >= 9) 2 else 1) + (if (p.mean(d) < 5) 1 else 0) + (if (p.rainy(d)) 1 else 0)
                    life(dates[i], risk, listOf("少发", "较易发", "易发", "极易发")[risk - 1])
                }
            )
        )
    }

    // ---- almanac: /calendar/day?date=YYYY-M-D with the key in a "key" header ----

    private fun almanac(ex: HttpExchange): Any {
        fun status(code: String, msg: String) = mapOf(ALMANAC_STATUS to code, "msg" to msg)
        if (ex.requestHeaders.getFirst("key").isNullOrBlank()) return status("1", "缺少key")
        val ymd = params(ex.requestURI.rawQuery)["date"]?.split('-')?.map { it.trim().toIntOrNull() }
        val date = try {
            LocalDate.of(ymd!![0]!!, ymd[1]!!, ymd[2]!!).takeIf { ymd.size == 3 && it.year in 1901..2099 }
        } catch (e: Exception) {
            null
        } ?: return status("2", "日期格式错误")
        val lunar = Solar.fromYmd(date.year, date.monthValue, date.dayOfMonth).lunar
        return status("0", "成功") + mapOf(
            "date" to date.toString(),
            "nongLi" to "${lunar.yearInGanZhi}年${lunar.monthInChinese}月${lunar.dayInChinese}",
            "yi" to lunar.dayYi.joinToString(" "),
            "ji" to lunar.dayJi.joinToString(" ")
        )
    }

    companion object {
        /** Key of the status field that CommonTools.parsingReturnWanNianLiData reads through BaseM. */
        const val ALMANAC_STATUS = "艾科瑞特_老黄历状态"

        /** Starts the server on localhost; port 0 takes a free port. */
        @JvmStatic
        fun start(port: Int): StubServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            http.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
            val s = StubServer(http)
            s.route("/KY/api/tianqi/") { s.backend(it) }
            s.route("/v2.5/") { s.weather(it) }
            s.route("/calendar/day") { s.almanac(it) }
            s.route("/share") { "<html><body><h3>天气预报</h3><p>看天气，就用天气预报</p></body></html>" }
            http.start()
            return s
        }

        /** One server for the whole test run, on a free port, with BaseUrl's properties pointing at it. */
        @JvmStatic
        val shared: StubServer by lazy { start(0).setSystemProperties() }

        @JvmStatic
        fun main(args: Array<String>) {
            val s = start(args.firstOrNull()?.toIntOrNull() ?: 8080)
            println("-Dmyweather.backend=${s.backendUrl}")
            println("-Dmyweather.weather=${s.weatherUrl}")
            println("-Dmyweather.wannianli=${s.wanNianLiUrl}")
        }
    }
}

package com.lanlevan.myweather.bean

/** A letter group of assets/city.json. */
class CityM {
    var letter: String? = null
    var areaArr: List<AreaArrBean>? = null

    class AreaArrBean(
        var id: Int,
        var letter: String?,
        var name: String?, // e.g. "郑州市"
        var shortName: String?, // e.g. "郑州"
        var lng: String?,
        var lat: String?,
        var level: Int
    )
}

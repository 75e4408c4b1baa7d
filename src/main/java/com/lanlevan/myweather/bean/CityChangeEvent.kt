/*
 * Carries a mutable change flag and an Int position, both supplied at construction.
 */
package com.lanlevan.myweather.bean

class CityChangeEvent (
        var isChanged:Boolean,//数据是否改变
        var position:Int//当前所在location
)

/*
 * Holds two mutable Int positions, and both are required constructor arguments.
 */
package com.lanlevan.myweather.bean

class ClickRiLiEvent (
        var positionOne:Int,
        var positionTwo:Int
)

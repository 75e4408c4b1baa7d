/*
 * Empty marker class with no fields, so only its type carries meaning.
 */
package com.lanlevan.myweather.bean

class AddCityEvent {
}

/*
 * An immutable record of an id and five integer settings.
 */
package com.alreza.myreader

class SettingModelClass(
    val id:Int,
    val ttsLangId: Int,
    val speechRate: Int,
    val setPitch:Int,
    val etTextSize:Int,
    val pdfTextSize: Int
)

/*
 * String constants naming a preferences file and the keys stored in it.
 */
package com.alreza.myreader

object constants {
    const val PREFERENCE_NAME="MyReaderPremiumPack"
    /**
     * The OCR screen reads this boolean and loads ads when it is true or unset.
     */
    const val MRUSERPACKAGEINFO="MyReaderPremiumPackData"



    //for ONBOAD INFORMATION
    const val ONBOARDINTRO_DONE="MrReaderOnBoardDone"
    const val ONBOARDINTRO_NAME="MrReaderOnBoardName"
}

/*
 * Extends MultiDexApplication and adds no startup work of its own.
 */
package com.evvimex.meuguia

import androidx.multidex.MultiDexApplication

class MeuguiaApp : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
    }

}

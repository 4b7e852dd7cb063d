/*
 * Starts the app's only activity: on creation it enables edge-to-edge drawing, then sets the
 * BrameVioApp composable as the whole window content.
 */
package com.bramevio.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            BrameVioApp()
        }
    }
}

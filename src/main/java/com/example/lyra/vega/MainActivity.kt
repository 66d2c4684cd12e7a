/*
 * Starts the Compose UI: the activity draws edge to edge, wraps a full-screen background surface
 * in the theme, and hands its view model to the root screen.
 */
package com.example.lyra.vega

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.example.lyra.core.vega.theme.VegaColors
import com.example.lyra.vega.ui.VegaRootScreen
import com.example.lyra.vega.ui.VegaTheme
import com.example.lyra.vega.viewmodel.VegaViewModel

class MainActivity : ComponentActivity() {
    /**
     * Created lazily on first access and scoped to this activity, so it survives configuration
     * changes such as rotation.
     */
    private val viewModel: VegaViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent so the content lays out behind the system bars.
        enableEdgeToEdge()

        setContent {
            VegaTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = VegaColors.background,
                ) {
                    VegaRootScreen(viewModel = viewModel)
                }
            }
        }
    }
}

package com.example.lyra.core.vega.math
